/*
 * Runs as a started Android service that owns one board controller for a physical chess board and
 * relays its callbacks (connection status, board positions, battery level, firmware version) onto
 * EventBus as FenMessageEvent messages. It also turns EventBus requests (beep, LED pattern, LEDs
 * off, status query, reconnect) into controller calls. A start intent carrying a "macAddress"
 * extra creates the controller, and a disconnect status or onDestroy unregisters and clears it.
 * Every use of the controller field first checks it for null. lastFen and lastLedPosition hold the
 * last value sent so that identical repeats are skipped.
 */
package org.renvitix.pendo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Arrays;

import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.tools.DataUtils;
import org.renvitix.pendo.tools.SaveLogTools;
import org.renvitix.pendo.tools.SpUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvitec.com.peodo.digitalNote.DigitalNoteController;
import elvitec.com.peodo.digitalNote.DigitalNoteControllerCallBack;

public class AppBleService extends Service {
    private DigitalNoteController controller;
    private static String TAG = "AppBleService";
    /**
     * Holds the last position received. chessData compares against it, so the connected flag and
     * preference are written only when the position changes; a disconnect does not reset it.
     */
    private String lastFen;
    private DigitalNoteControllerCallBack controllerCallBack = new DigitalNoteControllerCallBack() {
        @Override
        public void onConnectStatusChanged(String status) {
            super.onConnectStatusChanged(status);
            Log.i("chessFen", status + "---");

            // Each of these two statuses starts its own setup thread, so a connection that reports
            // both runs the command sequence twice.
            if (status.equals("com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED") || status.equals("com.pendo.btLE.ACTION_GATT_CONNECTED")) {

                // The pauses below run on a thread of their own, not on the UI thread, and with this
                // connection's controller, which a disconnect during them only clears from the field.
                final DigitalNoteController board = controller;
                // The sleeps space the commands out: real-time mode after 200 ms, battery check
                // after another 500 ms, then beep and version query after another 200 ms, about
                // 900 ms in all.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The controller may have been cleared by a disconnect before this status
                        // arrived.
                        if (board != null) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // An interrupted sleep only prints the trace and goes on to the next
                            // command, so the sequence always runs to the end.
                            board.setRealTimeMode();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            board.checkBatteryStatus();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            board.startMusic();
                            board.queryBleVerision();
                        }
                    }
                }).start();

            } else if (status.equals("com.pendo.btLE.ACTION_GATT_DISCONNECTED")) {

                // The event is posted before the controller is cleared. lastLedPosition is not
                // reset here, so an LED pattern equal to the last one sent is still skipped after
                // a reconnect.
                EventBus.getDefault().post(new FenMessageEvent("bledisconnect", false));

                if(controller!=null){
                    controller.unregisterReceiver(AppBleService.this);
                }
                controller = null;

                Log.i(TAG, "disconnect chessborad phy");
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void chessData(String chessFen) {
            super.chessData(chessFen);

            // Every position is posted, including repeats; only the connected flag below is
            // deduplicated.
            EventBus.getDefault().post(new FenMessageEvent("phychessFen", chessFen));
            // Only report a connected board once per distinct position
            if (!chessFen.equals(lastFen)) {
                lastFen = chessFen;
                Log.i(TAG, chessFen + "----");
                EventBus.getDefault().post(new FenMessageEvent("appbleservice", true));

                SpUtils.putBoolean(renvitixApp.getContext(), "phyChess_connect_status", true);
            }
        }

        @Override
        public void chessBatteryStatus(int batteryNmuber, int batteryStatus) {
            super.chessBatteryStatus(batteryNmuber, batteryStatus);

            Log.i(TAG, "电量：" + batteryNmuber + "---USB是否充电：" + batteryStatus);
            // Only the level is posted; the USB charging status goes to the log alone.
            EventBus.getDefault().post(new FenMessageEvent("batteryNmuber", batteryNmuber));
        }

        @Override
        public void onBLEVersionRead(String bleVersion) {
            super.onBLEVersionRead(bleVersion);
            Log.i(TAG, "---bleVersion--" + bleVersion);
            // Appending "" turns a null version into the text "null", so subscribers always
            // receive a string.
            EventBus.getDefault().post(new FenMessageEvent("bleVersion", bleVersion + ""));
        }

    };


    private static final int CLICK_TIME = 1500;// 点击时间1500ms内
    private long firstTime = 0L;
    private static long lastClickTime;

    /**
     * The field is static, so the throttle is shared by every instance. Only an accepted call
     * moves lastClickTime: with calls at 0, 1000 and 1600 ms, the one at 1000 is rejected (1000 <
     * 1500) and the one at 1600 is accepted (1600 >= 1500).
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < CLICK_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Last LED pattern sent since the LEDs went off, so that identical repeat requests are not sent again.
     */
    private byte[] lastLedPosition = new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};

    /**
     * sticky = true makes EventBus deliver the latest sticky-posted FenMessageEvent as soon as
     * onCreate registers. POSTING runs this handler on the poster's thread, so controller calls
     * happen on that thread.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageEventPost(FenMessageEvent data) {
        if (data.getMsg().equals("checkMusic")) {
            // The beep preference defaults to on when it has never been stored.
            if (SpUtils.getBoolean(AppBleService.this, "phyChess_beep_on", true) && controller != null) {
                if (!isFastClick()) {
                    controller.startMusic();
                    SaveLogTools.string2File("ble startMusic:  beep " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
                    Log.i("tttphyfensend", "music on---111");
                } else {
                    Log.i("tttphyfensend", "music on---222");
                }
            }
        } else if (data.getMsg().equals("ledPosition")) {
            if (data.getLedPosition().length > 0 && SpUtils.getBoolean(AppBleService.this, "phyChess_led_on", true)
                    && controller != null) {
                // Arrays.equals compares contents, so a new array with the same bytes is still
                // treated as a repeat.
                if (!Arrays.equals(lastLedPosition, data.getLedPosition())) {
                    controller.ledOpenPosition(data.getLedPosition());
                    lastLedPosition = data.getLedPosition();

                    SaveLogTools.string2File("ble led position:  " + DataUtils.toHexString(lastLedPosition) + " " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
                }
            }
        } else if (data.getMsg().equals("ledOFF")) {
            if (controller != null) {
                Log.i("ledPosition", "---ledPosition off---");
                controller.ledOFF();
                // An empty array never equals a non-empty pattern, so the first pattern after
                // switching off is always sent.
                lastLedPosition = new byte[0];
                SaveLogTools.string2File("ble led position:  OFF " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
            }
        } else if (data.getMsg().equals("phyChessStatus")) {
            if (controller != null) {
                // The answer uses the same "appbleservice" message that chessData posts, carrying
                // the controller's own connection state.
                EventBus.getDefault().post(new FenMessageEvent("appbleservice", controller.getDeviceConnectStatus()));
                SaveLogTools.string2File("ble connect state:  true " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
            } else {
                EventBus.getDefault().post(new FenMessageEvent("appbleservice", false));
                SaveLogTools.string2File("ble connect state:  false " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
            }
        } else if (data.getMsg().equals("reConnectBle")) {//重连手机上已搜到的蓝牙
            if (controller != null) {
                // Only the disconnect is requested here. A new controller is created only by the
                // next start intent that carries an address.
                controller.digitalNoteDisconnect();
                Log.i("reConnectBle", "---controller.digitalNoteDisconnect()---");
            } else {
                Log.i("reConnectBle", "---controller is null ---");
            }
        }

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Returning null means clients cannot bind. The service is driven only by start intents
        // and EventBus.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Paired with the unregister in onDestroy. Both run once per service instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            if (intent.getStringExtra("macAddress") != null) {
                Log.d(TAG, "onStartCommand--" + intent.getStringExtra("macAddress"));
                // A start without a MAC address leaves the current controller untouched. One with an
                // address releases the current controller before replacing it.
                if (controller != null) {
                    controller.unregisterReceiver(AppBleService.this);
                }
                controller = new DigitalNoteController();
                controller.prepareDigitalNoteControllerServices(AppBleService.this, controllerCallBack, intent.getStringExtra("macAddress"));
            } else {
                Log.d(TAG, "onStartCommand-----macAddress  is  null");
            }
        } else {
            Log.d(TAG, "onStartCommand-----intent  is  null");
        }

        // Service's default return restarts the service after the system kills it, redelivering a
        // null intent, which the branch above tolerates.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);

        // Only destruction clears the stored connection flag; the disconnect callback leaves it
        // true.
        SpUtils.putBoolean(this, "phyChess_connect_status", false);

        if (controller != null) {
            controller.unregisterReceiver(AppBleService.this);
        }
        controller = null;

    }
}
