/*
 * Every method here has an empty body, so the base class ignores every event and a caller sees
 * behaviour only by overriding. The hooks receive a raw GATT characteristic, a string, or int
 * values, and one hook takes no arguments at all.
 */
package elvitec.com.peodo.digitalNote;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The class is concrete rather than abstract, so a subclass can override just the hooks it needs.
 */
public class BluetoothLeServiceCallBack {

    public void bluetoothServiceCommandNotifyCallBack(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

    }

    public void bluetoothServiceRealTimeCallBack(BluetoothGattCharacteristic characteristic) {

    }

    public void bluetoothServiceFileTransferCallBack(BluetoothGattCharacteristic characteristic) {

    }

    public void bluetoothServiceStatusCallBack(String bleStatus) {

    }


    public void bluetoothServiceChessCallBack(String chessFen) {

    }

    public void bluetoothServiceChessMyfenCallBack(String myChessFEN) {

    }

    public void bleServiceChessStandFenFileMode(String fileModeStandFen) {

    }

    public void bleServiceChessMyFenFileMode(String fileModeMyFen) {

    }

    public void bleServiceChessBatteryStatus(int batteryNmuber, int batteryStatus) {

    }

    public void onChessFileModeCount(int chessFileModeCount) {

    }

    public void onChessFileModeUploadSuccess() {

    }
}
