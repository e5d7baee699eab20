/*
 * Talks to a USB HID device from an IntentService base class. It lists attached devices, asks for
 * USB permission, opens the device's interface 0 and starts a thread that polls the read endpoint.
 * Each packet it reads goes to subclass hooks and EventBus on the handler's thread. Commands that
 * arrive as USBDataSendEvent become fixed packets in sendData and are written with bulkTransfer. A
 * broadcast receiver handles permission results, attach and detach; for product id 4102 it also
 * checks a file and starts a handshake, and a reply whose first byte is 0x72 then streams the file
 * in 64-byte packets. The main thread, the receiver thread and the upload thread share the device,
 * connection, endpoints and flags, and serachDevice must run before connectDevice or sendData
 * because it alone sets mUsbManager.
 */
package elvitec.com.otg.pendonoteotgcontroller.services;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import elvitec.com.otg.pendonoteotgcontroller.events.ChangeInterfaceEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.DeviceAttachedEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.DeviceDetachedEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.LogMessageEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.PrepareDevicesListEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.SelectDeviceEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.ShowDevicesListEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.USBDataReceiveEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.USBDataSendEvent;

public abstract class AbstractUSBHIDService extends IntentService {
    private static final String TAG = AbstractUSBHIDService.class.getCanonicalName();
    /**
     * Built when the service is constructed, so it uses that thread's looper, which is the main
     * thread for a service. The receiver thread posts its results through it, and onDestroy drops
     * its pending runnables, including the delayed reconnect.
     */
    private final Handler uiHandler = new Handler();
    protected EventBus eventBus = EventBus.getDefault();
    /**
     * isUpdateMcu is set by command 42 and checked on detach to choose reconnecting over reporting
     * a detach. mReceiverTag pairs registerReceiver with unregisterReceiver.
     * isDeviceHasUsbPermisson mirrors the last permission outcome. sendedDataType comes from the
     * start intent's extra.
     */
    private boolean isUpdateMcu, mReceiverTag, isDeviceHasUsbPermisson, sendedDataType;
    /**
     * Volatile because the main thread writes it (detach, onDestroy, stopThis) while the receiver
     * thread reads it at the top of every loop pass.
     */
    private volatile boolean isStoppedUSBThreadDataReceiver;
    private UsbEndpoint endPointRead, endPointWrite;
    private UsbDeviceConnection connection;
    private USBThreadDataReceiver usbThreadDataReceiver;
    /**
     * packetSize is the read endpoint's max packet size and sets the size of every receive buffer.
     * strFileContentSize is the length of the last file read by fullyReadFileToBytes, and the
     * upload thread uses it.
     */
    private int packetSize, deviceTag = 0, strFileContentSize;
    private UsbInterface intf;
    /**
     * The default "bin" has three characters, so the upload in setDevice stays off until a path of
     * at least five characters has been saved through a tag 42 event.
     */
    private String filePathString = "bin";
    private UsbDevice device;
    private PendingIntent mPermissionIntent;
    private IntentFilter filter;
    private UsbManager mUsbManager;
    /**
     * Set by onChangeInterfaceEvent and cleared by the receiver thread once it has reopened the
     * device. isInterfaceOne true selects interface 0, false selects interface 1.
     */
    private boolean isChangeInterface = false, isInterfaceOne = false;
    private Context context;
    private byte[] filebyte;// 檔案全部的byte資料
    // set bin
    private byte[] cCmd3 = new byte[64];
    private byte[] cCmd4 = new byte[64];
    private byte[] cCmd5 = new byte[64];
    private byte[] cCmd6 = new byte[64];
    private byte[] cCmd7 = new byte[64];

