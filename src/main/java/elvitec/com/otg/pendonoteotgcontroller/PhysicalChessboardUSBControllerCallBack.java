package elvitec.com.otg.pendonoteotgcontroller;

/**
 * Base class with empty defaults, so subclasses override only what they need. The controller calls
 * these on whatever thread delivers the EventBus event. Both point callbacks fire for every
 * realtime sample, raw first. onCheckDeviceState fires 2 seconds after checkDeviceState. Its value
 * is true only if a tag-21 reply arrived in that time. The upgrade progress value is the reply
 * text parsed as a decimal integer. After onDeviceGetPermission(true), ON_RESUME no longer
 * restarts the service.
 */
public class PhysicalChessboardUSBControllerCallBack {
	// Get the list of devices.
	public void onGetDeviceListCallBack(CharSequence[] devicesArrays,
			boolean isHaveDevice) {

	}

	// Callback to check if the device is connected.
	public void onDeviceConnectedCallBack(boolean isSuccess) {

	}

	// Callback with the result of the USB permission request.
	public void onDeviceGetPermission(boolean isSuccess) {

	}

	// Callback asking the caller to prepare the services again.
	public void onPrepareServices() {

	}

	// Callback for USB device disconnection.
	public void onDeviceDisconnectCallBack() {

	}

	// Callback to get the Realtime Coordinates of the pointer.
	public void onGetRealTimePoints(int X, int Y, int P) {

	}

	// Callback with the realtime coordinates converted to
	// (19840 - X, 12400 - Y).
	public void onGetRealTimeConvertPoints(int X, int Y, int P) {

	}

	// Callback for the firmware version of MCU
	public void onGetMCUVersionCallBack(String version) {

	}

	// callback for the ble version
	public void onGetBLEVersionCallBack(String bleVersion) {

	}

	// Callback for the battery status
	public void onGetBatteryStateCallBack(String percentage) {

	}

	// Callback for the chessboard SN Code
	public void onGetSNCodeCallBack(String snCode) {

	}

	// percentage of progress when upgrading firmware
	public void onProgressCallbackForUpgradeFirmWare(int progress) {

	}

	// Indicates successful firmware update
	public void onCallbackForUpgradeFirmWareSuccess() {

	}

	// Indicates failure to update firmware
	public void onCallbackForUpgradeFirmWareFail() {

	}

	// Called when the firmware file to be updated does not exist
	public void onCallbackForUpgradeFirmWareNoDocumentExists(String error) {

	}

	// check if the device is connected.
	public void onCheckDeviceState(Boolean isConnect) {

	}

	// Callback for the FEN from physical chessboard
	public void onGetChessFenCallBack(String chessFen) {
	}

	// set of chessboard name
	public void setDeviceNameCallBack(boolean isSuccess) {
	}

	// get the name of chessboard
	public void onGetDeviceNameCallBack(String name) {
	}

	// callback when starting Recording Mode
	public void onRegisterNewGameCallBack(String dis) {
	}

	// set current time of the chess board
	public void onSetDateTimeWithSecondCallBack(boolean isSuccess) {
	}

	// get current time of the chess board
	public void onGetDeviceDataTimeWithSecondCallBack(long dis) {
	}

	// Current recorded data is corrupted or not
	public void crcResultCallBack(boolean dis) {

	}

	// running while OTG chess transmits file data to the mobile
	// device
	public void onProgressCallbackForUploadChessStatusCallBack(
			String chessFenStatus, long beginCount) {

	}

	// run when finish transmission,int speed, means speed of the transmission
	public void onUploadChessStatusCallBack(int speed, int itemsCount,
			int totalItemsCount) {
	}

	// Callback for the real time data
	public void getRealTimeEachChessStatusCallBack(String dis, long beginCount) {
		
	}
	
	// Callback for MyFEN from physical chessboard
	public void onGetChessMyFenCallBack(String chessFen) {
		
	}
}
