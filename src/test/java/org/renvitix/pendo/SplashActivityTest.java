/*
 * Drives SplashActivity under Robolectric against loopback servers that TestServers creates before
 * each test and stops after it. The tests cover a first launch with no stored user, and the
 * splash's token refresh for a user stored through TestServers.logIn. Each test builds the
 * activity and pumps the main looper until it records a started activity, shows a toast or shows a
 * dialog. It then checks the target class and what the shared preferences hold. The retry test
 * moves the okgo.hosts property to a dead port and back, so its steps must run in the order
 * written.
 */
package org.renvitix.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.activities.LoginActivity;
import org.renvitix.pendo.activities.SplashActivity;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the splash opens the main page, or refreshes a stored user's token first. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The same application context the splash's SpUtils calls use, so values written here are what
     * the activity reads, and values it writes are read back here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // start() stops any servers still running, creates new ones and rewrites okgo.hosts to
        // their ports.
        TestServers.start();
    }

    @After
    public void tearDown() {
        TestServers.stop();
    }

    @Test
    public void firstLaunchWritesDefaultsAndOpensMainPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitForNextActivity keeps idling the main looper until the splash records a start, or
        // returns null at the timeout. A missing start therefore fails on getComponent() rather
        // than on the assertion.
        Intent next = TestServers.waitForNextActivity(splash, 1000);
        assertEquals(MainAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SpUtils.getBoolean(ctx, Constant.PHYCHESS_LED_ON));
        assertTrue(SpUtils.getBoolean(ctx, Constant.PHYCHESS_BEEP_ON));
        assertTrue(SpUtils.getBoolean(ctx, Constant.CHESS_COLOR_ORANGE));
        // FIRST_OPEN_APP is read with a default of true, so false here proves the splash wrote the
        // key; an absent key would not pass.
        assertFalse(SpUtils.getBoolean(ctx, Constant.FIRST_OPEN_APP, true));
    }

    @Test
    public void storedUserRefreshesTokenBeforeMainPage() {
        TestServers.logIn(ctx, "a@b.com");
        // Kept so the check below can show that the splash saved a new access token from the
        // refresh answer, not just kept the one logIn stored.
        String oldToken = SpUtils.getString(ctx, Constant.USER_TOKEN);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestServers.waitForNextActivity(splash, 5000);
        assertEquals(MainAppActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(oldToken, SpUtils.getString(ctx, Constant.USER_TOKEN));
    }

    @Test
    public void wrongRefreshTokenSendsToLogin() {
        TestServers.logIn(ctx, "a@b.com");
        // Only the refresh token is replaced, so the user id and access token stay in place while
        // the server rejects the refresh.
        SpUtils.putString(ctx, Constant.USER_REFRESHTOKEN, "stale");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestServers.waitForNextActivity(splash, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored user id must now read -1, no longer the id logIn wrote.
        assertEquals(-1, SpUtils.getInt(ctx, Constant.USER_ID));
    }

    @Test
    public void otherRefreshCodeShowsItsInfoThenOpensMainPage() {
        int id = TestServers.logIn(ctx, "a@b.com");
        // The refresh answers with code 500. The splash must show that code's message, keep the
        // user (same id below) and still go on to the main page.
        TestServers.maker.answerRefreshWith(500);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServers.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertEquals("Server busy, please try again later", ShadowToast.getTextOfLatestToast());
        // Advances the looper's clock by 1.5 s so a start the splash posts with a delay after the
        // toast runs. The recorded start is then read directly, without polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainAppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, SpUtils.getInt(ctx, Constant.USER_ID));
    }

    @Test
    public void networkFailureOffersRetry() {
        TestServers.logIn(ctx, "a@b.com");
        String hosts = System.getProperty("okgo.hosts");
        // Saves the configured hosts, then maps the maker host to port 1 on loopback, where
        // connections fail. The refresh request fails and the retry dialog appears.
        System.setProperty("okgo.hosts", "https://api.boardmaker.example=http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.c_check_network_retry),
                ((TextView) dialog.findViewById(R.id.dialog_hintInfo_content_tv)).getText().toString());
        // Restored before the tap, so the retried request reaches the live server started in setUp
        // and the splash can open the main page.
        System.setProperty("okgo.hosts", hosts);
        TestServers.click(dialog.findViewById(R.id.dialog_hintInfo_Confirm_btn));
        Intent next = TestServers.waitForNextActivity(splash, 5000);
        assertEquals(MainAppActivity.class.getName(), next.getComponent().getClassName());
    }
}
