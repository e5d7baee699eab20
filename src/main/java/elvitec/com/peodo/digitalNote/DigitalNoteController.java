/*
 * Drives a Bluetooth LE note device: it binds a BluetoothLeService, writes command packets to it,
 * and turns the device's notifications into calls on a DigitalNoteControllerCallBack. Most public
 * methods only append an action key to a queue. _runSchedule sends the packet for the head action,
 * and parsingCommand removes that action and starts the next one when the matching reply arrives,
 * using the status string to know which reply it is waiting for. A background thread, started on
 * connect, drops any head action that stays unanswered across one 80 ms round. Pen points,
 * uploaded file bytes (checked by CRC32, then decompressed), firmware chunks and chess board
 * strings reach the callback through the service callback object or a broadcast receiver, mostly
 * via a Handler.
 */
package elvitec.com.peodo.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

import elvitec.com.peodo.ULog;
import elvitec.com.peodo.compress.Decopression;
import elvitec.com.peodo.compress.DigitalNoteInfo;
import elvitec.com.peodo.model.DeviceInformation;
import elvitec.com.peodo.model.DigitalNotePoint;

/**
 * Implements Runnable so the controller itself is the body of the watchdog thread. getInstance
 * shares one controller, but the public constructor can create others, and each has its own queue,
 * Handler and thread.
 */
public class DigitalNoteController extends DigitalNoteConnectorInfo implements Runnable {
    private static DigitalNoteController instance = null;
    private Context context;
    private String ADDRESS;
    private DigitalNoteControllerCallBack callback;
    private BluetoothLeService bleService;
    private DeviceInformation deviceInfo;
    private String mode = "NO DEFINE MODE";
    /**
     * Names the reply parsingCommand is waiting for. Senders set it before or after writing their
     * packet, the acknowledgement branch compares it with equals to choose what to do, and most
     * branches then put it back to PENDING.
     */
    private String status = "PENDING";
    private int transferCount = 0;
    private long startTransferTime = 0;
    private String transferFileName;
    private String uploadSaveFilePath;
    private Timer onUploadTimer;
    /**
     * Static, so it counts real-time points across every instance: it rises by 1, 2 or 3 for each
     * accepted packet.
     */
    private static int parsedFrameCount = 0;
    /**
     * Runs run(). It is created unstarted here, and each connect replaces it with a fresh Thread
     * once the old one has ended, because a Thread object can be started only once.
     */
    private Thread scheduleThread = null;
    private Intent gattServiceIntent = null;
    private Intent mServiceConnectionIntent = null;

    /**
     * Collects every uploaded file packet in arrival order. The CRC branch of parsingCommand
     * checksums and decompresses its contents and then resets it. Stopping a transfer also resets
     * it, so a partial file is never checked.
     */
    private ByteArrayOutputStream crcbyteStream = new ByteArrayOutputStream();
    /**
     * Replaced at each transfer-start flag, so one checksum covers exactly one file's bytes.
     */
    private CRC32 crc;
    private onUploadStatus uploadStatus;

    private long startTime = 0;
    private long endTime = 0;
    /**
     * File size in bytes from the size/date reply. While it is 0, progress reports -1 and the
     * final 100% notice is skipped.
     */
    private int totalSizeOfUploadFile = 0;
    /**
     * Hex text of the packets received since the last progress tick. Only its length is used, two
     * characters per byte, and the timer task empties it every second.
     */
    public static String speedOfUploadFileStr = "";
    /**
     * Arms progress reporting for the next transfer. The companion flag below makes the first data
     * packet start the one-second timer and then clears itself.
     */
    private boolean isOnUploadStatus = false;
    private boolean isOnuploadStatusStartSchedule = false;

    /**
     * Decides how a firmware-version reply is reported, because the BLE and MCU queries share one
     * reply tag: true after queryMCUVerision, false after queryBleVerision.
     */
    private boolean isUpdateMCU = false;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Keeps the watchdog loop in run() going. It is set on GATT connect and cleared on disconnect
     * and on the SoC-mode acknowledgement.
     */
    private boolean isConnect = false;

    /**
     * Creates the shared controller lazily under the class lock, so concurrent first calls get the
     * same object. The Handler field is built during construction with the no-argument
     * constructor, so the first caller's thread must have a Looper.
     */
    public static synchronized DigitalNoteController getInstance() {
        if (instance == null) {
            instance = new DigitalNoteController();
        }
        return instance;
    }


    public DigitalNoteController() {
        scheduleThread = new Thread(this);
    }

