/*
 * Drives the device's Bluetooth LE adapter to scan for devices and reports adapter and scan state
 * to a DigitalNoteScannerCallBack. discoverDevice starts a timed scan through BleDevicesScanner,
 * plus a watcher thread that reports when the scan ends. Each result arrives in onLeScan, which
 * calls a filter hook or plain hook immediately and then posts a message for onBLeDeviceFound.
 * Status reports and found-device reports go through one Handler, so they reach the callback in
 * posting order on the thread that built this object.
 */
package elvitec.com.peodo.digitalNoteLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import elvitec.com.peodo.digitalNote.DigitalNoteConnectorInfo;

public class DigitalNoteScanner  extends  DigitalNoteConnectorInfo implements BluetoothAdapter.LeScanCallback  {

    /**
     * Default scan length in milliseconds. It is pushed to the scanner on each discoverDevice
     * call, so setScanPeriod only affects scans started afterwards.
     */
    private int           SCAN_PERIOD = 3000;
    private BluetoothAdapter bluetoothAdapter;
    private BleDevicesScanner scanner;
    private Context context;
    private DigitalNoteScannerCallBack callback ;
    public static final int SCAN_TYPE_SEARCH = 8080;
    public static final int SCAN_TYPE_AUTO = 9090;

    private final int HANDLER_SEARCH_DEVICE_FOUND = 9901 ;
    private final int HANDLER_BT_STATUS_CHANGE = 9902 ;
    private final int HANDLER_SCAN_STATUS_CHANGE = 9903 ;

    /**
     * Fetches the adapter from the system Bluetooth service once. The scanner built here is reused
     * by every later scan and stop call.
     */
    public DigitalNoteScanner(Context ctx, DigitalNoteScannerCallBack callBack) {

        context = ctx ;
        callback = callBack ;
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        scanner = new BleDevicesScanner(bluetoothAdapter, this);
    }



    public boolean isBLESupport() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public BluetoothAdapter getBluetoothAdapter()
    {
        return bluetoothAdapter ;
    }


    /**
     * A named device that passes the filter fires the filter hook, any other named device the
     * plain realtime hook; either posts HANDLER_SEARCH_DEVICE_FOUND once. The length test comes
     * first, so a record of any other length skips the filter.
     */
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Named device whose scan record is 62 bytes with zero bytes at hex offsets 63-66
        if (byteArrayToHexStr(scanRecord).length() == 124 && byteArrayToHexStr(scanRecord).substring(63, 65).equals("00") && byteArrayToHexStr(scanRecord).substring(65, 67).equals("00") && device.getName() != null ) {

            // Each message carries its own result, so several results that arrive before the
            // handler runs are each reported.
            callback.onRealTimeBLeDeviceFilterFound(device, rssi, scanRecord);
            // The device and the record share one Message obj as an Object array, with rssi
            // carried in arg1; handleMessage unpacks them in that same order.
            mHandler.obtainMessage(HANDLER_SEARCH_DEVICE_FOUND, rssi, 0, new Object[]{device, scanRecord}).sendToTarget();
        }
        else if (device.getName() != null)
        {

            // This hook runs immediately on the scan callback's thread, while onBLeDeviceFound
            // runs later on the handler's thread.
            callback.onRealTimeBLeDeviceFound(device, rssi, scanRecord);
            mHandler.obtainMessage(HANDLER_SEARCH_DEVICE_FOUND, rssi, 0, new Object[]{device, scanRecord}).sendToTarget();
        }
    }



    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the length doubles. The
     * 0xFF mask turns a signed byte such as -1 into 255, which gives "FF" instead of a negative
     * index. For a 62-byte record the result is 124 characters, and characters 63 to 66 cover the
     * low half of byte 31, all of byte 32 and the high half of byte 33.
     */
    private String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null){
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        int v;
        for (int j = 0; j < byteArray.length; j++){
            v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public void setScanPeriod(int millionSecond)
    {
        SCAN_PERIOD = millionSecond ;
    }

    /**
     * If Bluetooth is off, this reports the adapter as off and returns false. Otherwise it reports
     * scanning on, starts the scanner, and returns true without waiting for the scan to finish.
     */
    public boolean discoverDevice()
    {
        if ( !isBLEEnabled() ) {
            mHandler.obtainMessage( HANDLER_BT_STATUS_CHANGE, 0, 0).sendToTarget();
            return false;
        }

        mHandler.obtainMessage( HANDLER_SCAN_STATUS_CHANGE, 1, 0).sendToTarget();
        scanner.setScanPeriod( SCAN_PERIOD );
        scanner.start() ;

        // Report the end of the scan once the scanner stops
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The loop polls every 200 ms, and the finally block reports scanning off
                    // whether the loop ends normally or through interruption.
                    while( scanner.isScanning() ) {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
                finally {
                    mHandler.obtainMessage( HANDLER_SCAN_STATUS_CHANGE, 0, 0).sendToTarget();
                }
            }

        }).start();

        return true ;
    }

    public boolean isBLEEnabled()
    {
        return bluetoothAdapter.isEnabled() ;
    }

    public boolean isScanning()
    {
        return scanner.isScanning() ;
    }

    public void stopDiscover()
    {
        scanner.stop() ;
        // This reports scanning off at once, but the watcher thread from discoverDevice may report
        // it again when it sees the scanner stop, so the callback can receive false twice.
        mHandler.obtainMessage( HANDLER_SCAN_STATUS_CHANGE, 0, 0).sendToTarget();
    }

    public void setBluetoothAdapterEnable( boolean enable )
    {
        if ( enable ) {

            bluetoothAdapter.enable();

            // Poll up to ten times for the adapter to come up
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Ten 200 ms checks give about two seconds; if the adapter is still off after
                    // that, no status message is posted.
                    for( int i = 0 ; i < 10 ; i++)
                    {
                        try {
                            Thread.sleep(200);
                        }catch (InterruptedException e)
                        {
                            Thread.currentThread().interrupt();
                            e.printStackTrace();
                        }

                        if ( isBLEEnabled() ) {
                            mHandler.obtainMessage(HANDLER_BT_STATUS_CHANGE, 1, 0).sendToTarget();
                            break;
                        }
                    }
                }

            }).start();
        }
        else
        {
            bluetoothAdapter.disable();
            // Reports the adapter as off immediately, without waiting for it to finish turning
            // off.
            mHandler.obtainMessage( HANDLER_BT_STATUS_CHANGE, 0, 0).sendToTarget();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {

            switch (m.what) {
                case HANDLER_SEARCH_DEVICE_FOUND:

                    callback.onBLeDeviceFound((BluetoothDevice) ((Object[]) m.obj)[0], m.arg1, (byte[]) ((Object[]) m.obj)[1]);

                    break;
                case HANDLER_BT_STATUS_CHANGE:
                    // A nonzero arg1 means on or scanning; discoverDevice, stopDiscover and
                    // setBluetoothAdapterEnable post 1 or 0.
                    callback.onBluetoothStatusChanged( (m.arg1 != 0));
                    break;
                case HANDLER_SCAN_STATUS_CHANGE:
                    callback.onBLeScanStatusChanged( (m.arg1 != 0));
                    break;

            }
        }
    };



}
