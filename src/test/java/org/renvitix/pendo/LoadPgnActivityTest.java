/*
 * Drives LoadPgnActivity, the replay screen, through its two entry paths under Robolectric, with
 * TestServers started before and stopped after every test. The first test stores a game for a
 * logged-in user and opens it by tapping row 0 of the main page's game list. It then checks the
 * names and move text, and that Next and Prev step the board through the moves. The second opens
 * the screen from the study dialog and loads pasted PGN text, first an illegal one and then a
 * legal one.
 */
package org.renvitix.pendo;

import static org.renvitix.pendo.TestServers.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.activities.LoadPgnActivity;
import org.renvitix.pendo.view.ChessBoardPlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Replaying a game: from the main page's list (a stored game) and from the study dialog (a pasted PGN). */
@RunWith(RobolectricTestRunner.class)
public class LoadPgnActivityTest {
    /**
     * Only the piece-placement field of a FEN, which is the form getFen is compared against here;
     * START is compared the same way, while the stored game's FEN tag appends " w KQkq - 0 1" to
     * it.
     */
    private static final String AFTER_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR";
    private static final String AFTER_E5 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServers.start();
    }

    @After
    public void tearDown() {
        TestServers.stop();
    }

    /**
     * Reads the replay board's current position; each Next or Prev click changes what this
     * returns.
     */
    private static String board(LoadPgnActivity a) {
        return ((ChessBoardPlay) a.findViewById(R.id.loadPgnBoard)).getFen();
    }

    private static String text(LoadPgnActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mainPageGameStepsForwardAndBack() {
        // logIn returns the user id, which addGame needs as the game's owner.
        int user = TestServers.logIn(ctx, "a@b.com");
        // as chessMainActivity uploads it, with HttpPgnTools.httpUpdatePgn's tags
        TestServers.maker.addGame(user, "[White \"Anna\"]\n[Black \"Ben\"]\n[ToPlay \"w\"]\n[WRemainingTime \"600\"]\n"
                + "[BRemainingTime \"600\"]\n[FEN \"" + START + " w KQkq - 0 1\"]\n\n1. e4 e5 2. Nf3", "Anna", "Ben",
                1000, "10|0", 3, 1, 0, false);
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        RecyclerView games = main.findViewById(R.id.mainAppGame_rcv);
        // The adapter is set only after the game list arrives, so idleUntil polls for up to 5000
        // ms; the extra 100 ms idle lets the RecyclerView lay out row 0, because
        // findViewHolderForAdapterPosition returns null for a row that is not yet bound.
        assertTrue(TestServers.idleUntil(() -> games.getAdapter() != null, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServers.click(games.findViewHolderForAdapterPosition(0).itemView);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadPgnActivity.class.getName(), next.getComponent().getClassName());

        LoadPgnActivity a = Robolectric.buildActivity(LoadPgnActivity.class, next).setup().get();
        assertEquals("Anna", text(a, R.id.loadPgnWhite_tv));
        assertEquals("Ben", text(a, R.id.loadPgnBlack_tv));
        assertEquals("1. e4 e5 2. Nf3", text(a, R.id.loadPgnMoves_tv).trim());
        // The board opens at the FEN tag's position with no move played; two Next clicks play e4
        // and e5, and one Prev returns to the position after e4.
        assertEquals(START, board(a));
        TestServers.click(a.findViewById(R.id.loadPgnNext_btn));
        TestServers.click(a.findViewById(R.id.loadPgnNext_btn));
        assertEquals(AFTER_E5, board(a));
        TestServers.click(a.findViewById(R.id.loadPgnPrev_btn));
        assertEquals(AFTER_E4, board(a));
    }

    @Test
    public void studyDialogLoadsPastedPgnAndRejectsBadOne() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        TestServers.click(main.findViewById(R.id.mainAppStudy_ll));
        TestServers.click(ShadowDialog.getLatestDialog().findViewById(R.id.study_loadpgn_ll));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The study dialog marks its intent with from=2, while opening a stored game from
        // MyChessGameActivity passes 0.
        assertEquals(2, next.getIntExtra("from", -1));
        LoadPgnActivity a = Robolectric.buildActivity(LoadPgnActivity.class, next).setup().get();
        EditText input = a.findViewById(R.id.loadPgnInput_et);

        // After 1. e4 e5 the white king on e1 cannot reach e3, so loading is refused with a toast,
        // and Next leaves the board at the start.
        input.setText("1. e4 e5 2. Ke3");
        TestServers.click(a.findViewById(R.id.loadPgnLoad_btn));
        assertEquals("Invalid PGN", ShadowToast.getTextOfLatestToast());
        TestServers.click(a.findViewById(R.id.loadPgnNext_btn));
        assertEquals(START, board(a));

        // A trailing result token such as 1-0 must not make the PGN invalid; after loading, one
        // Next plays e4.
        input.setText("1. e4 e5 1-0");
        TestServers.click(a.findViewById(R.id.loadPgnLoad_btn));
        TestServers.click(a.findViewById(R.id.loadPgnNext_btn));
        assertEquals(AFTER_E4, board(a));
    }
}
