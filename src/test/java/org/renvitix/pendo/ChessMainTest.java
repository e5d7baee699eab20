/*
 * Robolectric tests that play games on the chess screen. The physical board is simulated by
 * posting FenMessageEvent "phychessFen" placements on EventBus. The test also subscribes to the
 * bus, and the subscriber records every other FenMessageEvent the app sends (LEDs, sounds) for
 * later checks. Games start from the main page's start dialog: options are clicked, the started
 * intent is saved in started and opened as the game screen. Every opened controller is destroyed
 * in tearDown, and the main looper is idled after each post or click so handlers run before
 * assertions.
 */
package org.renvitix.pendo;

import static org.renvitix.pendo.TestServers.click;
import static org.renvitix.pendo.TestServers.START;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.event.MessageEvent;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.ChessBoardPlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A game on the connected board, started from the main page's start-game dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChessMainTest {
    /**
     * Only the piece-placement field of a FEN, which is what board placements and getFen compare
     * against.
     */
    private static final String E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR";
    /**
     * Placements after f3, e5, g4 and Qh4, a mate by Black in four plies.
     */
    private static final String[] FOOLS_MATE = {"rnbqkbnr/pppppppp/8/8/8/5P2/PPPPP1PP/RNBQKBNR",
            "rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR", "rnbqkbnr/pppp1ppp/8/4p3/6P1/5P2/PPPPP2P/RNBQKBNR",
            "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR"};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** What the app sent to the board (LEDs, sounds). */
    private final List<FenMessageEvent> sent = new ArrayList<>();
    private MainAppActivity main;
    private Intent started;

    @Before
    public void setUp() {
        TestServers.start();
        EventBus.getDefault().register(this);
        // Marks the board as connected before any screen opens, so the start dialog offers games
        // that use the board.
        SpUtils.putBoolean(ctx, Constant.PHYCHESS_CONNECT_STATUS, true);
    }

    @After
    public void tearDown() {
        // Destroys every screen opened, whether from the main page or a game, so no handlers or
        // timers run into the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        TestServers.stop();
    }

    @Subscribe
    public void onBoardEvent(FenMessageEvent e) {
        // Ignores the test's own board placements, so sent holds only what the app sent.
        if (!e.getMsg().equals("phychessFen")) sent.add(e);
    }

    @Test
    public void friendGamePlaysLegalPlacementsOnly() {
        chessMainActivity game = start(startDialog(), R.id.playFriends_rb);
        board(E4);
        // The missing rook makes no legal move, so this placement must leave the game unchanged.
        board(E4.replace("RNBQKBNR", "RNBQKBN1")); // a rook lifted: no legal move
        board("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR");
        // Only e4 and e5 were recorded, and it is White's turn again.
        assertEquals("1. e4 e5 *", text(game, R.id.chessMainMoves_tv));
        assertEquals("White to move", text(game, R.id.chessMainTurn_tv));
    }

    @Test
    public void computerOpensAndAnswersWithLeds() {
        chessMainActivity game = start(startDialog(), R.id.square3_rb); // user black: the computer opens
        String afterWhite = computerMove(game, START);
        board(afterWhite);
        // Once the board shows the computer's move, the app turns off the LEDs that marked it.
        assertEquals("ledOFF", last().getMsg());
        // Black answers with a knight from g8 to f6, and the computer must reply with new LEDs.
        computerMove(game, board(afterWhite.replace("rnbqkbnr/pppppppp/8/", "rnbqkb1r/pppppppp/5n2/")));
    }

    @Test
    public void mateEndsInResultDialog() {
        chessMainActivity game = start(startDialog(), R.id.playFriends_rb);
        for (String p : FOOLS_MATE) board(p);
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("Black wins", text(over, R.id.gameResult_tv));
        // The mate also sent the "checkMusic" event to the board.
        assertTrue(sent.stream().anyMatch(e -> e.getMsg().equals("checkMusic")));
        click(over.findViewById(R.id.gameOverRematch_ll));
        // Rematch resets the same game screen to the starting placement.
        assertEquals(START, ((ChessBoardPlay) game.findViewById(R.id.chessMainBoard)).getFen());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.gameOverQuit_ll));
        assertTrue(game.isFinishing());
    }

    @Test
    public void clockAddsIncrementAndFlagEndsGame() {
        Dialog dialog = startDialog();
        ((RangeSeekBar) dialog.findViewById(R.id.addSecond_rk)).setProgress(5); // 10 min + 5 s
        chessMainActivity game = start(dialog, R.id.playFriends_rb);
        // White's clock runs 10 s; after e4 adds 5 s, 10:00 - 0:10 + 0:05 gives 9:55.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        board(E4);
        assertEquals("9:55", text(game, R.id.chessMainBottomTime_tv));
        // Black's clock now runs out its full 10 minutes, so the flag gives White the win.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("White wins", text(ShadowDialog.getLatestDialog(), R.id.gameResult_tv));
    }

    @Test
    public void timeLimitAgainKeepsTheChosenMinutes() {
        Dialog dialog = startDialog();
        ((RangeSeekBar) dialog.findViewById(R.id.perMin_rk)).setProgress(21); // 25 min
        // Turning the limit off and on again must keep the 25 minutes chosen on the slider.
        start(dialog, R.id.playFriends_rb, R.id.notimeLimit_rb, R.id.timeLimit_rb);
        assertEquals("25", text(dialog, R.id.perTime_tv));
        // The intent extra carries the chosen value, 25.
        assertEquals(25, started.getIntExtra("timeLimitSecond", 0));
    }

    @Test
    public void flagAgainstBareKingIsDraw() {
        main = open(MainAppActivity.class, null);
        // White has a rook and a king, Black only a king; editBoard then opens the start dialog
        // with this position.
        board("4k3/8/8/8/8/8/8/R3K3");
        post(new MessageEvent("editBoard"));
        start(ShadowDialog.getLatestDialog(), R.id.playFriends_rb);
        // Eleven minutes is more than White's 10. Black cannot mate with a bare king, so the flag
        // gives a draw instead of a loss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // 白方超时, 黑方只剩王
        assertEquals("Draw", text(ShadowDialog.getLatestDialog(), R.id.gameResult_tv));
    }

    @Test
    public void chess960StartsFromItsFen() {
        chessMainActivity game = start(startDialog(), R.id.playFriends_rb, R.id.variant2_rb);
        String fen = started.getStringExtra("fen");
        // Compares only the placement field: it must differ from the standard start and match the
        // board the game screen shows.
        assertNotEquals(START, fen.split(" ")[0]);
        assertEquals(fen.split(" ")[0], ((ChessBoardPlay) game.findViewById(R.id.chessMainBoard)).getFen());
    }

    @Test
    public void setPositionStartsFromTheBoard() {
        SpUtils.putBoolean(ctx, Constant.PHYCHESS_CONNECT_STATUS, false);
        main = open(MainAppActivity.class, null);
        post(new MessageEvent("editBoard"));
        // With the board disconnected, the start button is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.startGame_tv).getVisibility());

        SpUtils.putBoolean(ctx, Constant.PHYCHESS_CONNECT_STATUS, true);
        board("4k3/8/8/8/8/8/4P3/R3K3");
        post(new MessageEvent("editBoard"));
        // The stored FEN has White to move, Q for the a1 rook and e1 king castling rights, no en
        // passant square, and move counters 0 and 1.
        assertEquals("4k3/8/8/8/8/8/4P3/R3K3 w Q - 0 1", SpUtils.getString(ctx, Constant.EDITOR_FEN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Chess960 is not offered when starting from a set position.
        assertEquals(View.GONE, dialog.findViewById(R.id.variant2_rb).getVisibility());
        chessMainActivity game = start(dialog, R.id.playFriends_rb);
        // King on c1 and rook on d1 are read as queenside castling.
        board("4k3/8/8/8/8/8/4P3/2KR4");
        assertEquals("1. O-O-O *", text(game, R.id.chessMainMoves_tv));
    }

    @Test
    public void gameIsUploadedAndUpdated() {
        // Returns the user id under which the server stores games.
        int user = TestServers.logIn(ctx, "a@b.com");
        start(startDialog(), R.id.playFriends_rb);
        assertTrue(TestServers.idleUntil(() -> TestServers.maker.gameCount(user) == 1, 5000));
        // A new game is uploaded as soon as it starts; its record begins with "10|0 1 0".
        assertTrue(TestServers.maker.lastGame(user).startsWith("10|0 1 0"));
        String[] moves = {"1. f3 *", "1. f3 e5 *", "2. g4 *", "Qh4# 0-1"};
        for (int i = 0; i < 4; i++) {
            board(FOOLS_MATE[i]);
            // Each update is awaited before the next placement is posted, so each one is checked
            // in turn.
            String m = moves[i]; // one update at a time, so they reach the server in order
            assertTrue(TestServers.idleUntil(() -> TestServers.maker.lastGame(user).endsWith(m), 5000));
        }
        // After the mate, the record's prefix has changed to "10|0 2 2".
        assertTrue(TestServers.maker.lastGame(user).startsWith("10|0 2 2"));
    }

    /** Waits for the computer's move and checks its LEDs mark the squares it changed; returns the new placement. */
    private String computerMove(chessMainActivity game, String before) {
        // Waits until the newest event the app sent is "ledPosition", so the placement read next
        // includes the computer's move.
        assertTrue(TestServers.idleUntil(() -> !sent.isEmpty() && last().getMsg().equals("ledPosition"), 5000));
        String after = ((ChessBoardPlay) game.findViewById(R.id.chessMainBoard)).getFen();
        byte[] leds = new byte[8];
        String[] b = expand(before).split("/"), a = expand(after).split("/");
        for (int r = 0; r < 8; r++)
            for (int f = 0; f < 8; f++) if (b[r].charAt(f) != a[r].charAt(f)) leds[r] |= 0x80 >> f;
        assertArrayEquals(leds, last().getLedPosition());
        return after;
    }

    private FenMessageEvent last() {
        return sent.get(sent.size() - 1);
    }

    private static String expand(String placement) {
        // Replaces each run-length digit with that many '1's so every row is 8 characters and
        // squares line up by index; "4P3" becomes "1111P111".
        for (int n = 8; n > 1; n--) placement = placement.replace(String.valueOf(n), "1".repeat(n));
        return placement;
    }

    /** The main page's start-game dialog, opened from its play button. */
    private Dialog startDialog() {
        // Sets the field main, which start later uses to read the next started intent.
        main = open(MainAppActivity.class, null);
        click(main.findViewById(R.id.playGame_ll));
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's options and its start button; opens the game screen it starts. */
    private chessMainActivity start(Dialog dialog, int... options) {
        // Options are clicked in the given order, so later clicks can undo earlier ones.
        for (int id : options) click(dialog.findViewById(id));
        click(dialog.findViewById(R.id.startGame_tv));
        // The game screen's intent is kept in started so tests can read its extras.
        started = shadowOf(main).getNextStartedActivity();
        return open(chessMainActivity.class, started);
    }

    private <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup() runs create, start and resume; the controller is recorded so tearDown can
        // destroy it.
        ActivityController<T> c = Robolectric.buildActivity(page, intent).setup();
        opened.add(c);
        return c.get();
    }

    private String board(String placement) {
        post(new FenMessageEvent("phychessFen", placement));
        return placement;
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
        // EventBus delivers on the posting thread, and the idle then runs anything subscribers
        // posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object screen, int id) {
        // Looks up the view in either a dialog or an activity, so one helper serves result dialogs
        // and game screens.
        View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
