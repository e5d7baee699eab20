/*
 * Tests MyChessGameActivity under Robolectric against TestServers: the user's own games with
 * paging, pull-to-refresh, the swipe menu's favourite and delete, the favourites filter and the
 * expired-token dialog, then the lichess and chess.com tabs. setUp starts the servers and logs in,
 * and each test adds games on the fake servers before opening the screen. Tests drive the UI with
 * synthetic touch events and wait for network results with idleUntil. The helpers rows, rowPart,
 * drag and pull deal with the load-more footer, row lookup and the spinner animation that
 * Robolectric never plays.
 */
package org.renvitix.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.activities.LoadPgnActivity;
import org.renvitix.pendo.activities.MyChessGameActivity;
import org.renvitix.pendo.activities.WatchTvWebActivity;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.http.ChesscomHistoryGameBean;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My games (paging, refresh, favourites, delete, expired token) and the lichess / chess.com tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyChessGameActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Id returned by logIn in setUp, used as the owner of every game added through maker.
     */
    private int user;

    @Before
    public void setUp() {
        TestServers.start();
        user = TestServers.logIn(ctx, "a@b.com");
    }

    @After
    public void tearDown() {
        TestServers.stop();
    }

    private MyChessGameActivity open() {
        return Robolectric.buildActivity(MyChessGameActivity.class).setup().get();
    }

    private static RecyclerView list(MyChessGameActivity a) {
        return a.findViewById(R.id.mychessGame_lv);
    }

    /** Rows of my games, without the load-more footer. */
    private static int rows(MyChessGameActivity a) {
        RecyclerView.Adapter<?> ad = list(a).getAdapter();
        // Returns -1 while no adapter is set, so idleUntil keeps polling; otherwise the last item
        // is the load-more footer and is not counted, e.g. 11 items mean 10 games.
        return ad == null ? -1 : ad.getItemCount() - 1;
    }

    /** Child i of a row's swipe_content or swipe_right menu, or of the row itself when part is 0. */
    private static View rowPart(MyChessGameActivity a, int row, int part, int i) {
        // The 100 ms idle lets the RecyclerView bind the row first. part names a layout such as
        // swipe_content or swipe_right, and i picks its child, e.g. child 0 of swipe_right is
        // favourite and child 1 is delete, as the tests use them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = list(a).findViewHolderForAdapterPosition(row).itemView;
        return ((ViewGroup) (part == 0 ? v : v.findViewById(part))).getChildAt(i);
    }

    /** A finger drag from the middle of the view by dy pixels. */
    private static void drag(View v, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Ten MOVE events 10 ms apart move the finger in equal steps to y + dy, followed by UP at
        // 110 ms. A negative dy drags upward, which scrolls the list and reaches load more, and a
        // positive dy pulls down. The 2000 ms idle lets the resulting animations and requests run.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** Pull to refresh; Robolectric does not draw, so the spinner's animation end, which starts the refresh, is called here. */
    private static void pull(ViewGroup refresh) throws Exception {
        // After the long downward drag, child 1 of the refresh layout is the spinner; its
        // protected onAnimationEnd is invoked through reflection to start the refresh, and 1500 ms
        // idle lets the request go out.
        drag(refresh, 3000);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void pagesUntilTotalPageRefreshesAndOpensReplay() throws Exception {
        // 25 games at 10 per page load as pages of 10, 10 and 5: each upward drag adds one page,
        // so the rows go 10, 20, 25, and a fourth drag finds nothing left.
        for (int i = 0; i < 25; i++) {
            TestServers.maker.addGame(user, "1. e4 e5 *", "W", "B", 1000 + i, "10|0", 2, 2, 1, false);
        }
        MyChessGameActivity a = open();
        assertTrue(TestServers.idleUntil(() -> rows(a) == 10, 5000));
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> rows(a) == 20, 5000));
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> rows(a) == 25, 5000));
        // past the last page the footer says so
        drag(list(a), -5000);
        // Position 25 is the footer after 25 game rows, and its child 1 holds the end-of-list
        // text.
        assertEquals("No more", ((TextView) rowPart(a, 25, 0, 1)).getText().toString());
        assertEquals(25, rows(a));

        // Back at the top, a downward pull refreshes; the refresh reloads only the first page, so
        // the count drops back to 10.
        list(a).scrollToPosition(0);
        pull(a.findViewById(R.id.refresh_layout));
        assertTrue(TestServers.idleUntil(() -> rows(a) == 10, 5000));

        // Tapping row 0's content opens the replay screen with the stored PGN text in pgnUrl and
        // from=0.
        TestServers.click(rowPart(a, 0, R.id.swipe_content, 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadPgnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1. e4 e5 *", next.getStringExtra("pgnUrl"));
        assertEquals(0, next.getIntExtra("from", -1));
    }

    @Test
    public void swipeMenuFavouritesFilterAndDelete() {
        // The list is ordered newest first, so newer sits in row 0 and older in row 1, which the
        // favourite check on row 1 relies on.
        int older = TestServers.maker.addGame(user, "*", "W0", "B0", 1000, "10|0", 0, 2, 1, false);
        int newer = TestServers.maker.addGame(user, "*", "W1", "B1", 2000, "10|0", 0, 2, 1, false);
        MyChessGameActivity a = open();
        assertTrue(TestServers.idleUntil(() -> rows(a) == 2, 5000));

        TestServers.click(rowPart(a, 1, R.id.swipe_right, 0));
        // The server-side flag is checked rather than the row, since the request finishes
        // asynchronously.
        assertTrue(TestServers.idleUntil(() -> TestServers.maker.isCollectd(older), 5000));
        // favourites only
        TestServers.click(a.findViewById(R.id.gameCollect_iv));
        // With the filter on, only older is listed; unfavouriting it in this view removes its row
        // at once, leaving 0.
        assertTrue(TestServers.idleUntil(() -> rows(a) == 1, 5000));
        TestServers.click(rowPart(a, 0, R.id.swipe_right, 0));
        assertTrue(TestServers.idleUntil(() -> !TestServers.maker.isCollectd(older), 5000));
        assertEquals(0, rows(a));
        // all games again; delete the newest
        TestServers.click(a.findViewById(R.id.gameCollect_iv));
        assertTrue(TestServers.idleUntil(() -> rows(a) == 2, 5000));
        // Child 1 deletes newer; older then moves to row 0, and its label uses a full-width colon.
        TestServers.click(rowPart(a, 0, R.id.swipe_right, 1));
        assertTrue(TestServers.idleUntil(() -> TestServers.maker.gameCount(user) == 1, 5000));
        assertEquals("White Square：W0", ((TextView) rowPart(a, 0, R.id.swipe_content, 0).findViewById(R.id.whitePlayerName_tv)).getText().toString());
    }

    @Test
    public void favouritesFilterPagesFromItsFirstPage() {
        for (int i = 0; i < 25; i++) {
            // Games with i >= 10 are favourites, 15 of 25. With 20 rows loaded, turning on the
            // filter must restart at page 1 with 10 rows, and the next load gives the last 5, 15
            // in all.
            TestServers.maker.addGame(user, "*", "W" + i, "B", 1000 + i, "10|0", 2, 2, 1, i >= 10);
        }
        MyChessGameActivity a = open();
        assertTrue(TestServers.idleUntil(() -> rows(a) == 10, 5000));
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> rows(a) == 20, 5000));
        TestServers.click(a.findViewById(R.id.gameCollect_iv));
        assertTrue(TestServers.idleUntil(() -> rows(a) == 10, 5000));
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> rows(a) == 15, 5000));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        for (int i = 0; i < 25; i++) {
            TestServers.maker.addGame(user, "*", "W" + i, "B", 1000 + i, "10|0", 2, 2, 1, false);
        }
        MyChessGameActivity a = open();
        assertTrue(TestServers.idleUntil(() -> rows(a) == 10, 5000));
        // The stale token makes the load of page 2 fail and show a dialog. Once the real token is
        // back, the next load must bring the rows to 20. Page 3 would only add 5, giving 15, so 20
        // shows that page 2 was requested again.
        String token = SpUtils.getString(ctx, Constant.USER_TOKEN);
        SpUtils.putString(ctx, Constant.USER_TOKEN, "stale");
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        SpUtils.putString(ctx, Constant.USER_TOKEN, token);
        list(a).scrollToPosition(0);
        drag(list(a), -5000);
        assertTrue(TestServers.idleUntil(() -> rows(a) == 20, 5000));
    }

    @Test
    public void unfavouritedGameStaysAndMovedRowShowsItsResult() {
        // older is a favourite, and newer has not started, as noted on the next line;
        // unfavouriting older in row 1 without the filter must keep both rows.
        int older = TestServers.maker.addGame(user, "*", "W0", "B0", 1000, "10|0", 2, 2, 1, true);
        TestServers.maker.addGame(user, "*", "W1", "B1", 2000, "10|0", 0, 0, 0, false); // not started
        MyChessGameActivity a = open();
        assertTrue(TestServers.idleUntil(() -> rows(a) == 2, 5000));
        TestServers.click(rowPart(a, 1, R.id.swipe_right, 0));
        assertTrue(TestServers.idleUntil(() -> !TestServers.maker.isCollectd(older), 5000));
        assertEquals(2, rows(a));
        // deleting the unstarted game moves the finished one into its row
        TestServers.click(rowPart(a, 0, R.id.swipe_right, 1));
        assertTrue(TestServers.idleUntil(() -> TestServers.maker.gameCount(user) == 1, 5000));
        View row = rowPart(a, 0, R.id.swipe_content, 0);
        assertEquals("win", text(row, R.id.whiteGameResult_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.whiteGameResult_tv).getVisibility());
    }

    @Test
    public void expiredTokenShowsDialog() {
        SpUtils.putString(ctx, Constant.USER_TOKEN, "stale");
        open();
        assertTrue(TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hintInfo_content_tv);
        assertEquals(ctx.getString(R.string.c_token_expired), text.getText().toString());
    }

    @Test
    public void lichessTabNeedsBindingThenListsGamesAndOpensPage() {
        TestServers.lichess.addGame("abcd1234", 1700000000000L, "Player", 1500, null, 0, 3, 300, 2, "white", "e4 e5 Nf3");
        MyChessGameActivity a = open();
        // With no lichess name stored, the tab only shows a toast; after USER_BIND_LICHESS_NAME is
        // set, the same click loads that user's games.
        TestServers.click(a.findViewById(R.id.lichessGameTitle_tv));
        assertEquals(ctx.getString(R.string.bind_lichess_first), ShadowToast.getTextOfLatestToast());

        SpUtils.putString(ctx, Constant.USER_BIND_LICHESS_NAME, "Player");
        TestServers.click(a.findViewById(R.id.lichessGameTitle_tv));
        ListView lv = a.findViewById(R.id.lichessHistoryGame_lv);
        assertTrue(TestServers.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 5000));
        // getView with a null convertView inflates a new row; the row shows the clock as 300+2 and
        // 3 moves for "e4 e5 Nf3", and clicking it opens the game's lichess.org page by its id.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("White Square:  Player", text(row, R.id.whitePlayerName_tv));
        assertEquals("Mode: 300+2", text(row, R.id.gameModeMove_tv));
        assertEquals("Moves: 3", text(row, R.id.movesNum_tv));
        lv.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WatchTvWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://lichess.org/abcd1234", next.getStringExtra("webUrl"));
    }

    @Test
    public void lichessRowReusedForADrawShowsNoResult() {
        TestServers.lichess.addGame("drawn001", 1700000100000L, "Player", 1500, null, 0, 3, 300, 2, null, "e4 e5");
        TestServers.lichess.addGame("won00001", 1700000000000L, "Player", 1500, null, 0, 3, 300, 2, "white", "e4 e5 Nf3");
        SpUtils.putString(ctx, Constant.USER_BIND_LICHESS_NAME, "Player");
        MyChessGameActivity a = open();
        TestServers.click(a.findViewById(R.id.lichessGameTitle_tv));
        ListView lv = a.findViewById(R.id.lichessHistoryGame_lv);
        assertTrue(TestServers.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 5000));
        // drawn001 is newer and sits at position 0. The row built for the won game at position 1
        // is passed back as convertView for the drawn game, whose winner is null, as ListView does
        // when recycling rows, so both result fields must be cleared.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("win", text(row, R.id.whiteGameResult_tv));
        // the list hands the won game's row to the drawn game
        row = lv.getAdapter().getView(0, row, lv);
        assertEquals("", text(row, R.id.whiteGameResult_tv));
        assertEquals("", text(row, R.id.blackGameResult_tv));
    }

    @Test
    public void chesscomTabNeedsBindingThenGoesBackMonthByMonth() {
        TestServers.click(open().findViewById(R.id.chesscomGameTitle_tv));
        assertEquals(ctx.getString(R.string.bind_chesscom_first), ShadowToast.getTextOfLatestToast());

        // The two games fall in different months. The first fetch is the newest month and lists
        // only game 2; an upward drag on refreshLayout fetches the month before, adding game 1 at
        // position 1.
        TestServers.chesscom.addGame("https://www.chess.com/game/live/1", 1704200000L, "600", "Player", "win", "Bob", "resigned");
        TestServers.chesscom.addGame("https://www.chess.com/game/live/2", 1709300000L, "180+2", "Bob", "win", "Player", "checkmated");
        SpUtils.putString(ctx, Constant.USER_CHESSCOM_NAME, "Player");
        MyChessGameActivity a = open();
        TestServers.click(a.findViewById(R.id.chesscomGameTitle_tv));
        ListView lv = a.findViewById(R.id.chessComHistoryGame_lv);
        // newest month first
        assertTrue(TestServers.idleUntil(() -> lv.getAdapter().getCount() == 1, 5000));
        assertEquals("https://www.chess.com/game/live/2", ((ChesscomHistoryGameBean.GamesBean) lv.getAdapter().getItem(0)).getUrl());
        // load more: the month before
        drag(a.findViewById(R.id.refreshLayout), -1000);
        assertTrue(TestServers.idleUntil(() -> lv.getAdapter().getCount() == 2, 5000));
        // Clicking position 1 opens game 1's chess.com url in WatchTvWebActivity.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WatchTvWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.chess.com/game/live/1", next.getStringExtra("webUrl"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
