package org.renvitix.pendo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.renvitix.pendo.tools.SpUtils;

import standin.ChesscomServer;
import standin.LichessServer;
import standin.MakerServer;

/**
 * Test support: the stand-in servers on loopback, pointed at through the OkGo replacement's
 * okgo.hosts setting, and a main-looper pump for answers that arrive from OkHttp's threads.
 */
public class TestServers {
    public static MakerServer maker;
    public static LichessServer lichess;
    public static ChesscomServer chesscom;

    public static void start() {
        stop();
        maker = new MakerServer();
        lichess = new LichessServer();
        chesscom = new ChesscomServer();
        System.setProperty("okgo.hosts", "https://api.boardmaker.example=" + maker.start()
                + ",https://lichess.org=" + lichess.start() + ",https://api.chess.com=" + chesscom.start());
    }

    public static void stop() {
        if (maker != null) {
            maker.stop();
            lichess.stop();
            chesscom.stop();
        }
    }

    /** A registered user whose login is stored as LoginActivity stores it; returns the user id. */
    public static int logIn(Context ctx, String email) {
        int id = maker.addUser(email, "Player", SHA256Encrypt.bin2hex("secret1"));
        String[] tokens = maker.issueTokens(id);
        SpUtils.putInt(ctx, Constant.USER_ID, id);
        SpUtils.putString(ctx, Constant.USER_TOKEN, tokens[0]);
        SpUtils.putString(ctx, Constant.USER_REFRESHTOKEN, tokens[1]);
        SpUtils.putString(ctx, Constant.USER_NAME, "Player");
        return id;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the given one starts, waiting for it up to the given time; null if none. */
    public static Intent waitForNextActivity(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** A tap, then the main looper idles (ButterKnife's debouncing clears on the next message). */
    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
