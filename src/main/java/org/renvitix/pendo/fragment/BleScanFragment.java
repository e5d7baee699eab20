/*
 * Scans for nearby Bluetooth LE boards whose names contain "chess" or "Chess", picks the one with
 * the strongest signal after five seconds, and hands its address to the hosting MainAppActivity to
 * connect. Work starts from sticky EventBus messages: "bleScanPage" starts a scan, while
 * "batteryNmuber" and "bleVersion" update the panel for the connected board. The scan callback
 * fills deviceList and rssiMap, and a timer task later sorts and reads them on its own thread. The
 * click handler drives reconnecting, disconnecting and a bottom popup that stores LED and beep
 * choices through SpUtils and posts beep changes on the EventBus. Views must be bound in
 * onCreateView before onResume runs initView.
 */
package org.renvitix.pendo.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.renvitix.pendo.MainAppActivity;
import org.renvitix.pendo.R;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.tools.DensityUtil;
import org.renvitix.pendo.tools.SpUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvitec.com.peodo.digitalNoteLE.DigitalNoteScanner;
import elvitec.com.peodo.digitalNoteLE.DigitalNoteScannerCallBack;

public class BleScanFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.bleChessBack_iv)
    ImageView bleChessBack_iv;
    @BindView(R.id.phyChessInfo_ll)
    LinearLayout phyChessInfo_ll;
    @BindView(R.id.phychessAddress_tv)
    TextView phychessAddress_tv;
    @BindView(R.id.disconnectBle_tv)
    TextView disconnectBle_tv;
    @BindView(R.id.batteryNum_iv)
    ImageView batteryNum_iv;
    @BindView(R.id.bleVersion_tv)
    TextView bleVersion_tv;
    @BindView(R.id.ledSetting_ll)
    LinearLayout ledSetting_ll;
    @BindView(R.id.beepSetting_ll)
    LinearLayout beepSetting_ll;
    @BindView(R.id.bleConnect_ll)
    LinearLayout bleConnect_ll;
    @BindView(R.id.bleconnectAnim_iv)
    ImageView bleconnectAnim_iv;
    @BindView(R.id.bleReConnect_btn)
    Button bleReConnect_btn;
    @BindView(R.id.bleConnectStatus_tv)
    TextView bleConnectStatus_tv;
    @BindView(R.id.bleConnectHint_tv)
    TextView bleConnectHint_tv;
    @BindView(R.id.ledState_tv)
    TextView ledState_tv;
    @BindView(R.id.beepState_tv)
    TextView beepState_tv;
    /**
     * Set by the LED and beep row clicks and read when a popup item is chosen, so one popup layout
     * serves both settings.
     */
    private int ledOrBeep = 0; // 0代表led 1代表蜂鸣

    /**
     * Replaced by a new scanner on every ConnectBle call and stays null until the first scan.
     */
    private DigitalNoteScanner scanner = null;
    private static final int RC_BLUETOOTH_PERM = 3;
    /**
     * Taken from the animation image view in initView and started on each scan.
     */
    private AnimationDrawable bleAnim;
    /**
     * Holds only the most recently shown popup, which every popup item click dismisses.
     */
    private PopupWindow ledPopWnd;
    /**
     * Address of the board picked by the last successful scan, also saved under
     * "phyChess_address".
     */
    private String phychessAddress = "";
    /**
     * Stays false until a battery message arrives, and until then disconnect clicks are ignored.
     */
    private boolean canDisconnectBle = false;
    /**
     * Cast from the host in initView, so hosting this fragment in any other activity type throws
     * ClassCastException.
     */
    private MainAppActivity mainAppActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every resume, so listeners are set again each time. The cast below requires the
     * image view's drawable to be an animation drawable.
     */
    private void initView() {
        mainAppActivity = ((MainAppActivity) getActivity());
        bleChessBack_iv.setOnClickListener(this);
        bleReConnect_btn.setOnClickListener(this);
        disconnectBle_tv.setOnClickListener(this);
        beepSetting_ll.setOnClickListener(this);
        ledSetting_ll.setOnClickListener(this);
        // 获取连接蓝牙动画
        bleAnim = (AnimationDrawable) bleconnectAnim_iv.getDrawable();
    }


    /**
     * Branches on the message text. With POSTING mode the handler runs on the thread that posted,
     * so only the battery branch moves to the UI thread; the other two branches touch views on the
     * posting thread. Messages with any other text are logged and ignored.
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageEventPost(final FenMessageEvent data) {
        Log.i("bleScan", data.getMsg() + "---");
        // A null message text throws here, at the first equals call.
        if (data.getMsg().equals("bleScanPage")) {
            phyChessInfo_ll.setVisibility(View.GONE);
            bleConnect_ll.setVisibility(View.VISIBLE);
            // Each such message clears earlier results and starts a fresh five-second scan.
            ConnectBle();
        } else if (data.getMsg().equals("batteryNmuber")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact values 25, 50, 75 and 100 change the icon; a report of 60
                    // keeps the previous icon but still enables disconnecting below.
                    if (data.getNumContent() == 25) {
                        batteryNum_iv.setImageResource(R.drawable.battery_25);
                    } else if (data.getNumContent() == 50) {
                        batteryNum_iv.setImageResource(R.drawable.battery_50);
                    } else if (data.getNumContent() == 75) {
                        batteryNum_iv.setImageResource(R.drawable.battery_75);
                    } else if (data.getNumContent() == 100) {
                        batteryNum_iv.setImageResource(R.drawable.battery_100);
                    }
                    // The first battery report is what marks the board as connected for the
                    // disconnect click.
                    canDisconnectBle = true;
                }
            });
        } else if (data.getMsg().equals("bleVersion")) {
            // The version text travels in the event's FEN string field.
            bleVersion_tv.setText(data.getPhychessFen());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must follow the ButterKnife binding in onCreateView, because initView reads the bound
        // views.
        initView();
        // Registered once per instance, after the views are bound and initView has run. Because
        // the subscriber below is sticky, the latest sticky event posted earlier is delivered
        // during this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further events reaching this instance, whose views are going away.
        EventBus.getDefault().unregister(this);
        // A pending scan timer would otherwise run after the fragment has left its activity.
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_scan, container, false);
        // Fills every @BindView field through BleScanFragment_ViewBinding; a layout missing any of
        // those IDs throws here. The returned unbinder is not kept.
        ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Called once per received advertisement, so one board can be reported many times; addDevice
     * keeps a single entry per device.
     */
    private DigitalNoteScannerCallBack scanCallback = new DigitalNoteScannerCallBack() {
        @Override
        public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            super.onBLeDeviceFound(device, rssi, scanRecord);
            // From Android 12, while the connect permission is not granted, every result is
            // dropped. No permission request is made here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(getContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Devices that report no name are skipped, since the name filter needs a string.
            if (device.getName() != null) {
                Log.i("ttt", device.getName() + "---" + rssi);
                // 过滤一次名称
                if (device.getName().contains("chess") || device.getName().contains("Chess")) {
                    // The check is case-sensitive: "MyChess" and "chessboard" pass, "CHESS01" does
                    // not.
                    addDevice(device, rssi);
                }
            }
        }
    };
    /**
     * Devices in order of first sighting, reordered in place by bubbleSort when the timer fires.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Latest signal strength per device; each new sighting of the same device overwrites the
     * value.
     */
    private HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<>();

    /**
     * Sorts in place by descending RSSI, so the strongest signal ends at index 0. Example: -80,
     * -50, -65 becomes -50, -80, -65 after the first swap, then -50, -65, -80. Every listed device
     * needs a map entry, because the comparison unboxes both values. Lists of zero or one element
     * are left as they are.
     */
    public void bubbleSort(List leDevices, HashMap<BluetoothDevice, Integer> rssiMap) {
        int length = leDevices.size();
        for (int i = 0; i < length - 1; i++) {
            for (int j = 0; j < length - 1 - i; j++) {
                if (rssiMap.get(leDevices.get(j)) < rssiMap.get(leDevices.get(j + 1))) {
                    BluetoothDevice temp = (BluetoothDevice) leDevices.get(j);
                    leDevices.set(j, leDevices.get(j + 1));
                    leDevices.set(j + 1, temp);
                }
            }
        }
    }


    /**
     * A repeated device keeps its first position and only its RSSI is updated; BluetoothDevice
     * equality compares addresses.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        if (!deviceList.contains(device)) {
            deviceList.add(device);
        }
        rssiMap.put(device, rssi);
    }

    /**
     * The most recently scheduled scan timeout, kept so onDestroy can cancel it; each ConnectBle
     * call replaces it.
     */
    private TimerTask timerTask;

    /**
     * Resets the results, starts discovery with a new scanner, and schedules one task to choose a
     * board after 5000 ms. A second call before that task runs schedules another task, and only
     * the newest one is stored in timerTask.
     */
    private void ConnectBle() {
        deviceList.clear();
        rssiMap.clear();
        scanner = new DigitalNoteScanner(getContext(), scanCallback);
        // Uses the same value as the timer delay below.
        scanner.setScanPeriod(5000);
        scanner.discoverDevice();
        scanner.setScanPeriod(5000);
        scanner.discoverDevice();
        // 启动动画
        bleAnim.start();

        // The timer runs on a daemon thread and fires once. The task is assigned to the field
        // inline so onDestroy can cancel it.
        new Timer(true).schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("lllll111", "上班ding...");
                if (scanner != null) {
                    scanner.stopDiscover();
                }
                // 执行一次排序
                bubbleSort(deviceList, rssiMap);
                for (int i = 0; i < deviceList.size(); i++) {
                    Log.i("bubbleSortttt", deviceList.get(i).getAddress() + "---排序--rssi---" + rssiMap.get(deviceList.get(i)));
                }
                // getActivity returns null once the fragment is detached, so the fragment has to
                // still be attached when the timer fires.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After sorting, index 0 holds the strongest board: with boards at -55 and
                        // -70 the -55 one is chosen.
                        if (deviceList.size() > 0) {
                            scanner.stopDiscover();

                            phychessAddress = deviceList.get(0).getAddress();
                            phyChessInfo_ll.setVisibility(View.VISIBLE);
                            bleConnect_ll.setVisibility(View.GONE);
                            phychessAddress_tv.setText(phychessAddress);
                            // The connection itself is made by the activity; this fragment only
                            // shows and saves the chosen address.
                            mainAppActivity.connectDevice(deviceList.get(0).getAddress());
                            SpUtils.putString(getContext(), "phyChess_address", phychessAddress);
                        } else {
                            // An empty result shows the failure texts and reveals the retry
                            // button, which calls ConnectBle again.
                            bleConnectStatus_tv.setText(R.string.connect_failed);
                            bleConnectHint_tv.setText(R.string.connect_failed_info);
                            bleReConnect_btn.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        }, 5000);
    }

    /**
     * One listener serves both the fragment's own views and the popup's views. The popup IDs can
     * only arrive after showOnlinePopupWindow has set ledPopWnd.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bleChessBack_iv:
                Log.i("aaa", "bleChessBack_iv click");
                mainAppActivity.hideScanView();
                break;
            case R.id.bleReConnect_btn:
                // Restores the connecting texts that a failed scan replaced, then hides the retry
                // button before scanning again.
                bleConnectStatus_tv.setText(R.string.connecting);
                bleConnectHint_tv.setText(R.string.you_can_use_chessboard_and_phone_to_play);
                bleReConnect_btn.setVisibility(View.GONE);
                ConnectBle();
                break;
            case R.id.disconnectBle_tv:
                if (canDisconnectBle) {
                    // Saves the disconnected state before asking the activity to drop the link.
                    SpUtils.putBoolean(getContext(), "phyChess_connect_status", false);
                    mainAppActivity.disconnectBleDevice();
                    bleConnect_ll.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ledSetting_ll:
                ledOrBeep = 0;
                showOnlinePopupWindow(getString(R.string.led_style), getString(R.string.led_on), getString(R.string.led_off));
                break;
            case R.id.beepSetting_ll:
                showOnlinePopupWindow(getString(R.string.beep_style), getString(R.string.beep_on), getString(R.string.beep_off));
                // Unlike the LED case, the flag is set after the popup is shown; this still works
                // because the flag is only read on a later item click.
                ledOrBeep = 1;
                break;
            // The first popup item means "on" for whichever setting opened the popup.
            case R.id.item1Pop_lichess_ll:
                ledPopWnd.dismiss();
                if (ledOrBeep == 0) {
                    SpUtils.putBoolean(getContext(), "phyChess_led_on", true);
                    ledState_tv.setText(getString(R.string.led_on));
                } else if (ledOrBeep == 1) {
                    SpUtils.putBoolean(getContext(), "phyChess_beep_on", true);
                    beepState_tv.setText(getString(R.string.beep_on));
                    // The event is not sticky; this fragment's own subscriber also receives it and
                    // ignores it, since it matches none of its message texts.
                    EventBus.getDefault().post(new FenMessageEvent("beepON", 1));
                }
                break;
            case R.id.item2Pop_lichess_ll:
                ledPopWnd.dismiss();
                if (ledOrBeep == 0) {
                    SpUtils.putBoolean(getContext(), "phyChess_led_on", false);
                    ledState_tv.setText(getString(R.string.led_off));
                } else if (ledOrBeep == 1) {
                    SpUtils.putBoolean(getContext(), "phyChess_beep_on", false);
                    beepState_tv.setText(getString(R.string.beep_off));
                    // Same pattern as the "on" case, with "beepOff" and 0.
                    EventBus.getDefault().post(new FenMessageEvent("beepOff", 0));
                }
                break;
            case R.id.online_popupwindow_close_iv:
                ledPopWnd.dismiss();
                break;
        }
    }


    /**
     * Builds a new focusable popup on every call, replacing ledPopWnd. Its height is 163 dp
     * converted to pixels, and it is placed at the bottom with zero offsets.
     */
    private void showOnlinePopupWindow(String title, String itme1, String itme2) {
        // 加载自定义布局
        View popuoView = LayoutInflater.from(getContext()).inflate(R.layout.led_popuplayout, null);
        // 第二个参数width为PopupWindow的宽度; 第三个参数 height为PopupWindow的高度; 第四个参数focusable指定Popupwindow能否获得焦点
        ledPopWnd = new PopupWindow(popuoView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 163), true);
        ledPopWnd.setContentView(popuoView);

        ImageView popClose_iv = popuoView.findViewById(R.id.online_popupwindow_close_iv);
        LinearLayout popitem1_ll = popuoView.findViewById(R.id.item1Pop_lichess_ll);
        LinearLayout popitem2_ll = popuoView.findViewById(R.id.item2Pop_lichess_ll);
        TextView title_tv = popuoView.findViewById(R.id.title_tv);
        TextView item1_tv = popuoView.findViewById(R.id.itme1_tv);
        TextView item2_tv = popuoView.findViewById(R.id.itme2_tv);
        title_tv.setText(title);
        item1_tv.setText(itme1);
        item2_tv.setText(itme2);
        // All three popup views route clicks back to onClick, where ledOrBeep decides which
        // setting they change.
        popClose_iv.setOnClickListener(this);
        popitem1_ll.setOnClickListener(this);
        popitem2_ll.setOnClickListener(this);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_blechess, null);
        ledPopWnd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