    /**
     * Must run before any command. It records the address and callback, then starts and binds the
     * service. bleService stays null until onServiceConnected, which also connects to MacAddress.
     * Commands queued before then fail inside _runSchedule's catch and stay in the queue.
     */
    public void prepareDigitalNoteControllerServices(Context context, DigitalNoteControllerCallBack callBack, String MacAddress) {
        ADDRESS = MacAddress;
        this.context = context;
        this.callback = callBack;
        gattServiceIntent = new Intent(context, BluetoothLeService.class);
        context.startService(gattServiceIntent);
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * From API 33 the receiver is registered as not exported, so other apps cannot deliver these
     * actions to it. Older versions use the two-argument form.
     */
    private void registerReceiver() {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }


    /**
     * Acts only when given the very Context object passed to prepareDigitalNoteControllerServices.
     * It stops and unbinds the service and empties the command queue.
     */
    public synchronized void unregisterReceiver(Context context) {
        if (context != null && this.context != null && context == this.context) {
            if (gattServiceIntent != null) this.context.stopService(gattServiceIntent);
            if (mServiceConnection != null) this.context.unbindService(mServiceConnection);
            schedule.clear();
        }
    }

    /**
     * Reads from the bound service, so it throws a NullPointerException before onServiceConnected
     * or after onServiceDisconnected.
     */
    public String getDeviceMacAddress() {
        return bleService.getMACADDRESS();
    }

    Boolean isDeviceStatus = false;

    public Boolean getDeviceConnectStatus() {
        return isDeviceStatus;
    }

    /**
     * Public command methods from here on only queue a key. The matching underscore method writes
     * the packet when that key reaches the head of the queue.
     */
    public void setEnableUsb() {
        setSchedule(SET_ENABLE_USB);
    }

    /**
     * Writes and returns without waiting. The queue moves on only when parsingCommand handles a
     * reply that removes the head, or when the watchdog drops it.
     */
    private void _setEnableUsb() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, enableUsbFunction());
    }

    public void queryUsb() {
        setSchedule(QUERY_USB);
    }

    private void _queryUsb() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryUsbFunction());
    }

    public void setUploadMode() {
        setSchedule(SET_UP_MODE);
    }

    /**
     * Enables upload-file notifications, then waits 300 ms while still holding the controller
     * lock, because it runs inside synchronized _runSchedule. It sets ASK_UPLOAD before the switch
     * packet so the acknowledgement matches. A success ack reports isUploadModel and advances the
     * queue; a failure ack only advances it.
     */
    private void _setUploadMode() {
        bleService.enableDiscoveryUploadFileServiceNotify();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        status = "ASK_UPLOAD";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToUpload());
    }

    public void getUploadFileTime() {
        setSchedule(UPLOAD_FILE_TIME);
    }

    /**
     * The reply lands in the size/date branch of parsingCommand. That branch reports size and date
     * but leaves this action at the head for the watchdog.
     */
    private void _getUploadFileTime() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, actionRequestSizeAndDataTimeOfTransferedFile());

    }

    public void setRealTimeMode() {
        setSchedule(SET_RT_MODE);
    }

    /**
     * Follows the same pattern as _setUploadMode. On a failure ack, parsingCommand queues another
     * SET_RT_MODE behind this one, so the switch is tried again after the watchdog drops the
     * failed head.
     */
    private void _setRealTimeMode() {
        bleService.enableRealTimeNotify();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        status = "ASK_REAL_TIME";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, switchModeToRealTime());
    }

    private void _initBle() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, null);
    }

    /**
     * The flag is read when the reply arrives, not when it is sent. A BLE version query should
     * therefore be answered before an MCU query is queued, and the other way round.
     */
    public void queryBleVerision() {
        isUpdateMCU = false;
        setSchedule(QUERY_SOC_FW);
    }

    private void _queryBleSocVerision() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryBLEFWVersion());
    }

    public void startMusic() {
        setSchedule(START_MUSIC);
    }

    private void _startMusic() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, startMusicPackage());
    }

    public void stopMusic() {
        setSchedule(STOP_MUSIC);
    }

    private void _stopMusic() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, stopMusicPackage());
    }

    public void ledOpen() {
        setSchedule(LED_OPEN);
    }

    private void _ledOpen() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, ledOnPackage());
    }

    private byte[] ledPosition;

    /**
     * Only the reference is kept until LED_OPEN_POSITION runs, so changing the array in the
     * meantime changes what is sent.
     */
    public void ledOpenPosition(byte[] position) {
        this.ledPosition = position;
        setSchedule(LED_OPEN_POSITION);
    }

    private void _ledOpenPosition() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, ledOnPosition(ledPosition));
    }

    public void ledOFF() {
        setSchedule(LED_OFF);
    }

    private void _ledOFF() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, ledOffPackage());
    }

    public void queryMCUVerision() {
        isUpdateMCU = true;
        setSchedule(QUERY_MCU_FW);
    }

    private void _queryMCUVerision() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryMCUFWVersion());
    }

    public void getDigitalNoteName() {
        setSchedule(GET_DEVICE_NAME);
    }

    private void _getDeviceName() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                getDeviceNameCommand());
    }

    /**
     * Shared text field. It holds the name to send for SET_DEVICE_NAME, and both device-name and
     * serial-number replies overwrite it. The handler reads it when it delivers
     * ACTION_GET_DEVICE_NAME, not when the reply arrived.
     */
    private String deviceName = "";

    public String getNoteName() {
        return bleService.getDviceName();
    }

    public void setDigitalNoteName(String DeviceName) {
        deviceName = DeviceName;
        setSchedule(SET_DEVICE_NAME);
    }

    public void setA5DigitalNoteName(String DeviceName) {
        deviceName = DeviceName;
        setSchedule(SET_DEVICE_NAME);
    }

    private ArrayList<byte[]> deviceNameByte = null;
    private boolean isDeviceName = false;

    /**
     * Writes each packet from setDeviceNamePacket with 10 ms gaps. An empty packet list reports
     * false at once and leaves SET_DEVICE_NAME at the head for the watchdog. A success ack reports
     * true and advances the queue. A failure ack reports false and reruns the same head action, so
     * retries last until the watchdog drops it.
     */
    private void _setDeviceName() {
        status = "BLE_MODE_SET_NAME";
        ArrayList<byte[]> deviceNameAy = setDeviceNamePacket(deviceName);
        if (deviceNameAy.size() != 0) {
            for (byte[] devicename : deviceNameAy) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, devicename);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 1, 0).sendToTarget();
        }
    }

    public void crcCheckSuccessDeleteFile() {
        setSchedule(CRC_SUCCESS);
    }

    /**
     * Removes itself and starts the next action straight after writing; it does not wait for any
     * reply.
     */
    private void _crcCheckSuccessDeleteFile() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                transferFileComplete());
        removeSchedule();
        _runSchedule();
    }

    public void crcCheckFail() {
        setSchedule(CRC_FAIL);
    }

    private void _crcCheckFail() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                transferFileFail());
        removeSchedule();
        _runSchedule();

    }

    /**
     * This action and the one below write nothing and get no device reply. They leave the queue
     * only when the watchdog drops them, so later commands wait one or two 80 ms rounds.
     */
    public void setUploadFileStatus() {
        setSchedule(SET_ON_UPLOAD_MODEL_STATUS);
    }

    public void removeUploadFileStatus() {
        setSchedule(REOMVE_ON_UPLOAD_MODEL_STATUS);
    }

    /**
     * Arms reporting: the next transfer-start flag creates a Timer, and the first data packet
     * after that schedules uploadStatus every second.
     */
    private void _setUploadFileStatus() {
        isOnUploadStatus = true;
        isOnuploadStatusStartSchedule = true;
    }

    /**
     * Disarms reporting and stops any running timer. A transfer-end flag clears the same two flags
     * by itself.
     */
    private void _removeUploadFileStatus() {
        isOnUploadStatus = false;
        isOnuploadStatusStartSchedule = false;
        if (onUploadTimer != null) {
            onUploadTimer.cancel();
            onUploadTimer.purge();
        }
    }

    /**
     * -1 means no time has been chosen yet. It is not reset after use, so a later SET_DATE without
     * a new value resends the last one.
     */
    private int mSeconds = -1;

    /**
     * Negative seconds are refused at once with a failure report (arg1 1, delivered as false) and
     * nothing is queued. Status is set here, when the action is queued rather than when it is
     * sent, so it replaces the status of any command still waiting for its reply.
     */
    public void setDigitalNoteTime(int seconds) {
        if (seconds >= 0) {
            status = "BLE_MODE_SET_TIME";
            mSeconds = seconds;
            setSchedule(SET_DATE);
        } else {
            mHandler.obtainMessage(SET_DEVICE_TIME, 1, 0).sendToTarget();
        }
    }


    private void _setDeviceDate(int seconds) {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, syncDateTime(seconds));
    }

    public void getDigitalNoteDate() {
        setSchedule(GET_DATE);
    }

    private void _getDeviceDate() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, queryDeviceTime());
    }

    public void queryFileCount() {
        setSchedule(QUERY_FILE_COUNT);
    }

    /**
     * The reply is a two-byte big-endian count. It is handled by the file-count branch, which
     * advances the queue.
     */
    private void _queryFileCount() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                requestDiscoveryFilecount());
    }

    /**
     * Bypasses the queue and writes at once on the caller's thread, so it can interleave with a
     * queued command that is still in flight.
     */
    public void askOldestFileTransfer() {
        _askOldestFileTransfer();
    }

    /**
     * Sends the oldest-file request, waits 200 ms, then sends appReady and the request again.
     * Status becomes ASK_OLDELST only after these writes, and a failure ack for that status
     * reports onFileCountNotify(-1). The watchdog never drops an ASK_OLDEST_FILE head on time.
     */
    private void _askOldestFileTransfer() {
        isStopTransfer = false;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                actionDataTranfer());
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                actionDataTranfer());
        status = "ASK_OLDELST";
    }

    public void askNewestFileTransfer() {
        _askNewestFileTransfer();
    }

    /**
     * Sends appReady first, pauses 500 ms, then sends the newest-file request. ASK_NEWELST makes a
     * failure ack report -1 files. The watchdog also exempts ASK_NEWEST_FILE heads.
     */
    private void _askNewestFileTransfer() {
        isStopTransfer = false;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                actionNewestDataTranfer());
        status = "ASK_NEWELST";
    }

    public void getNewestTransferFileTotalSize() {
        setSchedule(GET_NEWEST_FILE_TOTAL_SIZE);
    }

    /**
     * Writes the same request as _askNewestFileTransfer but without appReady, then advances at
     * once. The size/date reply is handled whenever it arrives.
     */
    private void _getNewestTransferFileTotalSize() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                actionNewestDataTranfer());
        removeSchedule();
        _runSchedule();

    }

    public void getOldestTransferFileTotalSize() {
        setSchedule(GET_OLDEST_FILE_TOTAL_SIZE);
    }

    private void _getOldestTransferFileTotalSize() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                actionDataTranfer());
        removeSchedule();
        _runSchedule();

    }

    private boolean isStopTransfer = false;

    /**
     * Synchronized like parsingCommand, so a CRC check cannot interleave with this reset. The
     * partial file is discarded before the stop packet goes out, and the queue advances without
     * waiting for a reply.
     */
    public synchronized void stopDigitalNoteTransferFile() {
        isStopTransfer = true;
        // The stopped file's upload timer and partial data end here
        if (onUploadTimer != null) {
            onUploadTimer.cancel();
            onUploadTimer.purge();
        }
        crcbyteStream.reset();
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                stopTransferFile());
        removeSchedule();
        _runSchedule();
    }

    private String setFileEncryptionKey = "";

    public void setFileEncryptionWithKey(String key) {
        setFileEncryptionKey = key;
        setSchedule(SET_FILE_ENCRYPTION);
    }

    /**
     * Writes each packet from setFileEncryptionPacket 10 ms apart. An empty list reports
     * SET_FILE_ENCRYPTION_FAIL (arg1 1, delivered as false) and leaves the action at the head. The
     * set-key response branch reports byte 2 = 1 as success and byte 2 = 0 as failure, and
     * advances the queue.
     */
    private void _setFileEncryptionWithKey() {
        ArrayList<byte[]> theKey = setFileEncryptionPacket(setFileEncryptionKey);
        if (theKey.size() != 0) {
            for (byte[] setKey : theKey) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, setKey);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
        }

    }

    private String removeFileEncryptionKey = "";

    public void removeFileEncryptionWithKey(String key) {
        removeFileEncryptionKey = key;
        setSchedule(REMOVE_FILE_ENCRYPTION);
    }

    /**
     * Uses the same packet loop and the same empty-list failure report as setting a key. Only the
     * packet builder differs.
     */
    private void _removeFileEncryptionWithKey() {
        ArrayList<byte[]> theKey = removeFileEncryptionPacket(removeFileEncryptionKey);
        if (theKey.size() != 0) {
            for (byte[] key : theKey) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, key);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
        }

    }

    public void queryFileEncryptionStatus() {
        setSchedule(QUERY_FILE_ENCRYPTION_STATUS);
    }

    private void _queryFileEncryptionStatus() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                requestDiscoveryFileEncryptionStatus());
    }

    private String verifyFileEncryptionKey = "";

    public void verifyFileEncryptionByKey(String key) {
        verifyFileEncryptionKey = key;
        setSchedule(VERIFY_FILE_ENCRYPTION);
    }

    /**
     * The verify response branch reuses the set-key success and failure message codes, so the app
     * sees onFileEncryptionNotify for verification too.
     */
    private void _verifyFileEncryptionByKey() {
        ArrayList<byte[]> theKey = verifyFileEncryptionPacket(verifyFileEncryptionKey);
        if (theKey.size() != 0) {
            for (byte[] key : theKey) {
                bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, key);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
        }

    }

    public void querySNnumber() {
        setSchedule(QUERY_SN_NUMBER);
    }

    private void _querySNnumber() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                querySNnumberPacket());
    }

    public void readPageCode() {
        setSchedule(QUERY_PAGE_CODE);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The action is queued only after delayMillis.
     */
    public void readPageCodeAfterDelay(final int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSchedule(QUERY_PAGE_CODE);
            }
        }, delayMillis);
    }

    /**
     * The page-code reply branch reports the number but does not advance the queue; the watchdog
     * removes the head later.
     */
    private void _readPageCode() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                queryPageCodePacket());
    }

    /**
     * Lists every action the receiver's switch handles. CONNECTING, BATTERY_UPDATE and
     * SERVICES_READY are also registered but fall into the switch's default case.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.pendo.btLE.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.pendo.btLE.DEVICE_INFORMATION");

        intentFilter.addAction("com.pendo.btLE.BATTERY_UPDATE");
        intentFilter.addAction("com.pendo.btLE.COMMAND_NOTIFY");
        intentFilter.addAction("com.pendo.btLE.NOTIFY_REAL_TIME");
        intentFilter.addAction("com.pendo.btLE.NOTIFY_UPLOAD");
        intentFilter.addAction("com.pendo.btLE.NOTIFY_REAL_TIME_STOP");
        intentFilter.addAction("com.pendo.btLE.NOTIFY_UPLOAD_STOP");
        intentFilter.addAction("com.pendo.btLE.NOTIFY_DATA_UPLOAD");

        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_SERVICES_READY");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_SEND_COMPLETE");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_SEND_SIZE");
        intentFilter.addAction("com.pendo.btLE.ACTION_GATT_SEND_FAIL");

        return intentFilter;
    }

    private int upLoadTransferCount = 0;
    /**
     * Packet that parsingRealData reads. parsingBleData sets it just before the offsets are read.
     */
    private byte[] mbyte;
    /**
     * Points collected since the last getNewestPointArray call. Both the service callback and the
     * receiver add to it.
     */
    private ArrayList<DigitalNotePoint> discoverPoint = new ArrayList<>();

    /**
     * A real-time packet is a tag byte, a length code meaning 1, 2 or 3 points, then 6 bytes per
     * point, so the points start at offsets 2, 8 and 14. A two-point packet therefore needs at
     * least 14 bytes. Any other tag or length code is ignored. The list argument replaces the
     * field, and both callers pass the field itself.
     */
    public void parsingBleData(byte[] byteArrayExtra, ArrayList<DigitalNotePoint> discoverPoint) {
        mbyte = byteArrayExtra;
        this.discoverPoint = discoverPoint;

        if (mbyte[0] == REAL_TIME_PACKET_TAG) {
            if (REAL_TIME_PACKET_LEN1P == mbyte[1]) {
                parsedFrameCount++;
                parsingRealData(2);
            } else if (REAL_TIME_PACKET_LEN2P == mbyte[1]) {
                parsedFrameCount += 2;
                parsingRealData(2);
                parsingRealData(8);
            } else if (REAL_TIME_PACKET_LEN3P == mbyte[1]) {
                parsedFrameCount += 3;
                parsingRealData(2);
                parsingRealData(8);
                parsingRealData(14);
            }
        }
    }

    /**
     * Reads three unsigned 16-bit values at offset, offset+2 and offset+4; offset 8, for example,
     * covers bytes 8 to 13. The point is stored, and getRealTimeXYP is also called directly on the
     * current thread rather than through the Handler.
     */
    private void parsingRealData(int offset) {
        discoverPoint.add(new DigitalNotePoint(new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 0),
                new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 2),
                new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 4)));

        callback.getRealTimeXYP(new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 0),
                new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 2),
                new IntegerCompute(mbyte).getIntValue(IntegerCompute.FORMAT_UINT16, offset + 4));
    }

    /**
     * Two lowercase hex digits per byte, zero padded: {0x0A, (byte) 0xFF} gives "0aff". The CRC
     * comparison depends on this lowercase form matching intToHexString.
     */
    private String toHexadecimal(byte[] digest) {
        String hash = "";
        for (byte aux : digest) {
            int b = aux & 0xff;

            if (Integer.toHexString(b).length() == 1) hash += "0";
            hash += Integer.toHexString(b);
        }
        return hash;
    }

    /**
     * Returns a shallow copy and empties the shared list, so each point is handed to the caller
     * only once.
     */
    public ArrayList<DigitalNotePoint> getNewestPointArray() {
        ArrayList<DigitalNotePoint> userPoint = (ArrayList<DigitalNotePoint>) discoverPoint.clone();
        discoverPoint.clear();
        return userPoint;
    }

    public void getBatteryStatus() {
        setSchedule(GET_BATTERY_STATE);
    }

    private void _getBatteryStatus() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, getBatteryState());
    }

    public void resetHardware() {
        setSchedule(RESET_HARDWARE);
    }

    private void _resetHardware() {
        status = "BLE_MODE_RESET_HARDWARE";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetHardwarePacket());
    }

    public void resetFactory() {
        setSchedule(RESET_FACTORY);
    }

    private void _resetFactory() {
        status = "BLE_MODE_RESET_FACTORY";
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, resetFactoryPacket());
    }


    /**
     * Goes straight to the service without queueing.
     */
    public void digitalNoteDisconnect() {
        bleService.disconnect();
    }

    /**
     * Pads with leading zeros to len*2 digits, so (0x1A, 4) gives "0000001a". A negative int
     * prints as Integer.toHexString's eight-digit unsigned form. That lets a CRC above 0x7FFFFFFF,
     * cast to int, still print all its digits. A string longer than len*2 is not truncated.
     */
    private static String intToHexString(int value, int len) {
        String hexString = Integer.toHexString(value);
        int padding = len * 2 - hexString.length();
        if (padding > 0) {
            for (int i = 0; i < padding; i++) {
                hexString = "0" + hexString;
            }
        }
        return hexString;
    }

    /**
     * Reads the four bytes that end at startPos+length as a little-endian value and returns eight
     * hex digits, most significant first. Bytes 78 56 34 12 at startPos give "12345678". Every
     * call here passes length 4; any other length would take the last four bytes of the range.
     */
    private String getInteger(byte[] b, int startPos, int length) {
        String str = toHexadecimal(b);
        String hexStr = str.substring(2 * startPos + 2 * length - 2, 2 * startPos + 2 * length) + str.substring(2 * startPos + 2 * length - 4, 2 * startPos + 2 * length - 2)
                + str.substring(2 * startPos + 2 * length - 6, 2 * startPos + 2 * length - 4) + str.substring(2 * startPos + 2 * length - 8, 2 * startPos + 2 * length - 6);
        return hexStr + "";
    }

    /**
     * digest[1] gives the number of payload bytes. They are read from index 2 as a little-endian
     * integer and returned in decimal: length 2 with bytes 01 02 gives 0x0201 = "513". Negative
     * bytes are lifted by 256, and with more than four bytes the earliest ones are shifted out of
     * the int.
     */
    private String toHexButton(byte[] digest) {
        int buttonType = 0;
        for (int i = digest[1] - 1; i >= 0; i--) {
            int j = digest[i + 2];
            if (j < 0) {
                j = j + 256;
            }
            buttonType = (buttonType << 8) + j;
        }
        return buttonType + "";
    }

    private long transferSize = 0;
    private byte[] transferData;
    /**
     * Chunking modes for _parsingData: indexed 18-byte payloads, or plain 20-byte slices.
     */
    private final String TYPE_DUMMY = "DUMMY_DATA";
    private final String TYPE_FWBIN = "FW_DATA";
    /**
     * Chunks prepared by transferDummyData. They are written in one call to the upload
     * characteristic once the device accepts the update command.
     */
    private ArrayList<byte[]> fileUploadData;
    /**
     * Little-endian CRC32 of the file last read by readFile. It is sent in the packet that follows
     * a completed chunk upload.
     */
    private byte[] CRCCheck = null;

    /**
     * Every command-channel reply passes through here, whether from the service callback or the
     * COMMAND_NOTIFY broadcast. Byte 0 is the tag, byte 1 the length, and most branches need both
     * to match. Branches that answer a queued action call removeSchedule then _runSchedule.
     * Others, such as size/date, serial number, USB and page code, leave the head for the
     * watchdog.
     */
    private synchronized void parsingCommand(byte[] data) {
        // Button Event
        if (data[0] == BUTTPN_CALLBACK_TYPE_1 || data[0] == BUTTPN_CALLBACK_TYPE_2 || data[0] == BUTTPN_CALLBACK_TYPE_3) {
            // This check is a separate if, so a button packet is also tested against the branch
            // chain below.
            callback.getButtonCallback(toHexButton(data));
        }
        // Command acknowledgement, data[2] == 0 means success
        if (data[0] == CONTROL_PACKET_FLOW_TAG && data[1] == CONTROL_PACKET_FLOW_LEN) {
            if (data[2] == 0) {
                if (status.equals("ASK_REAL_TIME")) {
                    mode = "REAL TIME MODE";
                    status = "PENDING";
                    mHandler.sendEmptyMessage(SET_REAL_TIME_MODEL);
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("ASK_UPLOAD")) {
                    mode = "UPLOAD MODE";
                    status = "PENDING";
                    mHandler.sendEmptyMessage(SET_UPLOAD_MODEL);
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("ASK_STOP_TRANSFER_FILE")) {
                    if (onUploadTimer != null) {
                        onUploadTimer.cancel();
                        onUploadTimer.purge();
                    }
                    mode = "UPLOAD MODE";
                    status = "PENDING";
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("BLE_MODE_SENDING_DATA")) {
                    bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null,
                            firmwareFileStart());
                    status = "BLE_MODE_TRANSFER_DUMMY_DATA";
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    bleService.writeCharacteristic(SERVICE_UPLOAD, CHARACTERISTIC_UPLOAD_WRITE, fileUploadData);

                } else if (status.equals("BLE_MODE_SET_TIME")) {
                    status = "PENDING";
                    mHandler.obtainMessage(SET_DEVICE_TIME, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_USER_INFO_RESULT, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_FACTORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_FACTORY_RESULT, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_HARDWARE_RESULT, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_SET_NAME")) {
                    status = "PENDING";
                    mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 0, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 0, 0).sendToTarget();
                    isConnect = false;
                    scheduleThread.interrupt();
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("BLE_MODE_ASK_CONNECTION_CONFIRM")) {
                    status = "PENDING";
                    bleService.queryDeviceInfo();
                    new Thread(new Runnable() {
                        public void run() {
                            mHandler.sendEmptyMessage(CONNECTION_CONFIRM_COMPLETE);
                        }
                    }).start();
                }
            } else {
                // A non-zero byte 2 is a refusal. What happens next depends on the status that was
                // waiting.
                if (status.equals("ASK_REAL_TIME")) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    // Queues another SET_RT_MODE behind the head that is still present. Status
                    // stays ASK_REAL_TIME, so the retry is sent once the watchdog drops the failed
                    // head.
                    setRealTimeMode();
                } else if (status.equals("ASK_UPLOAD")) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("BLE_MODE_SENDING_DATA")) {
                    status = "PENDING";
                    mHandler.sendEmptyMessage(ASK_OTA_MODE_FAIL);
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("BLE_MODE_SET_TIME")) {
                    mHandler.obtainMessage(SET_DEVICE_TIME, 1, 0).sendToTarget();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    _runSchedule();
                } else if (status.equals("ASK_OLDELST")) {
                    mHandler.sendEmptyMessage(NO_FILE_TO_TRANSFER);
                    status = "PENDING";
                    removeSchedule();
                    _runSchedule();
                } else if (status.equals("ASK_NEWELST")) {
                    mHandler.sendEmptyMessage(NO_FILE_TO_TRANSFER);
                    status = "PENDING";
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_USER_INFORMATION")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_USER_INFO_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_FACTORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_FACTORY_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_RESET_HARDWARE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(RESET_HARDWARE_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_FORMAT_MEMORY")) {
                    status = "PENDING";
                    mHandler.obtainMessage(FORMAT_MEMORY_RESULT, 1, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();

                } else if (status.equals("BLE_MODE_SET_NAME")) {
                    mHandler.obtainMessage(SET_DEVICE_NAME_STATUS, 1, 0).sendToTarget();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    _runSchedule();
                } else if (status.equals("BLE_MODE_ASK_Ble_SoC_MODE")) {
                    status = "PENDING";
                    mHandler.obtainMessage(ACTION_GATT_BLE_SOC_MODE, 1, 0).sendToTarget();
                    removeSchedule();
                    _runSchedule();
                }
            }
        }
        // File count
        else if (data[0] == UPLOAD_MODE_FILE_LIST_CNT_TAG && data[1] == UPLOAD_MODE_FILE_LIST_CNT_LEN) {
            // Big-endian: bytes 01 2C give 300.
            int fileCount = (data[2] & 0xFF) << 8;
            fileCount = fileCount | (data[3] & 0xFF);
            fileCount = fileCount & 0xFFFF;
            ULog.i(this, "fileCount = " + fileCount);
            mHandler.obtainMessage(FILE_COUNT_NOTIFY, fileCount, 0).sendToTarget();
            removeSchedule();
            _runSchedule();
        }
        // 0xC4 with length 5: no action
        else if (data[0] == UPLOAD_MODE_LIST_FILE_NAME_TAG && data[1] == UPLOAD_MODE_LIST_FILE_NAME_LEN) {
        }
        // Real Time Set New Page
        else if (data[0] == UPLOAD_MODE_NOTIFY_FILE_TAG && data[1] == UPLOAD_MODE_NOTIFY_FILE_LEN) {
            mHandler.sendEmptyMessage(REAL_TIME_NEWPAGE);
        }
        // REQ_DATE_AND_SIZE_OF_TRANSFER_FILE   0x36
        else if (data[0] == UPLOAD_MODE_FILE_NAME_SIZE_TAG && data[1] == UPLOAD_MODE_FILE_NAME_SIZE_LEN) {
            // Size and date are four-byte little-endian values at offsets 2 and 6, so size bytes
            // 00 50 00 00 give 20480. The size also feeds progress reporting. This branch does not
            // advance the queue.
            status = "PENDING";
            transferSize = Long.parseLong(getInteger(data, 2, 4), 16);
            long dateTime = Long.parseLong(getInteger(data, 6, 4), 16);
            totalSizeOfUploadFile = (int) transferSize;
            mHandler.obtainMessage(QUERY_FILE_SIZE, transferSize).sendToTarget();
            mHandler.obtainMessage(QUERY_FILE_DATE_TIME, "" + dateTime).sendToTarget();
        }
        //NOTIFY_TO_APP_START_TRANSFER_FILE   0xCD
        else if (data[0] == UPLOAD_MODE_NOTIFY_FILE_DATE_TAG && data[1] == UPLOAD_MODE_NOTIFY_FILE_DATE_LEN) {
            bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, appReady());
        }
        // REQ_Current_Offline_Filepage   0x3E
        else if (data[0] == UPLOAD_MODE_PAGE_NUMBER_TAG && data[1] == UPLOAD_MODE_PAGE_NUMBER_LEN) {
            // Little-endian: bytes 05 01 give 261.
            int pageNumber = data[3] & 0xFF;
            pageNumber = pageNumber << 8;
            pageNumber = (data[2] & 0xFF) | pageNumber;
            callback.getFileTransferedPageNumber(pageNumber);
        }
        // Data transfer operation
        else if (data[0] == UPLOAD_MODE_FILE_TRANSFER_FLAG_TAG && data[1] == UPLOAD_MODE_FILE_TRANSFER_FLAG_LEN) {
            // A new checksum and a new progress task are created for every file. A Timer exists
            // only if reporting was armed, and the first data packet schedules it.
            if (data[2] == UPLOAD_MODE_FILE_TRANSFER_FLAG_START) {
                crc = new CRC32();
                startTime = System.currentTimeMillis();
                uploadStatus = new onUploadStatus();
                if (isOnUploadStatus) {
                    onUploadTimer = new Timer();
                }
                status = "TRANSFER_FILE";
                transferCount = 0;
                startTransferTime = System.currentTimeMillis() - 1;
            } else if (data[2] == UPLOAD_MODE_FILE_TRANSFER_FLAG_END) {
                isOnUploadStatus = false;
                isOnuploadStatusStartSchedule = false;
                endTime = System.currentTimeMillis();
                callback.onUploadStatusResult((double) totalSizeOfUploadFile / 1024.0, (float) ((endTime - startTime) / 1000.0), (float) (totalSizeOfUploadFile / 1024.0) / (float) ((endTime - startTime) / 1000.0));
                if (onUploadTimer != null) {
                    onUploadTimer.cancel();
                    onUploadTimer.purge();
                }
                if (totalSizeOfUploadFile > 0)
                    callback.onUploadStatusNotify(0, 100, totalSizeOfUploadFile);
                status = "PENDING";
                ULog.i(this, "END = " + System.currentTimeMillis());
            }
            // CRC Notify
        } else if (data[0] == UPLOAD_MODE_CRC_TAG && data[1] == UPLOAD_MODE_CRC_LEN) {
            // The device checksum (little-endian at offset 2) is compared as hex text with the
            // app's CRC32 over all buffered bytes; both are lowercase and eight digits long. The
            // second CRC32, over the four checksum bytes, only goes to the log.
            String deviceCRC = getInteger(data, 2, 4);
            byte[] result = crcbyteStream.toByteArray();
            crc.update(result);
            long CRC = crc.getValue();
            String appCrc = intToHexString((int) CRC, 4);
            CRC32 crc32 = new CRC32();
            crc32.update(subByte(data, 2, 4));
            Log.i("crcresult", appCrc + "---" + deviceCRC + "---crc32--" + crc32.getValue());

            if (appCrc.equals(deviceCRC)) {
                ULog.i(this, "CRC Check OK");
                // The point arrays come from Decopression's static getters after Decompress, so
                // they hold this file's result only until the next decompression.
                Decopression decom = new Decopression(result);
                decom.Decompress();
                mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 1, 0).sendToTarget();
                callback.uploadModelwithPointArray(Decopression.getRawX(), Decopression.getRawY(), Decopression.getRawPre(), Decopression.getXYP_len());
            } else {
                ULog.i(this, "CRC Check FAIL");
                mHandler.obtainMessage(FILE_TRANSFER_COMPLETE, 0, 0).sendToTarget();
            }
            // Buffer, counter and queue are reset whether or not the check passed, so the next
            // file starts from an empty buffer.
            crcbyteStream.reset();
            transferCount = 0;
            transferData = null;
            removeSchedule();
            _runSchedule();
        }
        // CmdStatus
        else if (data[0] == FW_UPDATE_RESULT_TAG && data[1] == FW_UPDATE_RESULT_LEN) {
            // 0 means the firmware upload was accepted. A non-zero value stops the service's
            // big-file transfer. Both outcomes advance the queue.
            if (data[2] == 0) {
                status = "PENDING";
                removeSchedule();
                _runSchedule();
                mHandler.sendEmptyMessage(ACTION_GATT_SEND_COMPLETE);
                upLoadTransferCount = 0;
            } else {
                //abort transfer
                bleService.stopBigFileTransfer();
                mHandler.sendEmptyMessage(ACTION_GATT_SEND_FAIL);
                removeSchedule();
                _runSchedule();
            }
            // Device Time
        } else if (data[0] == CONTROL_PACKET_QUERY_DATE_TAG && data[1] == CONTROL_PACKET_QUERY_DATE_LEN) {
            // Hex digits 4 to 12 are bytes 2 to 5, and putting them in reverse order reads a
            // little-endian value: 10 32 54 76 gives 0x76543210. parseInt accepts values only up
            // to 0x7FFFFFFF.
            int date =
                    Integer.parseInt(toHexadecimal(data).substring(10, 12) + toHexadecimal(data).substring(8, 10) +
                                    toHexadecimal(data).substring(6, 8) + toHexadecimal(data).substring(4, 6),
                            16);
            mHandler.obtainMessage(DEVICE_TIME_NOTIFY, 0, 0, date).sendToTarget();
            removeSchedule();
            _runSchedule();
            // Device Name
        } else if (data[0] == CONTROL_GET_DEVICE_NAME_TAG) {
            // A trailing byte 10 (newline) is removed before UTF-8 decoding, so payload "Pen\n"
            // becomes "Pen". The list built here always holds one chunk. Without the newline the
            // whole payload is decoded with the platform default charset.
            if (data[data.length - 1] == 10) {
                deviceNameByte = new ArrayList<>();
                deviceNameByte.add(subBytes(data, 2, data.length - 2));
                int sum = 0;
                for (byte[] b : deviceNameByte) {
                    sum += b.length;
                }
                byte[] allbyte = new byte[sum];
                System.arraycopy(deviceNameByte.get(0), 0, allbyte, 0, deviceNameByte.get(0).length);
                if (deviceNameByte.size() > 1) {
                    System.arraycopy(deviceNameByte.get(1), 0, allbyte, deviceNameByte.get(0).length,
                            deviceNameByte.get(1).length);
                }
                byte[] name = new byte[sum - 1];
                System.arraycopy(allbyte, 0, name, 0, name.length);
                try {
                    deviceName = new String(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(ACTION_GET_DEVICE_NAME);
                removeSchedule();
                _runSchedule();
                isDeviceName = false;
            } else {
                deviceName = new String(subBytes(data, 2, data.length - 2));
                mHandler.sendEmptyMessage(ACTION_GET_DEVICE_NAME);
                removeSchedule();
                _runSchedule();
                isDeviceName = false;
            }
        }
        // Current Firmware Version information
        else if (data[0] == CONTROL_PACKET_NEW_FW_VER_TAG) {
            // Both version replies share this tag, so isUpdateMCU, set by the last version query,
            // picks the message.
            if (isUpdateMCU) {
                String mcuVersion = new String(subBytes(data, 2, data.length - 2));
                mHandler.obtainMessage(MCU_VERSION, mcuVersion).sendToTarget();
            } else {
                String bleVersion = new String(subBytes(data, 2, data.length - 2));
                mHandler.obtainMessage(BLE_VERSION, bleVersion).sendToTarget();
            }
            removeSchedule();
            _runSchedule();

            // Battery Capacity
        } else if (data[0] == CONTROL_BATTERY_CHARGING_STATUS_TAG && data[1] == CONTROL_BATTERY_CHARGING_STATUS_LEN) {
            // Both bytes are passed unsigned. The handler turns arg2 == 1 into the boolean of
            // onBatteryStateRead.
            mHandler.obtainMessage(BATTERY_STATE_UPDATE, data[2] & 0xFF, data[3] & 0xff).sendToTarget();
            removeSchedule();
            _runSchedule();
        } else if (data[0] == CONTROL_QUERY_DEVICE_ID_RESP_TAG && data[1] == CONTROL_QUERY_DEVICE_ID_RESP_LEN) {
            // Uppercase hex of every byte after the header, so 0A B1 gives "0AB1". deviceInfo is
            // taken from the service on first use.
            String deviceID = "";
            for (int idx = 2; idx < data.length; idx++) {
                deviceID += String.format("%02X", data[idx]);
            }
            if (deviceInfo == null) {
                deviceInfo = bleService.getDeviceInformation();
            }
            deviceInfo.setDeviceID(deviceID);
            mHandler.sendEmptyMessage(DEVICE_INFORMATION);
        } else if (data[0] == SET_FILE_ENCRYPTION_RESPONSE_TAG) {
            // 1 reports success and 0 failure. Any other value reports nothing but still advances
            // the queue.
            if (data[2] == 1) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (data[2] == 0) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();

            }
            removeSchedule();
            _runSchedule();

        } else if (data[0] == VERIFY_FILE_ENCRYPTION_RESPONSE_TAG) {
            if (data[2] == 1) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (data[2] == 0) {
                mHandler.obtainMessage(SET_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
            }
            removeSchedule();
            _runSchedule();

        } else if (data[0] == QUERY_FILE_ENCRYPTION_RESPONSE_TAG) {
            if (data[2] == 1) {
                mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_SUCCESS, 0, 0).sendToTarget();
            } else if (data[2] == 0) {
                mHandler.obtainMessage(QUERY_FILE_ENCRYPTION_FAIL, 1, 0).sendToTarget();
            }
            removeSchedule();
            _runSchedule();


        } else if (data[0] == GET_SN_NUMBER_TAG) {


            try {
                // Everything after the two header bytes is decoded as UTF-8 into the shared
                // deviceName field. The queue is not advanced.
                byte[] snNumer = new byte[data.length - 2];
                System.arraycopy(data, 2, snNumer, 0, data.length - 2);
                deviceName = new String(snNumer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            mHandler.obtainMessage(GET_SN_NUMBER, deviceName).sendToTarget();
        } else if (data[0] == USB_STATES_TAG) {
            // 1 is sent as arg1 0, which the handler delivers as queryUSBStates(true).
            if (data[2] == 1) {
                mHandler.obtainMessage(QUERY_USB_STATES, 0, 0).sendToTarget();
            } else if (data[2] == 0) {
                mHandler.obtainMessage(QUERY_USB_STATES, 1, 0).sendToTarget();
            }

        } else if (data[0] == QUERY_PAGE_CODE_TAG) {
            int pageNumber;
            // With the full length, bytes 2 and 3 form a little-endian number; otherwise only byte
            // 2 is used. The number travels as a boxed Integer and the handler parses it back from
            // text.
            if (data[1] == QUERY_PAGE_CODE_LEN) {
                pageNumber = Integer.parseInt(toHexadecimal(data).substring(6, 8) + toHexadecimal(data).substring(4, 6), 16);
            } else {
                pageNumber = data[2] & 255;
            }
            mHandler.obtainMessage(QUERY_PAGE_CODE_RESULT, 1, 0, pageNumber).sendToTarget();
        }
    }

    /**
     * Copies length bytes from off. A range beyond b throws IndexOutOfBoundsException.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }


    private void runOnUiThread(Runnable runnable) {

    }

    /**
     * Same copy as subByte, done in a loop; data.length - 2 is used by callers to take everything
     * after the header.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    /**
     * Reads a byte's two hex digits as decimal digits: 0x25 (37) gives 25. Values above 0xFF mix
     * their digits, so 0x123 gives 183.
     */
    private int Hex2Oct(int hex) {
        int ret = (hex / 16) * 10;
        return ret + (hex % 16);
    }

    /**
     * Returns 0 for null. Otherwise the low 32 bits of the CRC are returned as an int, which is
     * negative when bit 31 is set.
     */
    private int countCRC(byte[] dataTransfer) {
        CRC32 crc = new CRC32();
        if (dataTransfer == null) return 0;
        crc.update(dataTransfer);
        return (int) crc.getValue();
    }

    /**
     * FIFO of action keys; index 0 is the action in flight. Every access in this class is made
     * under the controller's lock.
     */
    private ArrayList<String> schedule = new ArrayList<>();

    /**
     * Runs the new key at once only if the queue was empty. In that case the packet write, and any
     * sleep in the sender, happen on the caller's thread. Otherwise the key waits until a reply
     * handler or the watchdog removes the keys ahead of it. Duplicate keys are kept.
     */
    private synchronized void setSchedule(String schedule) {
        this.schedule.add(schedule);
        if (this.schedule.size() == 1) {
            _runSchedule();
        }
    }

    /**
     * Dispatches the head key without removing it; removal is the job of the reply handler or the
     * watchdog. Exceptions, such as an empty queue or a null bleService before binding, are
     * swallowed and the head stays. Keys without a branch here, MCU_UPDATE among them, send
     * nothing.
     */
    private synchronized void _runSchedule() {
        try {
            String action = this.schedule.get(0);
            if (action.equals(SET_RT_MODE)) {
                _setRealTimeMode();
            } else if (action.equals(SET_UP_MODE)) {
                _setUploadMode();
            } else if (action.equals(RESET_FACTORY)) {
                _resetFactory();
            } else if (action.equals(RESET_HARDWARE)) {
                _resetHardware();
            } else if (action.equals(SET_DATE)) {
                // Falls back to the current clock only when no time was ever given. The int cast
                // applies to the milliseconds before the division.
                if (mSeconds == -1) {
                    mSeconds = (int) System.currentTimeMillis() / 1000;
                }
                _setDeviceDate(mSeconds);
            } else if (action.equals(GET_DATE)) {
                _getDeviceDate();
            } else if (action.equals(QUERY_SOC_FW)) {
                _queryBleSocVerision();
            } else if (action.equals(QUERY_MCU_FW)) {
                _queryMCUVerision();
            } else if (action.equals(GET_BATTERY_STATE)) {
                _getBatteryStatus();
            } else if (action.equals(SET_DEVICE_NAME)) {
                _setDeviceName();
            } else if (action.equals(GET_DEVICE_NAME)) {
                _getDeviceName();
            } else if (action.equals(QUERY_FILE_COUNT)) {
                _queryFileCount();
            } else if (action.equals(ASK_OLDEST_FILE)) {
                _askOldestFileTransfer();
            } else if (action.equals(ASK_NEWEST_FILE)) {
                _askNewestFileTransfer();
            } else if (action.equals(SET_FILE_ENCRYPTION)) {
                _setFileEncryptionWithKey();
            } else if (action.equals(REMOVE_FILE_ENCRYPTION)) {
                _removeFileEncryptionWithKey();
            } else if (action.equals(VERIFY_FILE_ENCRYPTION)) {
                _verifyFileEncryptionByKey();
            } else if (action.equals(QUERY_FILE_ENCRYPTION_STATUS)) {
                _queryFileEncryptionStatus();
            } else if (action.equals(SET_ON_UPLOAD_MODEL_STATUS)) {
                _setUploadFileStatus();
            } else if (action.equals(REOMVE_ON_UPLOAD_MODEL_STATUS)) {
                _removeUploadFileStatus();
            } else if (action.equals(CRC_SUCCESS)) {
                _crcCheckSuccessDeleteFile();
            } else if (action.equals(CRC_FAIL)) {
                _crcCheckFail();
            } else if (action.equals(GET_NEWEST_FILE_TOTAL_SIZE)) {
                _getNewestTransferFileTotalSize();
            } else if (action.equals(GET_OLDEST_FILE_TOTAL_SIZE)) {
                _getOldestTransferFileTotalSize();
            } else if (action.equals(QUERY_SN_NUMBER)) {
                _querySNnumber();
            }
            else if (action.equals(SET_ENABLE_USB)) {
                _setEnableUsb();
            }
            else if (action.equals(QUERY_USB)) {
                _queryUsb();
            }
            else if (action.equals(INIT_BLE_SERVICE)) {
                _initBle();
            } else if (action.equals(QUERY_PAGE_CODE)) {
                _readPageCode();
            } else if (action.equals(START_MUSIC)) {
                _startMusic();
            } else if (action.equals(STOP_MUSIC)) {
                _stopMusic();
            } else if (action.equals(LED_OPEN)) {
                _ledOpen();
            } else if (action.equals(LED_OFF)) {
                _ledOFF();
            } else if (action.equals(LED_OPEN_POSITION)) {
                _ledOpenPosition();
            } else if (action.equals(CHECK_BATTERY)) {
                _checkBatteryStatus();
            } else if (action.equals(UPLOAD_FILE_TIME)) {
                _getUploadFileTime();
            }
        } catch (Exception e) {
            // empty schedule or unavailable service: nothing to run
        }
    }

    /**
     * Queue keys are compared with equals, so each value must be distinct from the others.
     */
    private final String SET_RT_MODE = "SET_REALTIME";
    private final String SET_UP_MODE = "SET_UPLOAD";
    private final String DISABLE_RT = "DISABLE_RT";
    private final String DISABLE_UP = "DISABLE_UP";
    private final String GET_DEVICE_INFO = "GET_DEVICE_INFO";
    private final String MCU_UPDATE = "MCU_UPDATE";
    private final String SET_BLE_SoC_MODE = "SET_BLE_SoC_MODE";
    private final String SET_DEVICE_NAME = "SET_DEVICE_NAME";
    private final String SET_DATE = "SET_DATE";
    private final String GET_DATE = "GET_DATE";
    private final String GET_DEVICE_NAME = "GET_DEVICE_NAME";
    private final String QUERY_SOC_FW = "QUERY_SOC_FW";
    private final String QUERY_MCU_FW = "QUERY_MCU_FW";
    private final String QUERY_BOTH_FW = "QUERY_BOTH_FW";
    private final String GET_BATTERY_STATE = "GET_BATTERY_STATE";
    private final String QUERY_FILE_COUNT = "QUERY_FILE_COUNT";
    private final String ASK_OLDEST_FILE = "ASK_OLDEST_FILE";
    private final String ASK_NEWEST_FILE = "ASK_NEWEST_FILE";
    private final String STOP_FILE_TRANSFER = "STOP_FILE_TRANSFER";
    private final String RESET_USER_INFORMATION = "RESET_USER_INFORMATION";
    private final String RESET_HARDWARE = "RESET_HARDWARE";
    private final String RESET_FACTORY = "RESET_FACTORY";
    private final String FORMAT_MEMORY = "FORMAT_MEMORY";
    private final String SET_FILE_ENCRYPTION = "SET_FILE_ENCRYPTION";
    private final String REMOVE_FILE_ENCRYPTION = "REMOVE_FILE_ENCRYPTION";
    private final String VERIFY_FILE_ENCRYPTION = "VERIFY_FILE_ENCRYPTION";
    private final String QUERY_FILE_ENCRYPTION_STATUS = "QUERY_FILE_ENCRYPTION_STATUS";
    private final String SET_ON_UPLOAD_MODEL_STATUS = "SET_ON_UPLOAD_MODEL_STATUS";
    private final String REOMVE_ON_UPLOAD_MODEL_STATUS = "REOMVE_ON_UPLOAD_MODEL_STATUS";
    private final String CRC_SUCCESS = "CRC_SUCCESS";
    private final String CRC_FAIL = "CRC_FAIL";
    private final String GET_NEWEST_FILE_TOTAL_SIZE = "GET_NEWEST_FILE_TOTAL_SIZE";
    private final String GET_OLDEST_FILE_TOTAL_SIZE = "GET_OLDEST_FILE_TOTAL_SIZE";
    private final String QUERY_SN_NUMBER = "QUERY_SN_NUMBER";
    private final String SET_ENABLE_USB = "SET_ENABLE_USB";
    private final String QUERY_USB = "QUERY_USB";
    private final String INIT_BLE_SERVICE = "INIT_BLE_SERVICE";
    private final String QUERY_PAGE_CODE = "QUERY_PAGE_CODE";
    private final String START_MUSIC = "START_MUSIC";
    private final String STOP_MUSIC = "STOP_MUSIC";
    private final String LED_OPEN = "LED_OPEN";
    private final String LED_OFF = "LED_OFF";
    private final String LED_OPEN_POSITION = "LED_OPEN_POSITION";
    private final String CHECK_BATTERY = "check_battery_status";
    private final String UPLOAD_FILE_TIME = "UPLOADFILE_TIME";

    public void checkBatteryStatus() {
        setSchedule(CHECK_BATTERY);
    }

    private void _checkBatteryStatus() {
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, checkBatteryPackage());
    }

    /**
     * Reads the whole file in one read sized by available(), then stores its CRC32, little-endian,
     * in CRCCheck. If the stream cannot be opened, null is returned and CRCCheck keeps its old
     * value.
     */
    private byte[] readFile(String filePath) {
        byte[] data = null;
        FileInputStream inputStream = null;
        try {
            File f = new File(filePath);

            inputStream = new FileInputStream(f);
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (data == null) {
            return null;
        } else {
            ULog.i(this, "len = " + data.length);
        }
        CRCCheck = int2byteArray(countCRC(data), 4);
        return data;
    }

    /**
     * Chunks the data (withIndex picks the indexed form), records how many bytes will be sent and
     * appends MCU_UPDATE directly. transferSize counts index bytes too: 40 indexed bytes give
     * chunks of 20, 20 and 6, so 46. An empty array makes the last-chunk lookup throw.
     */
    private synchronized void transferDummyData(byte[] data, boolean withIndex) {
        if (withIndex) {
            fileUploadData = _parsingData(data, TYPE_DUMMY);
        } else
            fileUploadData = _parsingData(data, TYPE_FWBIN);
        transferSize = (fileUploadData.size() - 1) * 20 + fileUploadData.get(fileUploadData.size() - 1).length;
        schedule.add(MCU_UPDATE);
        _runSchedule();
    }

    /**
     * The status makes the success ack trigger the chunk upload in parsingCommand, and the failure
     * ack report ASK_OTA_MODE_FAIL.
     */
    private void _setMCUUpload() {
        status = "BLE_MODE_SENDING_DATA";
        startTransferTime = System.currentTimeMillis() - 1;
        bleService.writeCharacteristic(SERVICE_COMMAND, CHARACTERISTIC_COMMAND_WRITE, null, updateMCU());
    }

    /**
     * Indexed mode puts a two-byte little-endian chunk index before 18 data bytes: 40 bytes give
     * index 0 with bytes 0-17, index 1 with 18-35, and a 6-byte last chunk with index 2. Plain
     * mode cuts 20-byte slices, so 45 bytes give 20, 20 and 5. An empty array gives an empty list.
     */
    private ArrayList<byte[]> _parsingData(byte[] data, String dataType) {
        ULog.i(this, dataType);
        ArrayList<byte[]> transferData = new ArrayList<>();
        int step;
        if (dataType.equals(TYPE_DUMMY)) {
            step = 18;
            int index = 0;
            int i = 0;
            while (i <= data.length - step) {
                byte[] dataSubData = new byte[20];
                byte[] indexByte = int2byteArray(index++, 2);
                System.arraycopy(indexByte, 0, dataSubData, 0, 2);
                System.arraycopy(data, i, dataSubData, 2, step);
                transferData.add(dataSubData);
                i += step;
            }
            if (data.length % step != 0) {
                byte[] dataSubData = new byte[2 + data.length % step];
                byte[] indexByte = int2byteArray(index++, 2);
                System.arraycopy(indexByte, 0, dataSubData, 0, 2);
                System.arraycopy(data, data.length / step * step, dataSubData, 2, data.length % step);
                transferData.add(dataSubData);
            }
        } else if (dataType.equals(TYPE_FWBIN)) {
            step = 20;
            for (int i = 0; i <= data.length - step; i += step) {
                byte[] dataSubData = new byte[20];
                System.arraycopy(data, i, dataSubData, 0, step);
                transferData.add(dataSubData);
            }
            if (data.length % step != 0) {
                byte[] dataSubData = new byte[data.length % step];
                System.arraycopy(data, data.length / step * step, dataSubData, 0, data.length % step);
                transferData.add(dataSubData);
            }

        }
        return transferData;
    }

    /**
     * Little-endian, least significant byte first: (0x11223344, 4) gives 44 33 22 11 and (258, 2)
     * gives 02 01.
     */
    private byte[] int2byteArray(int value, int byteLength) {
        byte[] byteArr = new byte[byteLength];
        for (int i = byteLength; i > 0; i--) {
            byteArr[i - 1] = (byte) (value >> (8 * (i - 1)));
        }
        return byteArr;
    }

    /**
     * Removes only index 0 and does nothing on an empty queue.
     */
    private synchronized void removeSchedule() {
        if (this.schedule.size() > 0) {
            try {
                this.schedule.remove(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Watchdog. Every 80 ms it drops a head key that was already at the head on the previous round
     * and dispatches the next one, so an unanswered action lasts about 80 to 160 ms. The loop ends
     * once isConnect is false.
     */
    @Override
    public void run() {
        String prev_Action = null;
        while (isConnect) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                // Retry an action that is still at the head of the queue since the last round
                if (this.schedule.size() > 0 && this.schedule.get(0).equals(prev_Action) &&
                        !this.schedule.get(0).equals(MCU_UPDATE) &&
                        !this.schedule.get(0).equals(ASK_OLDEST_FILE) &&
                        !this.schedule.get(0).equals(ASK_NEWEST_FILE)
                        ) {
                    // MCU_UPDATE and the two file-ask keys are exempt from this rule, so only a
                    // reply handler can remove them.
                    removeSchedule();
                    _runSchedule();
                }
                // Comparison is by key text, so a second identical key that reaches the head
                // within one round counts as the same action and can be dropped after a single
                // round.
                if (this.schedule.size() > 0)
                    prev_Action = this.schedule.get(0);
            }
        }
    }

    /**
     * Builds the piece-placement field of a FEN string from 32 bytes, one nibble per square.
     * Nibble values index the pieces table, where 0 ('s') means an empty square, so values 13 to
     * 15 would be outside the table.
     */
    public static String getFen(byte[] data) {

        char[] pieces = new char[]{'s', 'q', 'k', 'b', 'p', 'n', 'R', 'P', 'r', 'B', 'N', 'Q', 'K'};
        String fen = "";
        int len = 8;
        int ispace = 0;
        char pi;

        for (int i = 0; i < len; i++) {
            for (int j = 0; j < len; j++) {

                if (j % 2 == 0) {
                    // Rank i uses bytes i*4 to i*4+3 in reverse order, high nibble first. If byte
                    // i*4+3 is 0x60 and the rest are 0, the rank reads "R7".
                    pi = pieces[(data[(i * 8 + (7 - j)) / 2] >> 4) & 0x0F];
                } else {
                    pi = pieces[(data[(i * 8 + (7 - j)) / 2]) & 0x0F];
                }

                // Runs of empty squares become one digit, and the count is reset after every rank,
                // so an empty rank gives "8".
                if (pi == 's') {
                    ispace++;
                } else {
                    if (ispace > 0) {
                        fen += ispace;
                        ispace = 0;
                    }
                }

                if (pi != 's') {
                    fen += pi;
                }
            }

            if (ispace > 0) {
                fen += ispace;
            }

            if (i < 7) {
                fen += "/";
            }

            ispace = 0;
        }
        return fen;
    }


    /**
     * Message codes for mHandler. Codes without a case in handleMessage, such as REAL_TIME_NEWPAGE
     * and the reset results, reach the default branch and are dropped.
     */
    private final int ACTION_GATT_CONNECTED = 1000;
    private final int ACTION_GATT_DISCONNECTED = 1001;
    private final int ACTION_GATT_SERVICES_DISCOVERED = 1002;
    private final int ACTION_GATT_SERVICES_READY = 1003;
    private final int ACTION_DATA_AVAILABLE = 1004;
    private final int DEVICE_INFORMATION = 1005;
    private final int NOTIFY_DATA_UPLOAD = 1007;
    private final int ACTION_GATT_SEND_COMPLETE = 1008;
    private final int ACTION_GATT_SEND_SIZE = 1009;
    private final int FILE_TRANSFER_COMPLETE = 1010;
    private final int ACTION_GATT_SEND_FAIL = 1012;
    private final int ACTION_GATT_BLE_SOC_MODE = 1013;
    private final int DEVICE_TIME_NOTIFY = 1014;
    private final int ACTION_GET_DEVICE_NAME = 1015;
    private final int ACTION_FW_UPDATE_PROCESSING = 1016;
    private final int MCU_VERSION = 1017;
    private final int BATTERY_STATE_UPDATE = 1018;
    private final int REAL_TIME_NEWPAGE = 1019;
    private final int BLE_VERSION = 1020;
    private final int FILE_COUNT_NOTIFY = 1021;
    private final int NO_FILE_TO_TRANSFER = 1022;
    private final int RESET_USER_INFO_RESULT = 1023;
    private final int FORMAT_MEMORY_RESULT = 1024;
    private final int SET_DEVICE_TIME = 1025;
    private final int SET_DEVICE_NAME_STATUS = 1026;
    private final int ASK_OTA_MODE_FAIL = 1027;
    private final int CONNECTION_CONFIRM_COMPLETE = 1028;
    private final int CONNECTION_CONFIRM_FAIL = 1029;
    private final int CONNECTION_CONFIRM_NEED = 1030;
    private final int CONNECTION_CONFIRM_NO_NEED_FAIL = 1031;
    private final int SET_UPLOAD_MODEL = 1032;
    private final int SET_REAL_TIME_MODEL = 1033;
    private final int RESET_FACTORY_RESULT = 1034;
    private final int RESET_HARDWARE_RESULT = 1035;
    private final int SET_FILE_ENCRYPTION_SUCCESS = 1036;
    private final int SET_FILE_ENCRYPTION_FAIL = 1037;
    private final int QUERY_FILE_ENCRYPTION_SUCCESS = 1038;
    private final int QUERY_FILE_ENCRYPTION_FAIL = 1039;
    private final int QUERY_FILE_SIZE = 1040;
    private final int GET_SN_NUMBER = 1041;
    private final int QUERY_USB_STATES = 1042;
    private final int QUERY_FILE_DATE_TIME = 1043;
    private final int QUERY_PAGE_CODE_RESULT = 1044;

    /**
     * Built with the no-argument constructor, so callbacks sent through it run on the Looper
     * thread that created the controller. For most results arg1 0 means success.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ACTION_GATT_CONNECTED:
                    callback.onConnectStatusChanged("com.pendo.btLE.ACTION_GATT_CONNECTED");
                    break;
                case ACTION_GATT_DISCONNECTED:
                    callback.onConnectStatusChanged("com.pendo.btLE.ACTION_GATT_DISCONNECTED");
                    break;
                case ACTION_GATT_SERVICES_DISCOVERED:
                    callback.onConnectStatusChanged("com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED");
                    break;
                case ACTION_DATA_AVAILABLE:
                    callback.onDrawPointNotify();
                    break;
                case FILE_COUNT_NOTIFY:
                    callback.onFileCountNotify(msg.arg1);
                    break;
                case NO_FILE_TO_TRANSFER:
                    callback.onFileCountNotify(-1);
                    break;
                case FILE_TRANSFER_COMPLETE:
                    // This code uses the opposite convention: arg1 1 means the CRC matched.
                    callback.onFileTransferResult(msg.arg1 == 1);
                    break;
                case DEVICE_TIME_NOTIFY:
                    callback.onDeviceTimeNotify((int) msg.obj);
                    break;
                case ACTION_GET_DEVICE_NAME:
                    // Reads the field now, so a serial-number reply processed in between replaces
                    // the name delivered here.
                    callback.onGetDeviceName(deviceName);
                    break;
                case MCU_VERSION:
                    callback.onMCUVersionRead(msg.obj.toString());
                    break;
                case BATTERY_STATE_UPDATE:
                    callback.onBatteryStateRead(msg.arg1, (msg.arg2 == 1));
                    break;
                case BLE_VERSION:
                    callback.onBLEVersionRead(msg.obj.toString());
                    break;
                case SET_DEVICE_TIME:
                    callback.onSetDigitalNoteTimeStatus((msg.arg1 == 0));
                    break;
                case SET_DEVICE_NAME_STATUS:
                    callback.onSetNameStatus(msg.arg1 == 0);
                    break;
                case SET_UPLOAD_MODEL:
                    callback.isUploadModel();
                    break;
                case SET_REAL_TIME_MODEL:
                    callback.isRealTimeModel();
                    break;
                case SET_FILE_ENCRYPTION_SUCCESS:
                    callback.onFileEncryptionNotify((msg.arg1 == 0));
                    break;
                case SET_FILE_ENCRYPTION_FAIL:
                    callback.onFileEncryptionNotify((msg.arg1 == 0));
                    break;
                case QUERY_FILE_ENCRYPTION_SUCCESS:
                    callback.queryFileEncryptionStatusNotify((msg.arg1 == 0));
                    break;
                case QUERY_FILE_ENCRYPTION_FAIL:
                    callback.queryFileEncryptionStatusNotify((msg.arg1 == 0));
                    break;
                case QUERY_FILE_SIZE:
                    callback.getTransferFileTotalSize(msg.obj.toString());
                    break;
                case GET_SN_NUMBER:
                    callback.onQuerySnNumber(msg.obj.toString());
                    break;
                case QUERY_USB_STATES:
                    callback.queryUSBStates((msg.arg1 == 0));
                    break;
                case QUERY_FILE_DATE_TIME:
                    callback.getFileTransferedDateTime(msg.obj.toString());
                    break;
                case QUERY_PAGE_CODE_RESULT:
                    callback.getPageNumberCallback(Integer.parseInt(msg.obj.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On binding, the service receives this class's callback object and connects to the stored
     * address. On disconnect bleService becomes null, and later sends fail silently inside
     * _runSchedule.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            ULog.i(this, "Controller - onServiceConnected");
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            bleService.initialize(bluetoothLeServiceCallBack);
            // Automatically connects to the device upon successful
            // start-up initialization.
            bleService.connect(ADDRESS);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ULog.i(this, "Controller - onServiceDisconnected");
            bleService.disconnect();
            bleService = null;
        }
    };

    /**
     * Service-side path that mirrors the broadcast receiver. These methods run on whatever thread
     * the service calls them from, so parsingCommand's lock guards shared state.
     */
    private BluetoothLeServiceCallBack bluetoothLeServiceCallBack = new BluetoothLeServiceCallBack() {
        @Override
        public void bluetoothServiceCommandNotifyCallBack(BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            parsingCommand(data);
        }

        @Override
        public void bluetoothServiceRealTimeCallBack(BluetoothGattCharacteristic characteristic) {
            parsingBleData(characteristic.getValue(), discoverPoint);
            mHandler.sendEmptyMessage(ACTION_DATA_AVAILABLE);
        }

        @Override
        public void bluetoothServiceFileTransferCallBack(BluetoothGattCharacteristic characteristic) {
            // Logs every byte of the packet before it is buffered.
            for (int i = 0; i < characteristic.getValue().length; i++) {
                Log.i("filemode", characteristic.getValue()[i] + "---" + i);
            }
            byte[] dataUpload = characteristic.getValue();

            try {
                crcbyteStream.write(dataUpload);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isOnUploadStatus) {
                // Only the length of this text is read by the timer task, so prepending rather
                // than appending does not change the result.
                speedOfUploadFileStr = toHexadecimal(dataUpload) + speedOfUploadFileStr;
                if (speedOfUploadFileStr != null) {
                    uploadStatus.setSpeedOfUploadFileStr(speedOfUploadFileStr);
                }
                uploadStatus.setTotalSizeOfUploadFile(totalSizeOfUploadFile);
                // The first packet after reporting is armed replaces any earlier timer and
                // schedules the task with no delay and a one-second period. The flag then keeps
                // later packets from rescheduling it.
                if (isOnuploadStatusStartSchedule) {
                    if (onUploadTimer != null) onUploadTimer.cancel();
                    onUploadTimer = new Timer();
                    onUploadTimer.schedule(uploadStatus, 0, 1000);
                    isOnuploadStatusStartSchedule = false;
                }
            }
        }

        @Override
        public void bluetoothServiceStatusCallBack(String BLE_STATUS) {
            switch (BLE_STATUS) {
                case "com.pendo.btLE.ACTION_GATT_CONNECTED":
                    // Service discovery starts only on the first connect event while disconnected.
                    // The watchdog is restarted only when the previous thread has finished.
                    if (bleService != null && !isConnect) {
                        bleService.discoverService();
                    }
                    isConnect = true;
                    try {
                        if (!scheduleThread.isAlive()) {
                            scheduleThread = new Thread(DigitalNoteController.this);
                            scheduleThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onConnectStatusChanged(BLE_STATUS);
                    isDeviceStatus = true;
                    break;
                case "com.pendo.btLE.ACTION_GATT_DISCONNECTED":
                    if (onUploadTimer != null) {
                        onUploadTimer.cancel();
                        onUploadTimer.purge();
                    }
                    isConnect = false;
                    callback.onConnectStatusChanged(BLE_STATUS);
                    isDeviceStatus = false;
                    break;
                case "com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED":
                    callback.onConnectStatusChanged(BLE_STATUS);
                    isDeviceStatus = true;
                    // The MTU request runs only on API 21 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bleService.setMtuNumber();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void bluetoothServiceChessCallBack(String chessFen) {
            callback.chessData(chessFen);
        }

        @Override
        public void bluetoothServiceChessMyfenCallBack(String myChessFEN) {
            callback.chessMyFen(myChessFEN);
        }

        @Override
        public void bleServiceChessMyFenFileMode(String fileModeMyFen) {
            callback.fileModeChessMyFen(fileModeMyFen);
        }

        @Override
        public void bleServiceChessStandFenFileMode(String fileModeStandFen) {
            callback.fileModeChessData(fileModeStandFen);
        }

        @Override
        public void bleServiceChessBatteryStatus(int batteryNmuber, int batteryStatus) {
            callback.chessBatteryStatus(batteryNmuber, batteryStatus);
        }

        @Override
        public void onChessFileModeCount(int chessFileModeCount) {
            super.onChessFileModeCount(chessFileModeCount);
            callback.onChessFileModeCount(chessFileModeCount);
        }

        @Override
        public void onChessFileModeUploadSuccess() {
            super.onChessFileModeUploadSuccess();
            callback.onChessFileModeSuccess();
        }
    };

    /**
     * Broadcast path for the same events as the callback object, plus mode-switch, upload-data and
     * firmware-send notices. Handler-routed events are delivered through mHandler, while real-time
     * points go to getRealTimeXYP inside the receiver.
     */
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ULog.i(this, "intent.getAction = " + intent.getAction());
            switch (intent.getAction()) {
                case "com.pendo.btLE.ACTION_GATT_CONNECTED":
                    if (bleService != null && !isConnect) {
                        bleService.discoverService();
                    }
                    isConnect = true;
                    try {
                        if (!scheduleThread.isAlive()) {
                            scheduleThread = new Thread(DigitalNoteController.this);
                            scheduleThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(ACTION_GATT_CONNECTED);
                    isDeviceStatus = true;
                    break;
                case "com.pendo.btLE.ACTION_GATT_DISCONNECTED":
                    if (onUploadTimer != null) {
                        onUploadTimer.cancel();
                        onUploadTimer.purge();
                    }
                    isConnect = false;
                    mHandler.sendEmptyMessage(ACTION_GATT_DISCONNECTED);
                    isDeviceStatus = false;
                    break;
                case "com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED":
                    mHandler.sendEmptyMessage(ACTION_GATT_SERVICES_DISCOVERED);
                    isDeviceStatus = true;
                    break;
                case "com.pendo.btLE.ACTION_DATA_AVAILABLE":
                    parsingBleData(intent.getByteArrayExtra("com.pendo.btLE.EXTRA_DATA"), discoverPoint);
                    mHandler.sendEmptyMessage(ACTION_DATA_AVAILABLE);
                    break;
                case "com.pendo.btLE.DEVICE_INFORMATION":
                    deviceInfo = bleService.getDeviceInformation();
                    mHandler.sendEmptyMessage(DEVICE_INFORMATION);
                    break;
                case "com.pendo.btLE.COMMAND_NOTIFY": {
                    byte[] data = intent.getByteArrayExtra("com.pendo.btLE.EXTRA_DATA");
                    ULog.i(this, "Command");
                    parsingCommand(data);
                    break;
                }
                // Sends the mode switch directly, bypassing the queue, and sets the status the
                // acknowledgement needs.
                case "com.pendo.btLE.NOTIFY_REAL_TIME":
                    status = "ASK_REAL_TIME";
                    ULog.i(this, "START_REAL_TIME");
                    bleService.writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND,
                            DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, switchModeToRealTime());
                    break;
                case "com.pendo.btLE.NOTIFY_UPLOAD":
                    status = "ASK_UPLOAD";
                    bleService.writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND,
                            DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, switchModeToUpload());
                    ULog.i(this, "NOTIFY_UPLOAD -- status = " + status);
                    break;
                case "com.pendo.btLE.NOTIFY_REAL_TIME_STOP":
                    ULog.i(this, "NOTIFY_REAL_TIME_STOP");
                    // Leaving real-time mode discards uncollected points and starts the next
                    // queued action.
                    discoverPoint.clear();
                    mode = "NO DEFINE MODE";
                    removeSchedule();
                    _runSchedule();
                    break;
                case "com.pendo.btLE.NOTIFY_UPLOAD_STOP":
                    ULog.i(this, "NOTIFY_UPLOAD_STOP");
                    mode = "NO DEFINE MODE";
                    removeSchedule();
                    _runSchedule();
                    break;
                case "com.pendo.btLE.NOTIFY_DATA_UPLOAD": {
                    byte[] dataUpload = intent.getByteArrayExtra("com.pendo.btLE.EXTRA_DATA");
                    try {
                        crcbyteStream.write(dataUpload);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (isOnUploadStatus) {
                        speedOfUploadFileStr = toHexadecimal(dataUpload) + speedOfUploadFileStr;
                        if (speedOfUploadFileStr != null) {
                            uploadStatus.setSpeedOfUploadFileStr(speedOfUploadFileStr);
                        }
                        uploadStatus.setTotalSizeOfUploadFile(totalSizeOfUploadFile);
                        if (isOnuploadStatusStartSchedule) {
                            if (onUploadTimer != null) onUploadTimer.cancel();
                            onUploadTimer = new Timer();
                            onUploadTimer.schedule(uploadStatus, 0, 1000);
                            isOnuploadStatusStartSchedule = false;
                        }
                    }
                    break;
                }
                // The chunk upload finished: the file end is sent, then after 1 ms the CRC packet
                // built from CRCCheck. The device answers through the firmware-result branch of
                // parsingCommand.
                case "com.pendo.btLE.ACTION_GATT_SEND_COMPLETE":
                    ULog.i(this, "ACTION_GATT_SEND_COMPLETE");
                    mHandler.sendEmptyMessage(ACTION_FW_UPDATE_PROCESSING);
                    bleService.writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND,
                            DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, firmwareFileEnd());
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bleService.writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND,
                            DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, setCRCPacket(CRCCheck));
                    break;
                case "com.pendo.btLE.ACTION_GATT_SEND_SIZE":
                    // A missing extra counts as 1, so the stored value becomes 2.
                    upLoadTransferCount = intent.getIntExtra("com.pendo.btLE.EXTRA_DATA", 1) + 1;
                    mHandler.sendEmptyMessage(ACTION_GATT_SEND_SIZE);
                    break;
                case "com.pendo.btLE.ACTION_GATT_SEND_FAIL":
                    mHandler.sendEmptyMessage(ACTION_GATT_SEND_FAIL);
                    // A failed send disconnects at once instead of retrying.
                    digitalNoteDisconnect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Progress task run once a second by onUploadTimer. It estimates a percentage from elapsed
     * ticks and the bytes received in the last second, and reports it through onUploadStatusNotify
     * on the Timer's thread.
     */
    public class onUploadStatus extends TimerTask {
        private String mSpeedOfUploadFileStr;
        private float mTotalSizeOfUploadFile;
        private int mUseTime = 0;
        private float mSpeedOfUploadFile = 0;
        private float mPercentageOfUploadFile = 0;

        /**
         * These getters return the outer fields, not the task's own copies set by the setters.
         */
        public String getSpeedOfUploadFileStr() {
            return speedOfUploadFileStr;
        }

        public void setSpeedOfUploadFileStr(String speedOfUploadFileStr) {
            this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
        }

        public int getTotalSizeOfUploadFile() {
            return totalSizeOfUploadFile;
        }

        public void setTotalSizeOfUploadFile(int totalSizeOfUploadFile) {
            this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
        }

        public onUploadStatus() {
        }


        public onUploadStatus(String speedOfUploadFileStr, int totalSizeOfUploadFile) {
            this.mSpeedOfUploadFileStr = speedOfUploadFileStr;
            this.mTotalSizeOfUploadFile = totalSizeOfUploadFile;
        }


        @Override
        public void run() {
            // Bytes received in the last second: each byte contributed two hex characters.
            mSpeedOfUploadFile = mSpeedOfUploadFileStr.length() / 2;
            if (mTotalSizeOfUploadFile > 0 && mSpeedOfUploadFile > 0) {
                // The estimated number of ticks is size / 3 / bytes-per-second. With 30000 bytes
                // at 1000 bytes per second that is 10 ticks, so tick 4 reports 40%.
                mPercentageOfUploadFile = (float) (mUseTime * 100.0) /
                        (float) (mTotalSizeOfUploadFile / 3.0 / mSpeedOfUploadFile);
            }
            if (mTotalSizeOfUploadFile > 0) {
                // Capped at 90 until the transfer-end flag sends 100. With an unknown size the
                // speed is sent together with -1 and -1.
                if (mPercentageOfUploadFile > 90) mPercentageOfUploadFile = 90;
                callback.onUploadStatusNotify(mSpeedOfUploadFile, (int) mPercentageOfUploadFile, mTotalSizeOfUploadFile);
            } else {
                callback.onUploadStatusNotify(mSpeedOfUploadFile, -1, -1);
            }
            mUseTime++;

            // Clearing both strings starts the next second's count from zero.
            mSpeedOfUploadFileStr = "";
            speedOfUploadFileStr = "";
        }
    }

}
