/*
 * Drives BlechessActivity with StandInBoard devices that advertise through the shadowed Bluetooth
 * adapter; each test first grants the Bluetooth and location permissions and turns the adapter on.
 * The app only records startService calls, so the tests call TestServers.runBleService inside
 * idleUntil or afterScan to create, start and destroy AppBleService. afterScan first advances the
 * looper clock 5 s so the screen's scan ends. Checks read the screen's views, the preferences it
 * writes and the adapter's list of LE scan callbacks. tearDown destroys the activity unless a test
 * already did, then destroys the service.
 */
package org.renvitix.pendo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvitix.pendo.TestServers.afterScan;
import static org.renvitix.pendo.TestServers.choose;
import static org.renvitix.pendo.TestServers.click;
import static org.renvitix.pendo.TestServers.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.R;
import org.renvitix.pendo.TestServers;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.DialogInfoHint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInBoard;

/** The board screen: scan, connect, board info, LED and beep switches, disconnect, retry, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class BlechessActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The default adapter; tests switch it on and off through its shadow and read its registered
     * LE scan callbacks to tell whether a scan is running.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<BlechessActivity> controller;
    private BlechessActivity activity;

    @Before
    public void setUp() {
        TestServers.grantBluetooth();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Some tests destroy the controller themselves, so it is destroyed here only if still
        // alive; every test calls open() first, which sets activity.
        if (!activity.isDestroyed()) controller.destroy();
        TestServers.stopBleService();
    }

    private void open() {
        controller = Robolectric.buildActivity(BlechessActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsStrongestChessBoardShowsItSetsSwitchesAndDisconnects() {
        StandInBoard far = new StandInBoard("A4:C1:38:00:00:01", "Chess far");
        StandInBoard near = new StandInBoard("A4:C1:38:00:00:02", "Pendo chess");
        StandInBoard speaker = new StandInBoard("A4:C1:38:00:00:03", "Speaker");
        open();
        for (StandInBoard board : new StandInBoard[]{far, near, speaker}) {
            // Signal strengths are -80 for far, -50 for near and -30 for Speaker. The loudest
            // advertiser is not a chess board, so the expected pick is near: the strongest chess
            // board, over far, while Speaker must stay unconnected.
            board.advertise(board == far ? -80 : board == near ? -50 : -30);
            // Idling after each advertisement delivers it before the next one is sent.
            shadowOf(Looper.getMainLooper()).idle(); // 扫描结果一个一个到
        }
        // The starting position is queued on the board before the scan ends, to be read once the
        // screen connects.
        near.sendPosition(TestServers.START);
        ImageView battery = activity.findViewById(R.id.batteryNum_iv);
        // The condition polls, for up to 15 s, for three things: the board's version text, a
        // battery drawable made from battery_75, and the info panel shown.
        assertTrue(afterScan(() -> near.version.equals(text(R.id.bleVersion_tv))
                && battery.getDrawable() != null && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.battery_75
                && activity.findViewById(R.id.phyChessInfo_ll).getVisibility() == View.VISIBLE));
        assertEquals(near.address, text(R.id.phychessAddress_tv));
        assertFalse(far.isConnected() || speaker.isConnected());

        // choose taps a row, then a popup item: item 2 switches the LED off and item 1 switches
        // the beep on. Each choice must reach both the saved preference and the row's label.
        choose(activity.getWindow().getDecorView(), R.id.ledSetting_ll, R.id.item2Pop_lichess_ll);
        choose(activity.getWindow().getDecorView(), R.id.beepSetting_ll, R.id.item1Pop_lichess_ll);
        // Read with a default of true, so false proves the switch was written, not just absent.
        assertFalse(SpUtils.getBoolean(ctx, "phyChess_led_on", true));
        assertTrue(SpUtils.getBoolean(ctx, "phyChess_beep_on"));
        assertEquals(ctx.getString(R.string.led_off), text(R.id.ledState_tv));
        assertEquals(ctx.getString(R.string.beep_on), text(R.id.beepState_tv));

        // The tap must finish the screen at once, but the board drops only after runBleService
        // hands the stop to AppBleService, hence the polling. The connect status must be false
        // afterwards.
        click(activity.findViewById(R.id.disconnectBle_tv));
        assertTrue(activity.isFinishing());
        assertTrue(idleUntil(() -> TestServers.runBleService() && !near.isConnected(), 3000));
        assertFalse(SpUtils.getBoolean(ctx, "phyChess_connect_status"));
    }

    @Test
    public void scanWithoutBoardOffersRetryWhichScansAgain() {
        open();
        // With nothing advertising, the scan ends in failure: the retry button shows, the status
        // reads connect_failed and no scan callback remains registered.
        assertTrue(afterScan(() -> activity.findViewById(R.id.bleReConnect_btn).getVisibility() == View.VISIBLE));
        assertEquals(ctx.getString(R.string.connect_failed), text(R.id.bleConnectStatus_tv));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Retry must switch the status back to connecting and register a scan callback again.
        click(activity.findViewById(R.id.bleReConnect_btn));
        assertEquals(ctx.getString(R.string.connecting), text(R.id.bleConnectStatus_tv));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothOffAsksToEnableItThenScans() {
        // The adapter is off before the screen opens, so it must ask first through a
        // DialogInfoHint.
        shadowOf(adapter).setEnabled(false);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogInfoHint && dialog.isShowing());
        click(dialog.findViewById(R.id.dialog_hintInfo_Confirm_btn));
        // Confirming must request ACTION_REQUEST_ENABLE for a result. The test turns the adapter
        // on, delivers RESULT_OK, and idles so the scan can start.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void openedConnectedRetriesAfterTheBoardDropsAndLeavesTheBusWhenClosed() {
        // A stored connected status opens the screen as already connected; the bledisconnect event
        // posted next must leave the retry button usable, and its tap starts a scan.
        SpUtils.putBoolean(ctx, "phyChess_connect_status", true);
        open();
        EventBus.getDefault().post(new FenMessageEvent("bledisconnect", false));
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.bleReConnect_btn));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        controller.destroy();
        // After destroy the activity must no longer be registered with EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void retryAfterTheBoardDropsPicksOnlyBoardsHeardAgain() {
        // gone connects first. After the reConnectBle event only other advertises again, so the
        // new scan must connect other at -80 and leave gone unconnected, even though gone is the
        // stronger board.
        StandInBoard gone = new StandInBoard("A4:C1:38:00:00:01", "Pendo chess");
        StandInBoard other = new StandInBoard("A4:C1:38:00:00:02", "Chess far");
        open();
        gone.advertise(-50);
        assertTrue(afterScan(gone::isConnected));
        EventBus.getDefault().post(new FenMessageEvent("reConnectBle"));
        assertTrue(idleUntil(() -> activity.findViewById(R.id.bleReConnect_btn).getVisibility() == View.VISIBLE, 2000));
        click(activity.findViewById(R.id.bleReConnect_btn));
        other.advertise(-80);
        assertTrue(afterScan(other::isConnected));
        assertFalse(gone.isConnected());
    }
}
