package elvitec.com.peodo.digitalNoteLE;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs one LE scan with the given callback and stops it by itself once the scan period has
 * passed. DigitalNoteScanner polls isScanning() from its own thread to learn that the scan ended.
 */
@SuppressLint("MissingPermission")
public class BleDevicesScanner {

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    // 扫描时间到后在主线程停止扫描
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private long scanPeriod = 3000;
    private volatile boolean isScanning = false;

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public BleDevicesScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter = adapter;
        leScanCallback = callback;
    }

    public void setScanPeriod(int millionSecond) {
        scanPeriod = millionSecond;
    }

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * A scan already running is restarted with a fresh period.
     */
    public void start() {
        if (isScanning) {
            stop();
        }
        isScanning = bluetoothAdapter.startLeScan(leScanCallback);
        if (isScanning) {
            mainThreadHandler.postDelayed(stopRunnable, scanPeriod);
        }
    }

    public void stop() {
        mainThreadHandler.removeCallbacks(stopRunnable);
        if (isScanning) {
            isScanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
}
