package elvitec.com.peodo.digitalNoteLE;

import android.bluetooth.BluetoothDevice;

/**
 * Declared abstract, but no method is abstract. Overrides of the two status methods should call
 * super, or the getters keep returning stale values.
 */
public abstract class DigitalNoteScannerCallBack {

    private boolean bluetoothStatus;
    private boolean bleScanStatus;

    /**
     * Constructor
     */
    public  DigitalNoteScannerCallBack(){

    }
    /**
     * onBluetoothStatusChanged, onBluetoothStatusChanged
     * @param isEnabled :   Bluetooth is OK or not
     */
    public void onBluetoothStatusChanged( boolean isEnabled )
    {
          bluetoothStatus = isEnabled ;
    }

    /**
     * onBLeScanStatusChanged, onBLeScanStatusChanged
     * @param isScanning   :   if Scanning or not
     */
    public void onBLeScanStatusChanged( boolean isScanning )
    {
        bleScanStatus = isScanning ;
    }

    /**
     * onBLeDeviceFound, onBLeDeviceFound
     * @param device       :   BluetoothDevice
     * @param rssi         :   signal strength
     * @param scanRecord   :   scanRecord
     */
    public void onBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord)
    {

    }


    /**
     * onRealTimeBLeDeviceFound, onRealTimeBLeDeviceFound
     * @param device       :   BluetoothDevice
     * @param rssi         :   signal strength
     * @param scanRecord   :   scanRecord
     */
    public void onRealTimeBLeDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord)
    {

    }

    /**
     * onRealTimeBLeDeviceFilterFound, onRealTimeBLeDeviceFilterFound
     * @param device       :   BluetoothDevice
     * @param rssi         :   signal strength
     * @param scanRecord   :   scanRecord
     */
    public void onRealTimeBLeDeviceFilterFound(BluetoothDevice device, int rssi, byte[] scanRecord)
    {

    }

    /**
     * get the status of getBluetoothStatus
     */
    public boolean getBluetoothStatus(){
        // Returns false until the first onBluetoothStatusChanged call. After that it holds the
        // last reported value, not the live adapter state.
        return bluetoothStatus;
    }

    /**
     * get the status of getBleScanStatus
     */
    public boolean getBLeScanStatus(){
        // Returns false until the first onBLeScanStatusChanged call, and the last reported value
        // after that.
        return bleScanStatus;
    }

}