    public AbstractUSBHIDService() {
        // The name is passed to IntentService, which uses it to name its worker thread.
        super("AbstractUSBHIDService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The flag keeps the receiver from being registered twice; onDestroy clears it when
        // unregistering.
        if (!mReceiverTag) {
            mReceiverTag = true;
            // UsbManager.requestPermission fires this PendingIntent with the custom action. Adding
            // the same action to the filter routes the grant or denial back to mUsbReceiver.
            mPermissionIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent("com.google.android.HID.action.USB_PERMISSION"), 0);
            filter = new IntentFilter("com.google.android.HID.action.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("ACTION_USB_SHOW_DEVICES_LIST");
            filter.addAction("ACTION_USB_DATA_TYPE");
            context.registerReceiver(mUsbReceiver, filter);
        }
        isDeviceHasUsbPermisson = false;
        // Registration makes the @Subscribe methods receive events; onDestroy unregisters.
        eventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super.onStartCommand is not called, so the intent is never queued to the IntentService
        // worker. The work is handed to onCommand on the calling thread instead.
        String action = intent.getAction();
        if ("ACTION_USB_DATA_TYPE".equals(action)) {
            sendedDataType = intent.getBooleanExtra("ACTION_USB_DATA_TYPE", false);
        }
        onCommand(intent, action, flags, startId);
        // An event with tag 95 is posted on every start command, after the subclass hook has run.
        eventBus.post(
                new USBDataReceiveEvent("service", 1, 95));
        return Service.START_REDELIVER_INTENT | Service.START_FLAG_REDELIVERY;// 當服務被系統停止後以相同的Intent傳遞給onStartCommand method
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tag 94 event is posted first, while this service is still registered on the bus.
        eventBus.post(
                new USBDataReceiveEvent("", 1, 94));
        if (mReceiverTag) {
            mReceiverTag = false;
            context.unregisterReceiver(mUsbReceiver);
        }
        // Dropping queued callbacks stops the 2000 ms reconnect runnable and pending receive
        // runnables from running after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        // The flag is raised before the connection closes so the receiver loop exits at its next
        // check. Its 100 ms read timeout keeps that check frequent.
        isStoppedUSBThreadDataReceiver = true;
        if (connection != null) {
            connection.close();
        }
        if (usbThreadDataReceiver != null) {
            usbThreadDataReceiver.stopThis();
            usbThreadDataReceiver.interrupt();
        }
        eventBus.unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUSBDataSendEvent(USBDataSendEvent event) {
        // A tag 42 event stores its value under the "filePathString" preference with a synchronous
        // commit. setDevice reads this key when a device with product id 4102 gets permission.
        if (event.getTag() == 42) {// 設定bin路徑
            filePathString = event.getValue();
            SharedPreferences preferences =
                    getSharedPreferences(context.getPackageName(),
                            Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("filePathString", filePathString);
            editor.commit();
        } else if (event.getTag() == 77) {// search sn
            // A tag 77 event reaches sendData twice: once here with the nonempty "searchSn" and
            // again below with the event's own data, which is skipped if empty.
            sendData("searchSn", event.getTag());
        }
        // Every event ends here, tag 42 included, so saving a path also writes the 42 packet and
        // sets isUpdateMcu.
        sendData(event.getData(), event.getTag());
    }

    /**
     * Default thread mode, so it runs on the posting thread. The event's device number is matched
     * against a vendor id, not a device id.
     */
    @Subscribe
    public void onSelectDeviceEvent(SelectDeviceEvent event) {
        connectDevice(event.getDevice());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareDevicesListEvent(PrepareDevicesListEvent event) {
        serachDevice();// search
    }

    /**
     * Only raises flags; the receiver thread does the switch on its next loop pass. Message 0
     * picks interface 0, any other value picks interface 1.
     */
    @Subscribe
    public void onChangeInterfaceEvent(ChangeInterfaceEvent event) {
        if (event.getMessage() == 0) {
            isInterfaceOne = true;
        } else {
            isInterfaceOne = false;
        }
        isChangeInterface = true;
    }

    /**
     * Looks only at the first device that getDeviceList's map yields. If its vendor id matches, it
     * stores the device and requests permission, and the answer arrives as the permission
     * broadcast handled by mUsbReceiver. If serachDevice has not run, mUsbManager is null and the
     * catch posts "fail connection" with -2.
     */
    private void connectDevice(int deviceId) {
        String strName = context.getPackageName();
        SharedPreferences preferences = getSharedPreferences(strName, Activity.MODE_PRIVATE);
        try {
            Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
            // 只檢查第一個裝置
            if (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();

                if (deviceId == usbDevice.getVendorId()) {
                    // 判断是否拥有该usb权限
                    boolean hasPermission = false;
                    if (getPackageManager().checkPermission(
                            "android.permission.USB_PERMISSION", "packageName") == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                    if (!hasPermission) {
                        device = usbDevice;
                        mUsbManager.requestPermission(device,
                                mPermissionIntent);
                    }
                }
            }
        } catch (Exception e) {
            eventBus.post(new LogMessageEvent("fail connection", -2));
        }
    }

    private void serachDevice() {
        // The only place mUsbManager is assigned; connectDevice, sendData and the receiver all
        // depend on it.
        mUsbManager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        List<CharSequence> deviceName = new LinkedList<CharSequence>();
        for (Map.Entry<String, UsbDevice> entry : mUsbManager.getDeviceList()
                .entrySet()) {
            UsbDevice device = entry.getValue();
            // The base hook returns null, so each entry is null unless a subclass overrides
            // onBuildingDevicesList.
            CharSequence buildingDevice = onBuildingDevicesList(device);
            deviceName.add(buildingDevice);
        }
        // The array size comes from a second getDeviceList call, so it matches the list only if no
        // device changed between the two calls.
        CharSequence[] list = new CharSequence[mUsbManager.getDeviceList()
                .size()];
        deviceName.toArray(list);
        eventBus.post(new ShowDevicesListEvent(list));
    }

    /**
     * Polls the read endpoint until isStoppedUSBThreadDataReceiver is raised. For each packet
     * read, it posts a runnable to uiHandler that calls onUSBDataReceive and reacts to the first
     * byte.
     */
    private class USBThreadDataReceiver extends Thread {
        @Override
        public void run() {
            try {
                // Checked once at thread start: with no connection or read endpoint, run returns
                // at once and nothing is polled.
                if (connection != null && endPointRead != null) {
                    while (true) {
                        if (isStoppedUSBThreadDataReceiver) {
                            return;
                        }
                        // Switching interfaces releases and closes the current connection, reopens
                        // the device and claims the chosen interface. It then keeps endpoint 1 as
                        // write only if it is OUT and endpoint 0 as read only if it is IN;
                        // otherwise the old endpoints stay in place.
                        if (isChangeInterface) {
                            connection.releaseInterface(intf);
                            connection.close();
                            isChangeInterface = false;
                            if (isInterfaceOne) {
                                connection = mUsbManager.openDevice(device);
                                intf = device.getInterface(0);
                                connection.claimInterface(intf, true);
                            } else {
                                connection = mUsbManager.openDevice(device);
                                intf = device.getInterface(1);
                                connection.claimInterface(intf, true);
                            }

                            try {
                                // get write endpoint
                                if (intf.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    endPointWrite = intf.getEndpoint(1);
                                }
                            } catch (Exception e) {
                                Log.e("endPointWrite", "Device have no endPointWrite", e);
                            }

                            try {
                                // get read endpoint
                                if (UsbConstants.USB_DIR_IN == intf.getEndpoint(0).getDirection()) {
                                    endPointRead = intf.getEndpoint(0);
                                    packetSize = endPointRead.getMaxPacketSize();
                                }
                            } catch (Exception e) {
                                Log.e("endPointWrite", "Device have no endPointRead", e);
                            }
                        }

                        // A new array on each pass is needed because the posted runnable reads it
                        // later. Reusing one buffer would let the next read overwrite data not yet
                        // handled.
                        final byte[] buff = new byte[packetSize];
                        // The 100 ms timeout makes the call return regularly so the stop and
                        // change flags are rechecked. A timeout or error returns a value of zero
                        // or less and posts nothing.
                        int status = connection.bulkTransfer(endPointRead, buff, packetSize, 100);
                        if (status > 0) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onUSBDataReceive(buff);
                                    // A first byte of 0xd2 posts "UPDATE OK" with tag 91, and 0xd3
                                    // posts "UPDATE GG" with tag 92.
                                    if (buff[0] == (byte) 0xd2) {
                                        eventBus.post(
                                                new USBDataReceiveEvent("UPDATE OK", 1,
                                                        91));
                                    }

                                    if (buff[0] == (byte) 0xd3) {
                                        eventBus.post(
                                                new USBDataReceiveEvent("UPDATE GG", 1,
                                                        92));
                                    }

                                    if (buff[0] == 0x72) {
                                        new Thread(new Runnable() {// 傳bin檔的阻塞傳輸不在主執行緒
                                            @Override
                                            public void run() {
                                                // Example: a 1040-byte file gives 1024 here, 1024 /
                                                // 512 = 2 with no remainder, plus 2, so 4 packets. A
                                                // 1041-byte file gives 1025 / 512 = 2, plus 1 for
                                                // the remainder, plus 2, so 5 packets.
                                                int realContectSize =
                                                        strFileContentSize - 16;
                                                // 檔案內容實際大小-0x10(16)之後要計算的部份
                                                int iPageSize = realContectSize / 512;
                                                // 取得傳送次數
                                                if (realContectSize % 512 != 0) {
                                                    iPageSize += 1;
                                                }
                                                iPageSize += 2; // 檔頭+檔尾
                                                cCmd3[0] = (byte) 0xc3;
                                                cCmd3[1] = 0x0e;
                                                System.arraycopy(filebyte, 0, cCmd3, 2, 4);// cCmd3的[2]~[5]是檔頭
                                                System.arraycopy(intToByteArray(iPageSize), 0,
                                                        cCmd3, 6,
                                                        4);// cCmd3的[6]~[9]是總封包數
                                                cCmd3[13] = 0x43;// C
                                                cCmd3[12] = 0x44;// D
                                                cCmd3[11] = 0x49;// I
                                                cCmd3[10] = 0x48;// H
                                                // The checksum is the unsigned sum of header bytes 0
                                                // to 13. Masking with 0xff stops bytes of 0x80 and
                                                // above from adding as negative values.
                                                int nValue = 0;
                                                for (int i = 0; i < 14; i++) {
                                                    nValue += cCmd3[i] & 0xff;// 做checksum的地方
                                                }
                                                // Like the packet count, the sum is stored
                                                // little-endian by intToByteArray.
                                                System.arraycopy(intToByteArray(nValue), 0, cCmd3,
                                                        14,
                                                        4);// cCmd3的[14]~[17]做檢查
                                                sendData("1", 90);

                                                // After the header, the file's first 12 bytes go out
                                                // as command 91.
                                                System.arraycopy(filebyte, 0, cCmd4, 0,
                                                        12);// 從0開始後12
                                                sendData("1", 91);

                                                int iConut = 0;
                                                int LastPercent = -1;
                                                int nowSize = 0;
                                                // The payload is every byte between the first 12 and
                                                // the last 4. For a 1040-byte file that is 1024
                                                // bytes, sent as 16 full 64-byte chunks starting at
                                                // 12, 76, … 972.
                                                int totSize = strFileContentSize
                                                        - 4
                                                        - 12;
                                                for (int i = 12; i
                                                        < strFileContentSize
                                                        - 4;
                                                     i += 64) {
                                                    int len = 64;
                                                    // The final chunk is shortened to what remains
                                                    // before the last 4 bytes. For 1041 bytes, i = 1036
                                                    // leaves 1, so a single byte is copied, though all
                                                    // 64 bytes of cCmd5 are written.
                                                    if (strFileContentSize - 4
                                                            - i < 64) {
                                                        len = strFileContentSize
                                                                - 4 - i;
                                                    }
                                                    System.arraycopy(filebyte, i, cCmd5, 0, len);
                                                    sendData("1", 92);
                                                    iConut++;
                                                    nowSize += len;
                                                    // Integer percent, posted with tag 93 only when it
                                                    // changes. With 1024 payload bytes, the first chunk
                                                    // gives 64 * 100 / 1024 = 6.
                                                    if (nowSize * 100 / totSize != LastPercent) {
                                                        LastPercent = nowSize * 100 / totSize;
                                                        eventBus.post(
                                                                new USBDataReceiveEvent("" + LastPercent,
                                                                        1, 93));
                                                        System.out.println(
                                                                "LastPercent - " + LastPercent);
                                                    }
                                                }

                                                // The file's last 4 bytes go out in cCmd6 as command
                                                // 93, which ends the transfer.
                                                byte[] baEndData =
                                                        {filebyte[filebyte.length - 4],
                                                                filebyte[filebyte.length - 3],
                                                                filebyte[filebyte.length - 2],
                                                                filebyte[filebyte.length - 1]};
                                                System.arraycopy(baEndData, 0, cCmd6, 0,
                                                        4);
                                                sendData("1", 93);
                                            }
                                        }).start();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception inside the loop ends the thread after logging; nothing restarts it
                // until setDevice runs again.
                Log.e(TAG, "Error in receive thread", e);
            }
        }

        public void stopThis() {
            // Only raises the shared flag; run sees it at the top of its next pass.
            isStoppedUSBThreadDataReceiver = true;
        }
    }

    // 依指令編號送出對應的封包
    private void sendData(String data, int nCmd) {
        // With no device, no permission or an empty string, nothing is sent. The data string
        // therefore gates every command, although only 42 and 71 (as hex) and 701 (as a name) use
        // its content. Each write goes to endPointWrite with a 250 ms timeout, and ret is the byte
        // count or negative. A command code not listed here sends nothing.
        if (device == null || !mUsbManager.hasPermission(device) || data.isEmpty()) {
            return;
        }
        int ret = 0;
        if (nCmd == 1000) {
            byte[] byString = {(byte) 0x22, (byte) 0x00, (byte) 0x00, (byte) 0x01};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
        } else if (nCmd == 1001) {
            byte[] byString = {(byte) 0x22, (byte) 0x00, (byte) 0x00, (byte) 0x00};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
        } else if (nCmd == 21) {
            byte[] byString =
                    {(byte) 0x21, (byte) 0x06, (byte) 0xfe, (byte) 0x02, (byte) 0x03, (byte) 0x21, (byte) 0x01, (byte) 0x00};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
            // The transfer result goes out as the event value under tag 21.
            eventBus.post(
                    new USBDataReceiveEvent("deviceStatus", ret, 21));
        } else if (nCmd == 27) {
            byte[] byString =
                    {(byte) 0x21, (byte) 0x06, (byte) 0xfe, (byte) 0x02, (byte) 0x03, (byte) 0x27, (byte) 0x01, (byte) 0x01};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
        } else if (nCmd == 42) {
            // Marks an update in progress so the next detach schedules a reconnect instead of
            // posting DeviceDetachedEvent.
            isUpdateMcu = true;
            byte[] byString =
                    {(byte) 0x21, (byte) 0x06, (byte) 0xfe, (byte) 0x02, (byte) 0x03, (byte) 0x42, (byte) 0x01, (byte) 0x00};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
            onUSBDataSended(ret, hexStr2Bytes(data));
        } else if (nCmd == 71) {// 告訴mcu開始傳bin檔
            // setDevice calls this with "a": it passes the empty-string check, and
            // hexStr2Bytes("a") returns an empty array because 1 / 2 = 0 pairs.
            eventBus.post(
                    new USBDataReceiveEvent("71", 1, 0));
            byte[] byString = {0x71, 0x0E, 0x10, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00,
                    0x48, 0x49,
                    0x44, 0x43, (byte) 0xA9,
                    (byte) 1, (byte) 0x00, (byte) 0x00};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
            onUSBDataSended(ret, hexStr2Bytes(data));
        } else if (nCmd == 90) {
            ret = connection.bulkTransfer(endPointWrite, cCmd3, cCmd3.length,
                    250);
        } else if (nCmd == 91) {
            ret = connection.bulkTransfer(endPointWrite, cCmd4, cCmd4.length,
                    250);

        } else if (nCmd == 92) {
            ret = connection.bulkTransfer(endPointWrite, cCmd5, cCmd5.length,
                    250);

        } else if (nCmd == 93) {
            ret = connection.bulkTransfer(endPointWrite, cCmd6, cCmd6.length,
                    250);

        } else if (nCmd == 70) {// 修改序號
            byte[] byString = {0x21, 0x06, (byte) 0xfe, 0x02, 0x03, 0x70, 0x01, 0x00};
            ret = connection.bulkTransfer(endPointWrite, byString,
                    byString.length, 250);
        } else if (nCmd == 701) {
            // An invalid name yields null, so nothing is written and ret stays 0.
            byte[] snPacket = setDeviceSNPacket(data);
            if (snPacket != null) {
                ret = connection.bulkTransfer(endPointWrite, snPacket, snPacket.length, 250);
            }
        } else if (nCmd == 77) {
            byte[] requestBytes = {-95, 1, 19, 3, 1, 0, 33, 0};
            byte[] snBytes = new byte[64];
            // A control read into snBytes of at most 33 bytes with a 1000 ms timeout. Each
            // received byte is only logged, not posted.
            int result = connection.controlTransfer(161, 1, (3 << 8) | 19, 1, snBytes, 33, 1000);
            for (int i = 0; i < result; i++) {
                Log.i("snaaaa", snBytes[i] + "---sn--");
            }
        }
    }

    private byte[] setDeviceSNPacket(String deviceName) {
        // Uses the platform default charset. The name must encode to 1 to 10 bytes or null is
        // returned.
        byte[] deviceNameByte = deviceName.getBytes();
        if (deviceNameByte.length > 10) {
            return null;
        }
        if (deviceNameByte.length == 0) {
            return null;
        }
        // Seven header bytes, then the name, with its byte count at index 6. Example: "AB" gives a
        // 9-byte packet with packet[6] = 2.
        byte[] packet = new byte[7 + deviceNameByte.length];
        packet[0] = 0x21;
        packet[1] = 0x0F;
        packet[2] = (byte) 0xFE;
        packet[3] = 0x02;
        packet[4] = 0x0C;
        packet[5] = 0x70;
        packet[6] = (byte) deviceNameByte.length;
        System.arraycopy(deviceNameByte, 0, packet, 7, deviceNameByte.length);
        return packet;
    }

    /**
     * Subclass hook, empty here, called from onStartCommand with the start intent and its action.
     */
    public void onCommand(Intent intent, String action, int flags, int startId) {
    }

    /**
     * Called on the uiHandler thread with each buffer the receiver thread read, before the
     * first-byte checks.
     */
    public void onUSBDataReceive(byte[] data) {
    }

    /**
     * Called after an attach broadcast once setDevice has stored a device.
     */
    public void onDeviceConnected(UsbDevice device) {
    }

    /**
     * Called with the device carried by the detach broadcast, because the device field is already
     * null by then.
     */
    public void onDeviceDisconnected(UsbDevice device) {
    }

    /**
     * Called in setDevice once permission is confirmed, before the device is opened.
     */
    public void onDeviceSelected(UsbDevice device) {
    }

    /**
     * Supplies one list entry per device in serachDevice; this default returns null.
     */
    public CharSequence onBuildingDevicesList(UsbDevice device) {
        return null;
    }

    public void onUSBDataSending(String data) {
    }

    /**
     * Receives the transfer result and the data string decoded as hex pairs, after commands 42 and
     * 71.
     */
    public void onUSBDataSended(int nWrite, byte[] data) {
    }

    public void onSendingError(Exception e) {
    }

    /**
     * Two lowercase hex digits per byte, padding single digits with 0. Example: {0x0A, (byte)
     * 0xFF} gives "0aff".
     */
    private String toHexadecimal(byte[] digest) {
        String hash = "";
        for (byte aux : digest) {
            int b = aux & 0xFF;
            if (Integer.toHexString(b).length() == 1) {
                hash += "0";
            }
            hash += Integer.toHexString(b);
        }
        return hash;
    }

    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. It fills the packet-count and
     * checksum fields of cCmd3.
     */
    public byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) (a & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)
        };
    }

    /**
     * Decodes consecutive character pairs, and an odd trailing character is dropped. Byte.decode
     * accepts only 00 to 7f, so a pair such as "80" throws NumberFormatException.
     */
    private byte[] hexStr2Bytes(String src) {
        int m = 0, n = 0;
        int l = src.length() / 2;
        System.out.println(l);
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = Byte.decode("0x" + src.substring(i * 2, m) + src.substring(m, n));
        }
        return ret;
    }

    /**
     * Pads to two lowercase digits: 0x05 gives "05". setDevice joins two of these to read the
     * file's length field.
     */
    public String bytesToHexString(byte src) {
        StringBuilder stringBuilder = new StringBuilder("");
        int v = src & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    public byte[] fullyReadFileToBytes(String filePathAndName) {
        File f = new File(filePathAndName);
        // strFileContentSize is set before reading, so a missing file leaves it at the length File
        // reports, and the method returns that many zero bytes.
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        byte tmpBuff[] = new byte[size];
        strFileContentSize = size;
        System.out.println("size -- " + size);
        try (FileInputStream fis = new FileInputStream(f)) {
            int read = fis.read(bytes, 0, size);
            // A short first read is followed by further reads into tmpBuff, each copied to the
            // position still missing, until the whole size is filled.
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (FileNotFoundException e) {
            // Open and read failures are posted with tag 90, the same tag setDevice uses for "Not
            // Bin File".
            eventBus.post(
                    new USBDataReceiveEvent(e.toString(), 1,
                            90));
            e.printStackTrace();
        } catch (IOException e) {
            eventBus.post(
                    new USBDataReceiveEvent(e.toString(), 1,
                            90));
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reads 64 squares, two per byte starting at bits[1]: even columns from the low nibble, odd
     * columns from the high nibble. So bits needs at least 33 bytes and each nibble must be below
     * 13. Runs of 's' become a digit count and ranks are joined with '/'; a rank of all 's' gives
     * "8".
     */
    public String getFen(byte[] bits) {
        char pieces[] = new char[]{'s', 'q', 'k', 'b', 'p', 'n', 'R', 'P', 'r', 'B', 'N', 'Q', 'K'};
        String fen = "";
        int cb = 0;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; j++) {
                char p;
                if (j % 2 == 0) {
                    int temp = (i * 8 + j) / 2 + 1;
                    int temp2 = bits[temp] & 0xF;
                    p = pieces[temp2];
                } else {
                    p = pieces[(bits[(i * 8 + j) / 2 + 1] >> 4) & 0xF];
                }
                if (p == 's')
                    cb++;
                else {
                    if (cb > 0)
                        fen += cb;
                    cb = 0;
                }
                if (p != 's')
                    fen += p;
            }
            if (cb > 0)
                fen += cb;
            cb = 0;
            if (i < 7)
                fen += "/";
        }
        return fen;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        private void setDevice(Intent intent) {
            // The device field is stored even when the checks below fail, so an attach broadcast
            // without the granted extra stores a device but opens no connection.
            device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if ((device != null)
                    && intent.getBooleanExtra(
                    UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && mUsbManager.hasPermission(device)) {
                onDeviceSelected(device);
                // Interface 0 is opened by default; the receiver thread can later switch to
                // interface 1. A null connection is reported but setup continues, and the thread
                // then exits at once.
                connection = mUsbManager.openDevice(device);
                intf = device.getInterface(0);
                boolean success = true;

                if (connection == null) {
                    eventBus.post(
                            new LogMessageEvent("fail connection", -2));
                } else {
                    connection.claimInterface(intf, true);
                }

                try {
                    // get write endpoint
                    if (intf.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
                        endPointWrite = intf.getEndpoint(1);
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointWrite", e);
                    eventBus.post(new USBDataReceiveEvent(
                            "Device have no endPointWrite :" + intf.getEndpointCount(),
                            1,
                            -1));
                }
                try {
                    // get read endpoint
                    if (UsbConstants.USB_DIR_IN == intf.getEndpoint(0).getDirection()) {
                        endPointRead = intf.getEndpoint(0);
                        packetSize = endPointRead.getMaxPacketSize();
                    }
                } catch (Exception e) {
                    Log.e("endPointWrite", "Device have no endPointRead", e);
                    eventBus.post(new USBDataReceiveEvent(
                            "Device have no endPointRead", 1,
                            -1));
                    success = false;
                }
                // The flag is cleared before the new thread starts; otherwise the loop would see
                // the stop left by an earlier detach and return.
                isStoppedUSBThreadDataReceiver = false;
                usbThreadDataReceiver = new USBThreadDataReceiver();
                usbThreadDataReceiver.start();
                eventBus.post(new DeviceAttachedEvent());
                if (success) {
                    eventBus.post(new LogMessageEvent("successful connection",
                            1));
                }
                if (device.getProductId() == 4102) {// 16進位1006=10進位4102
                    SharedPreferences preferences =
                            getSharedPreferences(context.getPackageName(),
                                    Activity.MODE_PRIVATE);
                    filePathString =
                            preferences.getString("filePathString",
                                    "bin");
                    if (filePathString.length() >= 5) {// 有路徑的話
                        eventBus.post(
                                new USBDataReceiveEvent(
                                        "1006", 1,
                                        0));
                        filebyte = fullyReadFileToBytes(filePathString);
                        // A missing or empty file gives fewer than 2 bytes, and setup ends here
                        // after the attach events.
                        if (filebyte.length < 2) {// 檔案讀不到
                            return;
                        }
                        String one = bytesToHexString(filebyte[1]);
                        String two = bytesToHexString(filebyte[0]);
                        // The first two bytes form a little-endian 16-bit length. For a 1040-byte
                        // file, byte 0 is 0x10 and byte 1 is 0x04, so "04" + "10" parses to 1040
                        // and matches. Files over 65535 bytes can never match.
                        int oneTwo = Integer.parseInt(one + two, 16);
                        System.out.println(bytesToHexString(filebyte[0]) + " " +
                                bytesToHexString(filebyte[1]) + " " + oneTwo + " ");

                        if (oneTwo != strFileContentSize) {
                            eventBus.post(
                                    new USBDataReceiveEvent("Not Bin File", 1,
                                            90));
                        } else {
                            // Starts the handshake: the device's 0x72 reply later triggers the
                            // upload thread.
                            sendData("a", 71);
                        }
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.google.android.HID.action.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A grant with a device sets the permission flag, posts tag 96 with value 1
                    // and opens the device. A denial posts tag 96 with value 0.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            isDeviceHasUsbPermisson = true;
                            eventBus.post(
                                    new USBDataReceiveEvent("service", 1,
                                            96));
                            setDevice(intent);
                        }
                    } else {
                        isDeviceHasUsbPermisson = false;
                        eventBus.post(
                                new USBDataReceiveEvent("service", 0,
                                        96));
                    }
                }
            }
            // setDevice assigns the device field from the intent, so onDeviceConnected runs
            // whenever the broadcast carried a device.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                setDevice(intent);
                if (device != null) {
                    onDeviceConnected(device);
                }
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Posted on every detach, even when no device is held.
                eventBus.post(
                        new USBDataReceiveEvent("service", 0, 96));
                if (device != null) {
                    // The stop flag is raised before the connection is closed and nulled, so the
                    // receiver loop exits instead of reading from a closed connection.
                    isStoppedUSBThreadDataReceiver = true;
                    if (connection != null) {
                        connection.releaseInterface(intf);
                        connection.close();
                        connection = null;
                        isDeviceHasUsbPermisson = false;
                    }
                    device = null;
                    if (usbThreadDataReceiver != null) {
                        usbThreadDataReceiver.stopThis();
                        usbThreadDataReceiver.interrupt();
                    }
                    // 假如是在升級的話
                    if (isUpdateMcu) {
                        isUpdateMcu = false;
                        // After 2000 ms the first listed device gets a permission request if it
                        // lacks one. The grant broadcast then reruns setDevice, which may start
                        // the file check again for product 4102.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
                                if (deviceIterator.hasNext()) {
                                    device = deviceIterator.next();
                                    if (!mUsbManager.hasPermission(device)) {
                                        mUsbManager.requestPermission(device,
                                                mPermissionIntent);
                                    }
                                }
                            }
                        }, 2000);
                    } else {
                        eventBus.post(new DeviceDetachedEvent());
                        onDeviceDisconnected((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    }
                }
            }
        }
    };
}
