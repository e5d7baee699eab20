package org.renvitix.pendo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric: the LAUNCHER activity from the manifest, then each activity it
 * opens, until one stays; prints which activity is on top and the texts its screen shows. The maker's
 * server stand-in (stubs/standin) answers on loopback. Not matched by surefire's includes.
 * -Dpendo.login=EMAIL starts it with that user logged in beforehand, so the splash refreshes the token.
 *   mvn -q test-compile exec:exec@run [-Dpendo.login=player@example.com]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestServers.start();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        if (!System.getProperty("pendo.login", "").isEmpty()) {
            // a user logged in beforehand, with one game on the server
            int id = TestServers.logIn(ctx, System.getProperty("pendo.login"));
            TestServers.maker.addGame(id, "1. e4 e5 2. Nf3 Nc6 *", "Player", "Computer", System.currentTimeMillis() / 1000,
                    "10|5", 4, 1, 0, false);
        }
        Intent next = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (next == null) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        Activity activity = null;
        for (int i = 0; i < 5 && next != null; i++) {
            activity = start(next);
            next = TestServers.waitForNextActivity(activity, 5000);
        }
        System.out.println("=== on top: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), 1);
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("--- started " + cls.getName());
        return controller.get();
    }

    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) line.append("(hidden) ");
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) line.append('"').append(text).append('"');
        }
        if (v instanceof NavigationView) {
            Menu menu = ((NavigationView) v).getMenu();
            line.append("menu:");
            for (int i = 0; i < menu.size(); i++) line.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + idName(v) + " " + line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return "(@" + v.getResources().getResourceEntryName(v.getId()) + ")";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /** Plain main(): runs this class through Robolectric's JUnit runner. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }
}
