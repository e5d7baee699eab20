/*
 * Exercises the study dialog opened from MainAppActivity and the web screens reached from it and
 * from other screens, with loopback servers started in setUp and stopped in tearDown. Most checks
 * tap a view, idle the main looper and read the Intent the activity recorded, without starting the
 * target; assertPage checks the WatchTvWebActivity extras webUrl and statBarcolor. Web views load
 * nothing under ShadowWebView, so the tests call the installed client's callbacks themselves. They
 * then read back the last loaded URL, the last evaluated script and the registered JavaScript
 * interfaces. The last test stops the maker server, then starts servers again between its two taps
 * on the online tile.
 */
package org.renvitix.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.activities.ChesscomWebActivity;
import org.renvitix.pendo.activities.LoadPgnActivity;
import org.renvitix.pendo.activities.RegisterActivity;
import org.renvitix.pendo.activities.WatchTvWebActivity;
import org.renvitix.pendo.activities.WebInfoActivity;
import org.renvitix.pendo.tools.FileUtil;
import org.renvitix.pendo.view.MainStartGameDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The study dialog's entries and the web screens: watch pages, the terms page, chess.com with the board. */
@RunWith(RobolectricTestRunner.class)
public class StudyWebTest {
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
     * performClick runs the listeners at once, and idle() runs anything they posted.
     * getNextStartedActivity then takes the next recorded start off the queue. Each call consumes
     * one intent and returns null if the tap started nothing.
     */
    private static Intent tap(Activity activity, View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPage(Intent page, String url, Integer barColor) {
        assertEquals(WatchTvWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("webUrl"));
        // The colour extra is compared as an Integer or null, so passing null asserts the extra is
        // absent, not merely 0. The lichess puzzles page must carry R.color.lichessStateBar_color,
        // while the player page must carry no colour at all.
        assertEquals(barColor, page.hasExtra("statBarcolor") ? (Integer) page.getIntExtra("statBarcolor", 0) : null);
    }

    @Test
    public void studyDialogPanelsAndEntries() {
        ActivityController<MainAppActivity> mainPage = Robolectric.buildActivity(MainAppActivity.class).setup();
        MainAppActivity main = mainPage.get();
        // The tap shows the study dialog, which is the latest dialog, and its views are looked up
        // through it for the rest of the test.
        tap(main, main.findViewById(R.id.mainAppStudy_ll));
        Dialog d = ShadowDialog.getLatestDialog();
        View puzzles = d.findViewById(R.id.study_puzzle_all_ll), watch = d.findViewById(R.id.study_watch_all_ll);
        // The puzzles panel starts open; the watch panel's starting state is not asserted.
        assertEquals(View.VISIBLE, puzzles.getVisibility());
        assertPage(tap(main, d.findViewById(R.id.study_puzzle_lichess_ll)), "https://lichess.org/training/", R.color.lichessStateBar_color);
        assertPage(tap(main, d.findViewById(R.id.study_puzzle_chesscom_ll)), "https://www.chess.com/puzzles/rated", R.color.chesscomStateBar_color);
        // Opening the watch panel closes the puzzles panel; the two taps on study_puzzle_ll below
        // show that header toggling its panel, first opening it and hiding watch, then closing it.
        tap(main, d.findViewById(R.id.study_watch_ll));
        assertEquals(View.GONE, puzzles.getVisibility());
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertPage(tap(main, d.findViewById(R.id.study_watch_player_ll)), "https://lichess.org/player", null);
        tap(main, d.findViewById(R.id.study_puzzle_ll));
        assertEquals(View.VISIBLE, puzzles.getVisibility());
        assertEquals(View.GONE, watch.getVisibility());
        tap(main, d.findViewById(R.id.study_puzzle_ll));
        assertEquals(View.GONE, puzzles.getVisibility());

        Intent pgn = tap(main, d.findViewById(R.id.study_loadpgn_ll));
        assertEquals(LoadPgnActivity.class.getName(), pgn.getComponent().getClassName());
        // The loader must receive from=2; the default of 0 makes a missing extra fail.
        assertEquals(2, pgn.getIntExtra("from", 0));
        // "editBoard" reaches the main page, which (no board) offers a new game
        tap(main, d.findViewById(R.id.study_setposition_ll));
        // The set-position entry is checked by the dialog it leads to, not by an intent: the
        // latest dialog must now be a MainStartGameDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainStartGameDialog);
        assertPage(tap(main, d.findViewById(R.id.study_watch_live_ll)), "https://lichess.org/tv", null);
        // After the live TV entry the study dialog must be closed; the earlier entries left it
        // usable for the next taps.
        assertFalse(d.isShowing());
        mainPage.destroy(); // off the EventBus
    }

    @Test
    public void watchPageWaitsGoesBackAndClearsCookies() {
        // Set before the screen opens so the check after its teardown can show that the screen
        // removes all cookies.
        CookieManager.getInstance().setCookie("https://www.chess.com", "session=1");
        Intent intent = new Intent(ctx, WatchTvWebActivity.class)
                .putExtra("webUrl", "https://www.chess.com/puzzles/rated")
                .putExtra("statBarcolor", R.color.chesscomStateBar_color);
        ActivityController<WatchTvWebActivity> tv = Robolectric.buildActivity(WatchTvWebActivity.class, intent).setup();
        WebView web = tv.get().findViewById(R.id.watchtv_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.chess.com/puzzles/rated", shadow.getLastLoadedUrl());
        // The colour resource id passed in statBarcolor must end up as the window's status bar
        // colour, #312E2B.
        assertEquals(Color.parseColor("#312E2B"), tv.get().getWindow().getStatusBarColor());
        // Loading starts with a wait dialog, and the first resource the client reports must
        // dismiss it. The client callback is invoked by hand because the shadow loads nothing.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        shadow.getWebViewClient().onLoadResource(web, "https://www.chess.com/puzzles/rated?id=1");
        assertFalse(wait.isShowing());

        // With history available, the back key must call goBack once on the WebView and leave the
        // activity running instead of finishing it.
        shadow.setCanGoBack(true);
        tv.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(tv.get().isFinishing());
        // Cookies are checked only after the full pause, stop and destroy; the test does not pin
        // which of these steps clears them.
        tv.pause().stop().destroy();
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void termsLinkShowsPageUnderTitle() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The intent the privacy row records is fed straight into WebInfoActivity, so its extras
        // alone set the title and URL checked below.
        Intent terms = tap(register, register.findViewById(R.id.privacy_ll));
        WebInfoActivity info = Robolectric.buildActivity(WebInfoActivity.class, terms).setup().get();
        assertEquals("Terms", ((TextView) info.findViewById(R.id.webInfo_title_tv)).getText().toString());
        // The WebView must load the maker host's URL as written, not the loopback address that
        // okgo.hosts maps that host to.
        assertEquals("https://api.boardmaker.example/static/terms.html",
                shadowOf((WebView) info.findViewById(R.id.webInfo_wbv)).getLastLoadedUrl());
    }

    @Test
    public void onlinePageWithoutScriptLoadsAndGivesThePageNoActivity() {
        ActivityController<ChesscomWebActivity> onlinePage = Robolectric.buildActivity(ChesscomWebActivity.class).setup();
        // A precondition: no downloaded script exists, so the page below runs the path without
        // one.
        assertFalse(new File(FileUtil.filePath + "chesscom.js").exists());
        com.tencent.smtt.sdk.WebView chessWeb = onlinePage.get().findViewById(R.id.chesscomOnline_Web);
        // getView() of the com.tencent.smtt.sdk.WebView is cast to android.webkit.WebView so
        // Robolectric's shadow can be reached.
        WebView inner = (WebView) chessWeb.getView();
        // Whatever object is registered under "android", if any, must not be an Activity. Calling
        // onPageFinished with no script file must then finish without throwing.
        assertFalse(shadowOf(inner).getJavascriptInterface("android") instanceof Activity);
        shadowOf(inner).getWebViewClient().onPageFinished(inner, "https://www.chess.com/play/online");
        onlinePage.destroy();
    }

    @Test
    public void onlineTileFetchesMissingScriptThenInjectsItAndLoadsBoardPage() throws Exception {
        TestServers.maker.stop(); // 主页打开时连不上服务器, 没下载到 chesscom.js
        ActivityController<MainAppActivity> mainPage = Robolectric.buildActivity(MainAppActivity.class).setup();
        MainAppActivity main = mainPage.get();
        File js = new File(FileUtil.filePath + "chesscom.js");
        View tile = main.findViewById(R.id.mainAppOnline_ll);
        // With the maker server stopped, this first tap cannot fetch the script: the network-retry
        // toast appears and no activity is started.
        tile.performClick();
        assertTrue(TestServers.idleUntil(() -> ctx.getString(R.string.c_check_network_retry).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(main).getNextStartedActivity());

        // New servers are running and okgo.hosts points at them, so the same tile, tapped again,
        // must download chesscom.js and then open the online page.
        TestServers.start();
        tile.performClick();
        Intent online = TestServers.waitForNextActivity(main, 5000);
        // The file is read as UTF-8 and kept whole, because the injected script is later compared
        // against it character for character.
        String script = new String(Files.readAllBytes(js.toPath()), "UTF-8");
        assertTrue(script.contains("window.goStep"));
        // The page is built from the intent the main page recorded, so any extras it set are what
        // the online screen gets.
        ActivityController<ChesscomWebActivity> onlinePage = Robolectric.buildActivity(ChesscomWebActivity.class, online).setup();
        ChesscomWebActivity chesscom = onlinePage.get();
        WebView board = chesscom.findViewById(R.id.chesscomOnline_my_Web);
        // The second WebView holds the board page from the assets, with a JavaScript interface
        // named AndroidWebView. The asset checks below read the packaged chess.html and chess.js
        // themselves.
        assertEquals("file:///android_asset/chess.html", shadowOf(board).getLastLoadedUrl());
        assertNotNull(shadowOf(board).getJavascriptInterface("AndroidWebView"));
        String page = new String(chesscom.getAssets().open("chess.html").readAllBytes(), "UTF-8");
        assertTrue(page.contains("<script src=\"chess.js\">") && page.contains("function checkLed"));
        assertTrue(new String(chesscom.getAssets().open("chess.js").readAllBytes(), "UTF-8").contains("in_check"));

        // the chess.com page finishes loading: the downloaded script goes in
        com.tencent.smtt.sdk.WebView chessWeb = chesscom.findViewById(R.id.chesscomOnline_Web);
        WebView inner = (WebView) chessWeb.getView();
        shadowOf(inner).getWebViewClient().onPageFinished(inner, "https://www.chess.com/play/online");
        // The script handed to the page must equal the downloaded file exactly.
        assertEquals(script, shadowOf(inner).getLastEvaluatedJavascript());
        onlinePage.destroy(); // stops its timer, off the EventBus
        // The main page is destroyed too, after the online page.
        mainPage.destroy();
    }
}
