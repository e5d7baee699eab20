/*
 * Stand-in for the BLE chessboard: a plain replacement written from this project's callers
 * (DigitalNoteScanner, BlechessActivity, BluetoothLeService, DigitalNoteController), not from the
 * board's firmware, for runs and tests under Robolectric's Bluetooth shadows. It advertises a name
 * and a 62-byte scan record to the running LE scans, accepts the GATT connection with the services
 * of DigitalNoteInfo, answers the mode switch (ACK 0x23), battery (0x2a) and version (0x28)
 * queries, keeps every command written to it, and sends board frames for the positions it is given.
 * Replies and frames arrive on the main looper, and only on characteristics whose notifications
 * the app turned on.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import elvitec.com.peodo.compress.DigitalNoteInfo;

public class StandInBoard {
    private static final String PIECES = "sqkbpnRPrBNQK"; // 棋子代码 0..12, 同 DigitalNoteController.getFen
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    public int battery = 75;
    public boolean charging = false;
    public String version = "BLE-CHESS 1.0";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> commands = new ArrayList<>();
    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<>());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private String position;

    /** A board with this address and advertised name; turns the phone's Bluetooth on. */
    public StandInBoard(String address, String name) {
        this.address = address;
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement, heard by every LE scan running now. */
    public void advertise(int rssi) {
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[62]; // 31 字节广播 + 31 字节扫描响应 (全 0)
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadow.getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /** Places a position (FEN piece placement); the board reports it while real-time frames are on. */
    public void sendPosition(String placement) {
        position = placement;
        main.post(() -> notify(DigitalNoteInfo.CHARACTERISTIC_REAL_TIME, frame(placement)));
    }

    /** The commands written to the board, as upper-case hex, oldest first. */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /**
     * The inverse of DigitalNoteController.getFen after a tag byte: two squares a byte, rank 8
     * first, each rank's four bytes from file h back to file a, the even file (a = 0) high.
     */
    static byte[] frame(String placement) {
        byte[] frame = new byte[33];
        frame[0] = 0x11;
        int square = 0;
        for (char c : placement.toCharArray()) {
            if (Character.isDigit(c)) {
                square += c - '0';
            } else if (c != '/') {
                int code = PIECES.indexOf(c);
                int file = square % 8;
                frame[(square - file + 7 - file) / 2 + 1] |= file % 2 == 0 ? code << 4 : code;
                square++;
            }
        }
        return frame;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying.clear();
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        main.post(() -> shadow.notifyConnection(address));
    }

    private static List<BluetoothGattService> services() {
        return Arrays.asList(
                service(DigitalNoteInfo.SERVICE_REAL_TIME, DigitalNoteInfo.CHARACTERISTIC_REAL_TIME, null),
                service(DigitalNoteInfo.SERVICE_COMMAND, DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY, DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE),
                service(DigitalNoteInfo.SERVICE_UPLOAD_FILE, DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_NOTIFY, DigitalNoteInfo.CHARACTERISTIC_UPLOAD_FILE_WRITE));
    }

    private static BluetoothGattService service(UUID uuid, UUID notify, UUID write) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        if (write != null) {
            service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    private void answer(byte[] command) {
        synchronized (this) {
            StringBuilder hex = new StringBuilder();
            for (byte b : command) {
                hex.append(String.format("%02X", b));
            }
            commands.add(hex.toString());
        }
        byte[] reply = null;
        if (command[0] == 0x21) { // 切换模式: ACK
            reply = new byte[]{0x23, 0x01, 0x00};
        } else if (command[0] == 0x29) { // 电量: 电量, 是否充电
            reply = new byte[]{0x2a, 0x02, (byte) battery, (byte) (charging ? 1 : 0)};
        } else if (command[0] == 0x27) { // 版本
            byte[] text = version.getBytes();
            reply = new byte[text.length + 2];
            reply[0] = 0x28;
            reply[1] = (byte) text.length;
            System.arraycopy(text, 0, reply, 2, text.length);
        }
        if (reply != null) {
            byte[] value = reply;
            main.post(() -> notify(DigitalNoteInfo.CHARACTERISTIC_COMMAND_NOTIFY, value));
        }
    }

    /** Sends value on the characteristic now, as the board does, if the app turned its notifications on. */
    public void notify(UUID uuid, byte[] value) {
        if (!isConnected() || !notifying.contains(uuid)) {
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic, value);
                return;
            }
        }
    }

    /** Sits between the shadow GATT and the app's callback, to see what the app writes. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (DigitalNoteInfo.CHARACTERISTIC_COMMAND_WRITE.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                answer(characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && notifying.add(uuid)
                    && DigitalNoteInfo.CHARACTERISTIC_REAL_TIME.equals(uuid) && position != null) {
                sendPosition(position); // 打开实时通知时报告当前局面
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
