/*
 * Exercises the main page's Bluetooth scan panel (the fragment in bleScan_fl) against StandInBoard
 * boards that advertise, report a position and track whether they are connected. The first test
 * walks the whole flow: the permission request, the scan, connecting, showing version, battery and
 * address, turning the beep off through a popup, disconnecting, closing the panel and scanning
 * again. The second forces SDK_INT down to R and checks that the panel opens and connects with no
 * permission step. The third destroys the page and waits past the scan timer, collecting any crash
 * that arrives late. tearDown destroys the activity unless a test already did, then stops the
 * Bluetooth service before the servers.
 */
package org.renvitix.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvitix.pendo.TestServers.afterScan;
import static org.renvitix.pendo.TestServers.click;
import static org.renvitix.pendo.TestServers.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInBoard;

/** The scan panel of the main page (BleScanFragment): scan, connect, board info, disconnect, back. */
@RunWith(RobolectricTestRunner.class)
public class MainAppActivityBleTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so tearDown can reach the activity each test builds.
     */
    private ActivityController<MainAppActivity> controller;

    @Before
    public void setUp() {
        TestServers.start();
    }

    @After
    public void tearDown() {
        // closedPageLeavesTheBusAndItsScanTimer destroys the activity itself, so destroy is only
        // called when the activity is still alive.
        if (!controller.get().isDestroyed()) controller.destroy();
        TestServers.stopBleService();
        TestServers.stop();
    }

    /**
     * Returns the resource id the drawable was created from, or 0 when the ImageView has no
     * drawable, so the asserts compare R.drawable ids rather than Drawable objects.
     */
    private static int icon(View root, int id) {
        ImageView view = root.findViewById(id);
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanPanelAsksConnectsShowsBoardDisconnectsHidesAndRescans() {
        StandInBoard board = new StandInBoard("A4:C1:38:00:00:02", "Pendo chess");
        controller = Robolectric.buildActivity(MainAppActivity.class).setup();
        MainAppActivity activity = controller.get();
        click(activity.findViewById(R.id.bleConnect_ll));
        View panel = activity.findViewById(R.id.bleScan_fl);
        // 先授权蓝牙, 用户同意后才显示面板并扫描
        assertEquals(View.GONE, panel.getVisibility());
        // At this SDK level the panel stays hidden until both permissions are answered; the test
        // grants them in the shadow application so later checks pass, then delivers the result
        // itself by calling onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, panel.getVisibility());
        board.advertise(-50);
        board.sendPosition(TestServers.START);
        TextView version = panel.findViewById(R.id.bleVersion_tv);
        // afterScan lets the scan run; the condition holds only once the board's version string,
        // the battery_75 icon and the connected icon in the window's decor view are all shown.
        assertTrue(afterScan(() -> board.version.equals(version.getText().toString())
                && icon(panel, R.id.batteryNum_iv) == R.drawable.battery_75 && icon(activity.getWindow().getDecorView(), R.id.bleConnect_iv) == R.drawable.main_ble_icon));
        assertEquals(board.address, ((TextView) panel.findViewById(R.id.phychessAddress_tv)).getText().toString());

        // Picks item2 of the beep popup, which turns the beep off; phyChess_beep_on is read with
        // true as the default, so false proves the setting was written.
        TestServers.choose(panel, R.id.beepSetting_ll, R.id.item2Pop_lichess_ll);
        assertFalse(SpUtils.getBoolean(ctx, "phyChess_beep_on", true));
        assertEquals(ctx.getString(R.string.beep_off), ((TextView) panel.findViewById(R.id.beepState_tv)).getText().toString());

        click(panel.findViewById(R.id.disconnectBle_tv));
        // Each poll runs runBleService and then asks the board whether it is still connected,
        // giving up after 3000 ms; the main page's icon must switch to the not-connected drawable.
        assertTrue(idleUntil(() -> TestServers.runBleService() && !board.isConnected(), 3000));
        assertEquals(R.drawable.bluetoot_not_connect, icon(activity.getWindow().getDecorView(), R.id.bleConnect_iv));
        click(panel.findViewById(R.id.bleChessBack_iv));
        assertEquals(View.GONE, panel.getVisibility());

        // 再扫一次: 只连这次听到的棋盘, 不连上次的
        StandInBoard other = new StandInBoard("A4:C1:38:00:00:03", "Pendo chess");
        // The panel now shows at once, with no second permission step. Only `other` advertises,
        // and the asserts check that the panel connects to it and that the first board stays
        // disconnected.
        click(activity.findViewById(R.id.bleConnect_ll));
        assertEquals(View.VISIBLE, panel.getVisibility());
        other.advertise(-80);
        assertTrue(afterScan(other::isConnected));
        assertEquals(other.address, ((TextView) panel.findViewById(R.id.phychessAddress_tv)).getText().toString());
        assertFalse(board.isConnected());
    }

    @Test
    public void olderAndroidOpensAndConnectsWithoutTheNewBluetoothPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        // R is API 30, below the level that introduced BLUETOOTH_SCAN and BLUETOOTH_CONNECT, so
        // the panel must open without asking; the finally block restores the real SDK_INT so later
        // tests in the same JVM see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            StandInBoard board = new StandInBoard("A4:C1:38:00:00:02", "Pendo chess");
            controller = Robolectric.buildActivity(MainAppActivity.class).setup();
            click(controller.get().findViewById(R.id.bleConnect_ll));
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bleScan_fl).getVisibility());
            board.advertise(-50);
            assertTrue(afterScan(board::isConnected));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void closedPageLeavesTheBusAndItsScanTimer() throws InterruptedException {
        // Granting up front lets the panel open and start its scan timer straight away.
        TestServers.grantBluetooth();
        controller = Robolectric.buildActivity(MainAppActivity.class).setup();
        click(controller.get().findViewById(R.id.bleConnect_ll));
        Fragment panel = controller.get().getSupportFragmentManager().findFragmentById(R.id.bleScan_fl);
        // An exception on another thread after destroy would not fail the test by itself, so a
        // default handler collects it into a thread-safe list that is asserted empty at the end.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy();
            // The fragment must have left EventBus during destroy, or later events would reach a
            // dead view.
            assertFalse(EventBus.getDefault().isRegistered(panel));
            // Waiting 5500 ms outlasts the 5-second scan timer, so a timer firing into the
            // destroyed page is caught; the earlier handler is put back even if an assert throws.
            Thread.sleep(5500); // 扫描定时器 5 秒
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
