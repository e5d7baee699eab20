/*
 * Keeps one GATT connection to the board and serializes every GATT operation through a single
 * queue. connect opens the link; connection changes, discovery and writes come back on
 * mGattCallback, which reports to callBack. After a successful discovery the command notifications
 * are switched on first, then ACTION_GATT_SERVICES_DISCOVERED is reported. Writes, descriptor
 * writes and the MTU request all pass through enqueue, nextWrite and writeDone, sharing writeQueue
 * and isWriting under the service's monitor. Incoming notifications are routed by characteristic
 * UUID to the board, battery, real-time, command or file callbacks. initialize must run before
 * connect, and discoverService only after ACTION_GATT_CONNECTED.
 */
package elvitec.com.peodo.digitalNote;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import elvitec.com.peodo.ULog;
import elvitec.com.peodo.compress.DigitalNoteBLEPacket;
import elvitec.com.peodo.compress.DigitalNoteInfo;
import elvitec.com.peodo.model.DeviceInformation;

/**
 * Bound service that holds the GATT connection to the board for DigitalNoteController. Status,
 * command replies, battery and board positions go to the BluetoothLeServiceCallBack given in
 * initialize, on the thread the GATT callback runs on.
 * Android runs one GATT operation at a time, so writes, descriptor writes and the MTU request wait
 * in writeQueue and the next one starts when the previous one reports back.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {

    /**
     * These strings are passed straight to bluetoothServiceStatusCallBack; this class never sends
     * them as Intents.
     */
    public final static String ACTION_GATT_CONNECTED = "com.pendo.btLE.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.pendo.btLE.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.pendo.btLE.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * Queued as an Integer by setMtuNumber, so nextWrite can tell it apart from the Pair writes.
     */
    private static final int MTU_NUMBER = 247;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Stays null until initialize runs, and every GATT callback uses it, so initialize must come
     * before connect.
     */
    private BluetoothLeServiceCallBack callBack;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private String mBluetoothDeviceName;
    private DeviceInformation deviceInformation = new DeviceInformation();

    // GATT 操作队列: Pair(特征或描述符, 值) 或 Integer(MTU)
    private final LinkedList<Object> writeQueue = new LinkedList<>();
    /**
     * True from the moment an operation starts until its completion callback calls writeDone, or
     * until the start fails.
     */
    private boolean isWriting = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Returns false when the device has no Bluetooth adapter; connect uses mBluetoothAdapter
     * without a check, so only call it after a true result.
     */
    public boolean initialize(BluetoothLeServiceCallBack bluetoothLeServiceCallBack) {
        callBack = bluetoothLeServiceCallBack;
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * Returns whether connectGatt produced a GATT object, not whether the link is up; the link
     * state arrives later in onConnectionStateChange.
     */
    public boolean connect(String address) {
        if (mBluetoothGatt != null) {
            // Closes the previous GATT so its callbacks stop before a new one replaces it.
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        // The name comes from the system's cache and can be null before the device has been seen
        // by name.
        mBluetoothDeviceName = device.getName();
        ULog.i(this, "connect " + address);
        // autoConnect is false, so this makes one direct connection attempt.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // mBluetoothGatt is kept; the queue is cleared when the resulting STATE_DISCONNECTED
            // arrives in onConnectionStateChange.
            mBluetoothGatt.disconnect();
        }
    }

    public void discoverService() {
        // Needs a prior connect; the result comes back in onServicesDiscovered.
        mBluetoothGatt.discoverServices();
    }

    public void setMtuNumber() {
        // The MTU request shares the write queue, so it never overlaps a write that is still
        // running.
        enqueue(MTU_NUMBER);
    }

    public void enableRealTimeNotify() {
        enableNotify(DigitalNoteInfo.SERVICE_REAL_TIME, DigitalNoteInfo.CHARACTERISTIC_REAL_TIME, DigitalNoteInfo.DESCRIPTOR_REAL_TIME);
    }

    public void enableDiscoveryUploadFileServiceNotify() {
        enableNotify(DigitalNoteInfo.SERVICE_UPLOAD_FILE, DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY, DigitalNoteInfo.DESCRIPTOR_UPLOAD_FILE);
    }

    // 查询设备 ID, 回复 0xBF 由控制器写入 DeviceInformation
    public void queryDeviceInfo() {
        // A null descriptor makes the value go to the characteristic itself.
        writeCharacteristic(DigitalNoteInfo.SERVICE_COMMAND, DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE, null, DigitalNoteBLEPacket.queryDeviceID());
    }

    // 停止大文件传输: 丢掉还在排队的写入
    public void stopBigFileTransfer() {
        // Uses the same monitor as enqueue and nextWrite, so it can't run between a poll and its
        // start. An operation already started still finishes, and isWriting stays set until its
        // callback.
        synchronized (this) {
            writeQueue.clear();
        }
    }

    public String getMACADDRESS() {
        return mBluetoothDeviceAddress;
    }

    public String getDviceName() {
        return mBluetoothDeviceName;
    }

    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    /**
     * Writes value to the characteristic, or to its descriptor when descriptor is not null. Writes
     * to a service the board has not (yet) shown are dropped.
     */
    public void writeCharacteristic(UUID service, UUID characteristic, UUID descriptor, byte[] value) {
        // Null when there is no GATT or the service or characteristic is unknown; the write is
        // then dropped silently.
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        if (gattCharacteristic == null) {
            return;
        }
        // getDescriptor returns null for an unknown descriptor UUID, and then nothing is queued.
        Object target = descriptor == null ? gattCharacteristic : gattCharacteristic.getDescriptor(descriptor);
        if (target != null) {
            enqueue(new Pair<>(target, value));
        }
    }

    public void writeCharacteristic(UUID service, UUID characteristic, ArrayList<byte[]> packets) {
        // Packets are queued in list order, and the FIFO queue sends them one at a time in that
        // same order.
        for (byte[] packet : packets) {
            writeCharacteristic(service, characteristic, null, packet);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    private void enableNotify(UUID service, UUID characteristic, UUID descriptor) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        if (gattCharacteristic == null) {
            return;
        }
        // The local notification switch takes effect at once and is not queued; the board also
        // needs the CCC descriptor write queued below.
        mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        writeCharacteristic(service, characteristic, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Synchronized so callers on any thread and the GATT callback thread see one consistent queue.
     */
    private synchronized void enqueue(Object operation) {
        writeQueue.add(operation);
        nextWrite();
    }

    /**
     * Starts queued operations until one is under way. The GATT callback may answer inside the
     * call (it does under Robolectric), so isWriting is only reset here when the start failed.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private synchronized void nextWrite() {
        // Loops so a start that fails moves on to the next operation instead of stalling. Example:
        // with [MTU, write A] queued, requestMtu returns true, so the loop exits; onMtuChanged
        // then calls writeDone, which starts A. With no GATT, the queue is kept as it is.
        while (!isWriting && !writeQueue.isEmpty() && mBluetoothGatt != null) {
            // The operation is removed before it starts, so a failed start drops it and it is not
            // retried.
            Object operation = writeQueue.poll();
            isWriting = true;
            boolean started;
            if (operation instanceof Integer) {
                started = mBluetoothGatt.requestMtu((Integer) operation);
            } else {
                // Only Integer and Pair values are ever queued, so anything that isn't an Integer
                // is a Pair.
                Pair<Object, byte[]> write = (Pair<Object, byte[]>) operation;
                if (write.first instanceof BluetoothGattDescriptor) {
                    BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) write.first;
                    // The value is set only now because queued writes to the same characteristic
                    // share one object; setting it at enqueue time would overwrite values that are
                    // still waiting.
                    descriptor.setValue(write.second);
                    started = mBluetoothGatt.writeDescriptor(descriptor);
                } else {
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) write.first;
                    characteristic.setValue(write.second);
                    started = mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }
            if (!started) {
                isWriting = false;
            }
        }
    }

    /**
     * Runs for every completion whatever its status, so a failed write is not repeated.
     */
    private synchronized void writeDone() {
        isWriting = false;
        nextWrite();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // ULog takes its tag from the anonymous callback's simple class name, so this line
            // logs with an empty tag.
            ULog.i(this, "onConnectionStateChange status = " + status + " newState = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callBack.bluetoothServiceStatusCallBack(ACTION_GATT_CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Locks the outer service, since this here is the callback. Pending writes are
                // dropped so they don't reach a later connection, and isWriting is reset because
                // no callback will come for an operation that was cut off.
                synchronized (BluetoothLeService.this) {
                    writeQueue.clear();
                    isWriting = false;
                }
                callBack.bluetoothServiceStatusCallBack(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is reported to callBack.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 命令通道的通知先打开, 版本、电量等回复都从这里来
                enableNotify(DigitalNoteInfo.SERVICE_COMMAND, DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY, DigitalNoteInfo.DESCRIPTOR_COMMAND_NOTIFY);
                callBack.bluetoothServiceStatusCallBack(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write status is not checked; any completion frees the queue.
            writeDone();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeDone();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The granted mtu is only logged; packet sizes are not adapted to it here.
            ULog.i(this, "onMtuChanged mtu = " + mtu);
            writeDone();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            // This is the deprecated getValue form, which reads the value cached on the
            // characteristic object.
            byte[] data = characteristic.getValue();
            if (DigitalNoteInfo.CHARACTERISTIC_REAL_TIME.equals(uuid)) {
                // 棋盘帧: 标签 + 32 字节
                if (data.length == 33) {
                    // Skips the tag byte: copyOfRange(data, 1, 33) gives indexes 1 to 32, the 32
                    // board bytes that getFen converts.
                    callBack.bluetoothServiceChessCallBack(DigitalNoteController.getFen(Arrays.copyOfRange(data, 1, 33)));
                } else {
                    callBack.bluetoothServiceRealTimeCallBack(characteristic);
                }
            } else if (DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY.equals(uuid)) {
                // 电量帧 0x2a, 长度 2: 电量, 是否充电
                if (data[0] == 0x2a && data[1] == 2) {
                    // & 0xFF reads each byte as unsigned; for example {0x2a, 2, 80, 1} gives (80,
                    // 1), and a byte 0xC8 gives 200 rather than -56.
                    callBack.bleServiceChessBatteryStatus(data[2] & 0xFF, data[3] & 0xFF);
                } else {
                    callBack.bluetoothServiceCommandNotifyCallBack(characteristic);
                }
            } else if (DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY.equals(uuid)) {
                // Notifications from any other characteristic are ignored.
                callBack.bluetoothServiceFileTransferCallBack(characteristic);
            }
        }
    };
}
