package org.renvitix.pendo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.service.AppBleService;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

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

    private static ServiceController<AppBleService> bleService;

    /**
     * Plays the system's part for AppBleService, which the app only starts (Robolectric records
     * startService/stopService): a stop destroys it, a start creates it once and delivers the intent.
     * BluetoothLeService, which the controller binds, Robolectric runs itself with bindRealServices.
     */
    public static boolean runBleService() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String name = AppBleService.class.getName();
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            if (name.equals(i.getComponent().getClassName())) stopBleService();
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (!name.equals(i.getComponent().getClassName())) continue;
            if (bleService == null) bleService = Robolectric.buildService(AppBleService.class, i).create();
            bleService.withIntent(i).startCommand(0, 0);
        }
        return true;
    }

    public static void stopBleService() {
        if (bleService != null) bleService.destroy();
        bleService = null;
    }

    public static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR";

    /** The permissions the board screens need, granted as the user would. */
    public static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Passes a screen's 5 s scan on the looper's clock, then waits for its (real-time) timer and what follows. */
    public static boolean afterScan(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return idleUntil(() -> runBleService() && condition.getAsBoolean(), 15000);
    }

    /** Taps a settings row (LED or beep) under root, then item 1 (on) or item 2 (off) of the popup it opens. */
    public static void choose(View root, int row, int item) {
        click(root.findViewById(row));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Starts the activity an intent names, as the app's startActivity would; returns it set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap; the main looper is idled after it (ButterKnife's debouncing flag, posted work). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
