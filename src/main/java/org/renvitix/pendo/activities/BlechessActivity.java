/*
 * Finds a nearby chess board over Bluetooth LE, hands its address to AppBleService, and shows the
 * board's connection, firmware, battery, LED and beep settings. On resume, a stored connection
 * flag picks the panel: if connected, the info panel shows; otherwise reConnectBle scans for five
 * seconds, sorts the boards by signal strength and starts the service with the strongest one. The
 * service reports back through EventBus messages, which onMessageEventPost applies to the views on
 * the UI thread and records in SharedPreferences through SpUtils. LED and beep choices share one
 * popup, and ledOrBeep tells the popup's click handlers which setting to write.
 */
package org.renvitix.pendo.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.renvitix.pendo.R;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.service.AppBleService;
import org.renvitix.pendo.tools.ActivityUtils;
import org.renvitix.pendo.tools.DensityUtil;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.DialogInfoHint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvitec.com.peodo.digitalNoteLE.DigitalNoteScanner;
import elvitec.com.peodo.digitalNoteLE.DigitalNoteScannerCallBack;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BlechessActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.bleChessBack_iv)
    ImageView bleChessBack_iv;
    @BindView(R.id.ledSetting_ll)
    LinearLayout ledSetting_ll;
    @BindView(R.id.beepSetting_ll)
    LinearLayout beepSetting_ll;
    /**
     * Built fresh before each scan; stays null when the screen resumes already connected, which is
     * why the reconnect button and the Bluetooth callbacks create their own.
     */
    private DigitalNoteScanner scanner = null;

    @BindView(R.id.phyChessInfo_ll)
    LinearLayout phyChessInfo_ll;
    @BindView(R.id.bleConnect_ll)
    LinearLayout bleConnect_ll;
    @BindView(R.id.phychessAddress_tv)
    TextView phychessAddress_tv;

    @BindView(R.id.bleVersion_tv)
    TextView bleVersion_tv;
    @BindView(R.id.batteryNum_iv)
    ImageView batteryNum_iv;
    @BindView(R.id.disconnectBle_tv)
    TextView disconnectBle_tv;
    @BindView(R.id.bleConnectStatus_tv)
    TextView bleConnectStatus_tv;
    @BindView(R.id.bleConnectHint_tv)
    TextView bleConnectHint_tv;
    @BindView(R.id.bleReConnect_btn)
    Button bleReConnect_btn;

    /**
     * Address of the board picked by the last scan, or the one stored at connect; shown in the
     * info panel once the service reports a connection.
     */
    private String phychessAddress = "";
    /**
     * Gates the disconnect link; loaded from the stored connection flag in onResume and set to
     * true when a battery message arrives.
     */
    private boolean canDisconnectBle = false;
    private AnimationDrawable bleAnim;
    @BindView(R.id.bleconnectAnim_iv)
    ImageView bleconnectAnim_iv;

    private DialogInfoHint dialogInfoHint;
    /**
     * Kept so onDestroy can cancel the pending end-of-scan task.
     */
    private TimerTask timerTask;
    @BindView(R.id.ledState_tv)
    TextView ledState_tv;
    @BindView(R.id.beepState_tv)
    TextView beepState_tv;

    private PopupWindow ledPopWnd;
    /**
     * Set by the LED and beep rows before the popup is clicked; 0 routes the popup choice to the
     * LED preference, 1 to the beep preference.
     */
    private int ledOrBeep = 0;//0代表选择LED；1代表选择beep
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blechess);
        // Must run before initView, which reads the bound views.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        ActivityUtils.addActivity(this);
        // Registering delivers any sticky FenMessageEvent at once, so the last service state is
        // shown even on a new instance.
        EventBus.getDefault().register(this);
        initView();
        // The key defaults to true and is set false at once, so the location hint appears only on
        // the first launch.
        if (SpUtils.getBoolean(this,"first_show_dialog_app",true)){
            SpUtils.putBoolean(this,"first_show_dialog_app",false);
            showLocationHintDialog();
        }
        askPermission();
    }

    private void showLocationHintDialog() {
        MessageDialog.build(this)
                .setStyle(DialogSettings.STYLE.STYLE_IOS)
                .setTitle(getString(R.string.c_hint))
                .setMessage(getString(R.string.need_location_to_use_bluetooth))
                .setOkButton("OK")
                .show();
    }

    /**
     * Routes every click on this screen to onClick and shows the LED and beep text from the stored
     * preferences.
     */
    private void initView() {
        bleChessBack_iv.setOnClickListener(this);
        disconnectBle_tv.setOnClickListener(this);
        beepSetting_ll.setOnClickListener(this);
        ledSetting_ll.setOnClickListener(this);
        // The scanning animation is the image view's own drawable; reConnectBle starts it.
        bleAnim = (AnimationDrawable) bleconnectAnim_iv.getDrawable();
        bleReConnect_btn.setOnClickListener(this);
        if (SpUtils.getBoolean(this,"phyChess_led_on")){
            ledState_tv.setText(R.string.led_on);
        }else {
            ledState_tv.setText(R.string.led_off);
        }
        if (SpUtils.getBoolean(this,"phyChess_beep_on")){
            beepState_tv.setText(R.string.beep_on);
        }else {
            beepState_tv.setText(R.string.beep_off);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the screen and its EventBus
        // subscription stay alive while the service runs.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is written by onMessageEventPost and the disconnect link, so it reflects the
        // service's last report.
        canDisconnectBle = SpUtils.getBoolean(this,"phyChess_connect_status");
        Log.i("bleActivity","onResume---"+canDisconnectBle);
        if (canDisconnectBle){
            phyChessInfo_ll.setVisibility(View.VISIBLE);
            bleConnect_ll.setVisibility(View.GONE);
            // A recreated screen reads back the address stored at connect.
            phychessAddress = SpUtils.getString(this,"phyChess_address");
            phychessAddress_tv.setText(phychessAddress);
        }else {
            // Hidden while scanning; the end-of-scan task shows it again if no board is found.
            bleReConnect_btn.setVisibility(View.GONE);
            scanner = new DigitalNoteScanner(this, scanCallback);
            // Runs on every resume while unconnected, so returning to the screen starts a new
            // five-second scan.
            reConnectBle();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles both this screen's views and the popup's views, since showOnlinePopupWindow
        // registers this activity as their listener.
        switch (view.getId()) {
            case R.id.bleChessBack_iv:
                moveTaskToBack(true);
                break;
            case R.id.disconnectBle_tv:
                if (canDisconnectBle) {
                    // Stops the service, then posts a disconnected event so every subscriber, this
                    // screen included, switches to the disconnected panel before the flag is
                    // cleared and the screen closes.
                    stopService(new Intent(BlechessActivity.this, AppBleService.class));
                    EventBus.getDefault().post(new FenMessageEvent("appbleservice", false));
                    SpUtils.putBoolean(this,"phyChess_connect_status",false);
                    finish();
                }
                break;
            case R.id.ledSetting_ll:
                ledOrBeep = 0;
                showOnlinePopupWindow(getString(R.string.led_style),getString(R.string.led_on),getString(R.string.led_off));
                break;
            case R.id.beepSetting_ll:
                showOnlinePopupWindow(getString(R.string.beep_style),getString(R.string.beep_on),getString(R.string.beep_off));
                ledOrBeep = 1;
                break;
            case R.id.bleReConnect_btn:
                bleConnectStatus_tv.setText(R.string.connecting);
                bleConnectHint_tv.setText(R.string.you_can_use_chessboard_and_phone_to_play);
                bleReConnect_btn.setVisibility(View.GONE);
                // Stops any running service before scanning, so startService at the end of the
                // scan begins with the new address.
                stopService(new Intent(BlechessActivity.this, AppBleService.class));
                // onResume builds no scanner when the screen opened connected.
                scanner = new DigitalNoteScanner(this, scanCallback);
                reConnectBle();
                break;
            case R.id.online_popupwindow_close_iv:
                ledPopWnd.dismiss();
                break;
            // The first popup row means on; which preference it writes depends on ledOrBeep.
            case R.id.item1Pop_lichess_ll://选择了开
                ledPopWnd.dismiss();
                if (ledOrBeep == 0){
                    SpUtils.putBoolean(this,"phyChess_led_on",true);
                    ledState_tv.setText(getString(R.string.led_on));
                }else if (ledOrBeep == 1) {
                    SpUtils.putBoolean(this,"phyChess_beep_on",true);
                    beepState_tv.setText(getString(R.string.beep_on));
                }
                break;
            // The second popup row means off, with the same ledOrBeep routing.
            case R.id.item2Pop_lichess_ll://选择了关
                ledPopWnd.dismiss();
                if (ledOrBeep == 0) {
                    SpUtils.putBoolean(this,"phyChess_led_on",false);
                    ledState_tv.setText(getString(R.string.led_off));
                }else if (ledOrBeep == 1) {
                    SpUtils.putBoolean(this,"phyChess_beep_on",false);
                    beepState_tv.setText(getString(R.string.beep_off));
                }
                break;
        }
    }

    /**
     * Builds a full-width popup 163 dp tall, converted to pixels, and focusable so it takes
     * touches; its close icon and two rows call back into onClick. Each call builds a new window
     * and replaces ledPopWnd, which the click handlers dismiss.
     */
    private void showOnlinePopupWindow(String title,String itme1,String itme2) {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.led_popuplayout, null);
        ledPopWnd = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 163), true);
        ledPopWnd.setContentView(contentView);
        ImageView online_popupwindow_close_iv = contentView.findViewById(R.id.online_popupwindow_close_iv);
        LinearLayout item1Pop_lichess_ll = contentView.findViewById(R.id.item1Pop_lichess_ll);
        LinearLayout item2Pop_lichess_ll = contentView.findViewById(R.id.item2Pop_lichess_ll);
        TextView title_tv = contentView.findViewById(R.id.title_tv);
        TextView itme1_tv = contentView.findViewById(R.id.itme1_tv);
        TextView itme2_tv = contentView.findViewById(R.id.itme2_tv);
        title_tv.setText(title);
        itme1_tv.setText(itme1);
        itme2_tv.setText(itme2);
        online_popupwindow_close_iv.setOnClickListener(this);
        item1Pop_lichess_ll.setOnClickListener(this);
        item2Pop_lichess_ll.setOnClickListener(this);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_blechess, null);
        // A newly inflated copy of the screen layout serves as the parent view for positioning at
        // the bottom.
        ledPopWnd.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Runs a five-second discovery, then on a daemon timer thread stops it, sorts by signal
     * strength and either starts AppBleService with the strongest board or shows the failure text
     * and reconnect button. The scanner must be built before this is called.
     */
    private void reConnectBle() {
        // Each scan starts empty, so only boards heard in this scan can be picked.
        deviceList.clear();
        rssiMap.clear();
        // The timer below also fires after 5000 ms, so the choice is made from this scan window.
        scanner.setScanPeriod(5000);
        scanner.discoverDevice();
        bleAnim.start();
        // A daemon timer does not keep the process alive on its own.
        Timer timer = new Timer(true);
        timerTask = new TimerTask() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                Log.i("lllll111", "上班ding...");
                if (scanner != null) {
                    scanner.stopDiscover();
                }
                // After sorting, index 0 holds the strongest signal; for example RSSI values -70,
                // -50, -60 end up as -50, -60, -70.
                bubbleSort(deviceList, rssiMap);
                for (int i = 0; i < deviceList.size(); i++) {
                    Log.i("bubbleSortttt", deviceList.get(i).getAddress() + "---排序--rssi---" + rssiMap.get(deviceList.get(i)));
                }
                //切换到主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceList.size() > 0) {
                            scanner.stopDiscover();
                            phychessAddress = deviceList.get(0).getAddress();
                            //启动service
                            Intent bleService = new Intent(BlechessActivity.this, AppBleService.class);
                            // The service reads the board address from this extra.
                            bleService.putExtra("macAddress", phychessAddress);
                            startService(bleService);
                            // Stored so onResume can show the address after the screen is rebuilt
                            // while connected.
                            SpUtils.putString(BlechessActivity.this,"phyChess_address",phychessAddress);
                        } else {
                            bleConnectStatus_tv.setText(R.string.connect_failed);
                            bleConnectHint_tv.setText(R.string.connect_failed_info);
                            bleReConnect_btn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 5000);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Converts each byte to two upper-case hex digits, so the result is twice the array length;
     * for example {0x0A, (byte)0xFF} gives "0AFF". Null input returns null.
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            // Masking with 0xFF stops sign extension; without it byte 0xFF would become -1 and v
            // >>> 4 would give an index far outside the table.
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Feeds boards found during discovery into deviceList and reacts to Bluetooth being switched
     * off or on.
     */
    private DigitalNoteScannerCallBack scanCallback = new DigitalNoteScannerCallBack() {
        @Override
        public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            super.onBLeDeviceFound(device, rssi, scanRecord);
            String content = byteArrayToHexStr(scanRecord);
            // Only records whose hex form has exactly 124 characters, that is 62 bytes, are
            // considered.
            if (content.length() == 124) {
                if (device.getName() != null) {
                    Log.i("ttt", device.getName() + "---" + rssi);
                    // Only names containing "chess" or "Chess" are accepted; other spellings are
                    // skipped.
                    if (device.getName().contains("chess") || device.getName().contains("Chess")) {
                        addDevice(device, rssi);
                    }
                }
            }
        }

        @Override
        public void onBluetoothStatusChanged(boolean isEnabled) {
            super.onBluetoothStatusChanged(isEnabled);
            Log.i("blestatus", isEnabled + "---blestatus--");
            if (!isEnabled) {
                // A dialog is built and shown unless one is already showing.
                if (dialogInfoHint == null || !dialogInfoHint.isShowing()) {
                    dialogInfoHint = new DialogInfoHint(BlechessActivity.this, getString(R.string.enable_bluetooth), getString(R.string.open_device_ble));
                    dialogInfoHint.setClicklistener(new DialogInfoHint.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            // The result comes back to onActivityResult under request code 1.
                            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(mIntent, 1);
                            dialogInfoHint.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            dialogInfoHint.dismiss();
                        }
                    });
                    dialogInfoHint.show();
                }
            } else {
                if (dialogInfoHint != null) {
                    dialogInfoHint.dismiss();
                }
                // Once Bluetooth is on, a fresh scanner begins discovery, and boards found are
                // added through addDevice.
                scanner = new DigitalNoteScanner(BlechessActivity.this, scanCallback);
                scanner.setScanPeriod(5000);
                scanner.discoverDevice();
            }

        }
    };

    /**
     * Request code shared by the permission request and the AfterPermissionGranted annotation.
     */
    private final static int RC_BLUETOOTH_PERM = 3;

    /**
     * EasyPermissions calls this method again once every requested permission has been granted.
     */
    @AfterPermissionGranted(RC_BLUETOOTH_PERM)
    private void askPermission() {
        String[] perms;
        // From Android 10 onward fine location is requested too; older versions ask only for
        // coarse location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        } else {
            perms = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN
                    , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            Log.i("askPermission", "ttt----has permission");
        } else {
            EasyPermissions.requestPermissions(this, "需要蓝牙权限"
                    , RC_BLUETOOTH_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        Log.i("askPermission", "onRequestPermissionsResult---");
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.i("askPermission", "onPermissionsGranted---");
        // Restarts discovery when permission arrives after a scanner was already built.
        if (scanner != null) {
            scanner.discoverDevice();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.i("askPermission", "onPermissionsDenied---");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the enable-Bluetooth request started from the dialog's confirm button.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, R.string.open_ble_success_connect_chessboard, Toast.LENGTH_SHORT).show();
                scanner = new DigitalNoteScanner(BlechessActivity.this, scanCallback);
                scanner.setScanPeriod(5000);
                scanner.discoverDevice();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, R.string.refused_open_ble, Toast.LENGTH_SHORT).show();
                // Refusing to turn Bluetooth on closes the screen.
                finish();
            }
            if (dialogInfoHint != null) {
                dialogInfoHint.dismiss();
            }
        }
    }

    /**
     * Boards heard in the current scan, without duplicates; cleared at the start of each
     * reConnectBle and sorted by bubbleSort.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Latest RSSI per board; every device in deviceList has an entry, which bubbleSort relies on
     * when it unboxes the values.
     */
    private HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<>();//rssi val and device

    /**
     * A repeated sighting keeps the device's place in the list but overwrites its RSSI with the
     * newest reading.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        if (!deviceList.contains(device)) {
            deviceList.add(device);
        }
        rssiMap.put(device, rssi);
    }

    /**
     * Sorts the list in place by RSSI, strongest first. Neighbours are swapped only when the left
     * one is strictly weaker, so equal readings keep their scan order; lists of zero or one device
     * are left as they are.
     */
    public void bubbleSort(List leDevices, HashMap<BluetoothDevice, Integer> rssiMap) {//rssi val and device
        int size = leDevices.size();
        BluetoothDevice temp;
        for (int i = 0; i < size - 1; i++) {
            for (int j = 0; j < size - 1 - i; j++) {
                if (rssiMap.get(leDevices.get(j)) < rssiMap.get(leDevices.get(j + 1))) {
                    temp = (BluetoothDevice) leDevices.get(j);
                    leDevices.set(j, leDevices.get(j + 1));
                    leDevices.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * POSTING delivers on the poster's thread, which may be a service or Bluetooth thread, so the
     * work is moved to the UI thread. Being sticky, the last event is replayed when this activity
     * registers.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageEventPost(FenMessageEvent data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.getMsg().equals("appbleservice")) {
                    // Writes the connection flag that onResume reads, so the panel choice survives
                    // leaving and returning to the screen.
                    if (data.isBleConnectStatus()) {//ble connected
                        phyChessInfo_ll.setVisibility(View.VISIBLE);
                        bleConnect_ll.setVisibility(View.GONE);
                        phychessAddress_tv.setText(phychessAddress);
                        SpUtils.putBoolean(BlechessActivity.this,"phyChess_connect_status",true);
                    } else {//ble not connected
                        phyChessInfo_ll.setVisibility(View.GONE);
                        bleConnect_ll.setVisibility(View.VISIBLE);
                        SpUtils.putBoolean(BlechessActivity.this,"phyChess_connect_status",false);
                    }
                } else if (data.getMsg().equals("bleVersion")) {
                    // The firmware version arrives in the FEN text field of the event.
                    bleVersion_tv.setText(data.getPhychessFen());
                } else if (data.getMsg().equals("batteryNmuber")) {
                    // Only 25, 50, 75 and 100 change the icon; any other level leaves the previous
                    // image.
                    if (data.getNumContent() == 25) {
                        batteryNum_iv.setImageResource(R.drawable.battery_25);
                    } else if (data.getNumContent() == 50) {
                        batteryNum_iv.setImageResource(R.drawable.battery_50);
                    } else if (data.getNumContent() == 75) {
                        batteryNum_iv.setImageResource(R.drawable.battery_75);
                    } else if (data.getNumContent() == 100) {
                        batteryNum_iv.setImageResource(R.drawable.battery_100);
                    }
                    // A battery report implies a live link, so the disconnect link is enabled.
                    canDisconnectBle = true;
                }else if (data.getMsg().equals("bledisconnect")) {
                    Log.i("bledisconnect","bledisconnect  receive   blechessActivity");
                    // Shows the reconnect button with the scanning panel, but leaves the stored
                    // connection flag unchanged.
                    bleReConnect_btn.setVisibility(View.VISIBLE);
                    bleConnect_ll.setVisibility(View.VISIBLE);
                    phyChessInfo_ll.setVisibility(View.GONE);
                }
            }
        });
    }

}
