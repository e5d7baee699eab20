/*
 * Wraps a USB service behind a single shared controller so an app can find, connect and query a
 * physical chessboard through one callback object. Calls go out by posting events on the EventBus:
 * send events carry a string and a numeric tag, and a select event carries the parsed vendor id.
 * Replies come back on the same bus and are routed by tag to the matching method of the callback
 * set in prepareServices. That method must run first, since every handler uses the stored
 * callback. Permission, connection and status flags are shared between the outgoing calls and the
 * incoming handlers.
 */
package elvitec.com.otg.pendonoteotgcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

import elvitec.com.otg.pendonoteotgcontroller.events.LogMessageEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.PrepareDevicesListEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.SelectDeviceEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.ShowDevicesListEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.USBDataReceiveEvent;
import elvitec.com.otg.pendonoteotgcontroller.events.USBDataSendEvent;
import elvitec.com.otg.pendonoteotgcontroller.services.USBHIDService;

public class PhysicalChessboardUSBController extends Activity {

	public static int ON_RESUME = 1;
	public static int ON_CREATE = 2;
	public static int ON_OTHER = 3;
	private Intent usbService;
	protected EventBus eventBus = null;
	private static PhysicalChessboardUSBController instance = null;
	/**
	 * Set by a tag 21 reply and read when the checkDeviceState timer finishes.
	 */
	private boolean isDeviceStatus = false;
	private boolean isConnectDevice = false;
	private boolean isDeviceGetPermission = false;
	/**
	 * True while an ON_RESUME start is waiting for a permission reply (tag 96), so repeated
	 * resumes don't start the service twice.
	 */
	private boolean isDeviceGetPermissioning = false;
	private PhysicalChessboardUSBControllerCallBack physicalChessboardUSBControllerCallBack;
	private SharedPreferences sharedPreferences;
	private Context context;

	public byte testData[] = { 0x01, 0x12, 0x34, 0x56, 0x78, 0x09, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	public PhysicalChessboardUSBController() {
		try {
			// installDefaultEventBus throws if a default bus already exists, so the catch reuses
			// that bus instead.
			eventBus = EventBus.builder().logNoSubscriberMessages(false)
					.sendNoSubscriberEvent(false).installDefaultEventBus();
		} catch (EventBusException ex) {
			eventBus = EventBus.getDefault();
		}
		// Registering makes the @Subscribe methods below receive replies from the service.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	// 单例模式 对方法加锁，避免重复的多次创建实例及访问实例
	public synchronized static PhysicalChessboardUSBController getInstance() {
		if (instance == null) {
			instance = new PhysicalChessboardUSBController();
		}
		return instance;
	}

	/*
	 * This method should be called before any actions.
	 */
	public void prepareServices(Context context,
			PhysicalChessboardUSBControllerCallBack physicalChessboardUSBControllerCallBack,
			int request) {
		try {

			// Only ON_RESUME is guarded by the permission flags; ON_CREATE and ON_OTHER store the
			// context and start the service each time.
			if (request == ON_RESUME) {
				if (isDeviceGetPermission) {// If permission is granted, don't start the service again.
				} else {
					if (isDeviceGetPermissioning) {

					} else {
						isDeviceGetPermissioning = true;
						this.context = context;
						this.physicalChessboardUSBControllerCallBack = physicalChessboardUSBControllerCallBack;
						usbService = new Intent(context, USBHIDService.class);
						context.startService(usbService);
					}

				}

			} else if (request == ON_CREATE) {
				this.context = context;
				this.physicalChessboardUSBControllerCallBack = physicalChessboardUSBControllerCallBack;
				usbService = new Intent(context, USBHIDService.class);
				context.startService(usbService);
			} else if (request == ON_OTHER) {
				this.context = context;
				this.physicalChessboardUSBControllerCallBack = physicalChessboardUSBControllerCallBack;
				usbService = new Intent(context, USBHIDService.class);
				context.startService(usbService);
			}

		} catch (Exception e) {
			// Clears the in-progress flag so a later resume can retry, and reports the failure as
			// a tag -2 log event, which onLogMessageEvent turns into
			// onDeviceConnectedCallBack(false).
			isDeviceGetPermissioning = false;
			eventBus.post(new LogMessageEvent("fail connection", -2));
		}
	}

	/*
	 * Connection state messages received on the eventbus.
	 */
	@Subscribe
	public void onLogMessageEvent(LogMessageEvent event) {
		// Tags other than -1, 1 and -2 are ignored.
		if (event.getTag() == -1) {
			physicalChessboardUSBControllerCallBack.onDeviceDisconnectCallBack();
		} else if (event.getTag() == 1) {
			physicalChessboardUSBControllerCallBack
					.onDeviceConnectedCallBack(true);
		} else if (event.getTag() == -2) {
			physicalChessboardUSBControllerCallBack
					.onDeviceConnectedCallBack(false);
		}
	}

	/*
	 * Set device in HID mode.
	 */
	public void setHidMode() {
		eventBus.post(new USBDataSendEvent("hid", "1", 1000));
	}

	/*
	 * Remove device from the HID mode.
	 */
	public void removeHidMode() {
		// Same payload as setHidMode; only the tag (1001 versus 1000) tells the service which
		// action to take.
		eventBus.post(new USBDataSendEvent("hid", "1", 1001));
	}

	/*
	 * Search for a device.
	 */
	public void searchPhysicalChessboard() {
		eventBus.post(new PrepareDevicesListEvent());

	}

	/*
	 * callback from PrepareDevicesListEvent
	 */
	@Subscribe
	public void onShowDevicesListEvent(ShowDevicesListEvent event) {
		showListOfDevices(event.getCharSequenceArray());
	}

	/*
	 * Pass the devices names to the callback, with whether any were found.
	 */
	private void showListOfDevices(CharSequence[] devicesName) {
		// The flag is true exactly when the array has one or more names.
		if (devicesName.length > 0) {
			physicalChessboardUSBControllerCallBack.onGetDeviceListCallBack(
					devicesName, true);
		} else {
			physicalChessboardUSBControllerCallBack.onGetDeviceListCallBack(
					devicesName, false);
		}
	}

	/*
	 * Connect a device based on its vendorId, given as a hexadecimal string.
	 */
	public void connectPhysicalChessboard(String vendorId) {
		// Set before posting so disconnectPhysicalChessboard will later allow stopping the
		// service.
		isConnectDevice = true;
		// The id is read as base 16, so "1A2B" becomes 6699; a non-hex string throws
		// NumberFormatException to the caller.
		Integer getVendorIdId = Integer.parseInt(vendorId, 16);
		eventBus.post(new SelectDeviceEvent(getVendorIdId));
	}

	/*
	 * Method to get MCU version of device.
	 */
	public void queryMCUVersion() {
		eventBus.post(new USBDataSendEvent("usb", "27", 27));
	}

	/*
	 * Method to get sn code.
	 */
	public void querySNCode() {
		eventBus.post(new USBDataSendEvent("snCode", "70", 70));
	}

	@Subscribe
	public void onUSBDataReceiveEvent(USBDataReceiveEvent event) {
		// Real time event
		if (event.getTag() == 11) {

			// Data is expected as "X Y P"; for example "100 200 5" gives raw (100, 200, 5) and
			// converted (19740, 12200, 5).
			String[] points = event.getData().split(" ");
			try {
				int X = Integer.parseInt(points[0]);
				int Y = Integer.parseInt(points[1]);
				int P = Integer.parseInt(points[2]);
				physicalChessboardUSBControllerCallBack.onGetRealTimePoints(X,Y,P);
				int XNew = 19840-X;
				int YNew = 12400-Y;
				physicalChessboardUSBControllerCallBack.onGetRealTimeConvertPoints(XNew,YNew,P);
			} catch (NumberFormatException e) {
				// A non-numeric token drops the event, and no callback runs if X, Y or P fails to
				// parse.
				e.printStackTrace();
			}
		} else if (event.getTag() == 21) {// State
			if (event.getBytesCount() >= 0) {
				isDeviceStatus = true;
			}
		} else if (event.getTag() == 28) {// Get firmWare version
			physicalChessboardUSBControllerCallBack
					.onGetMCUVersionCallBack(event.getData());
		} else if (event.getTag() == 71) {// get sn code
			physicalChessboardUSBControllerCallBack.onGetSNCodeCallBack(event
					.getData());
		} else if (event.getTag() == 90) {
			// no file exists
			physicalChessboardUSBControllerCallBack
					.onCallbackForUpgradeFirmWareNoDocumentExists(event
							.getData());
		} else if (event.getTag() == 91) {
			// update successful
			physicalChessboardUSBControllerCallBack
					.onCallbackForUpgradeFirmWareSuccess();
		} else if (event.getTag() == 92) {
			// update failed
			physicalChessboardUSBControllerCallBack
					.onCallbackForUpgradeFirmWareFail();
		} else if (event.getTag() == 93) {
			// upgrade progress ,percentage
			physicalChessboardUSBControllerCallBack
					.onProgressCallbackForUpgradeFirmWare(Integer
							.parseInt(event.getData()));
		} else if (event.getTag() == 94) {
			// When device unplug
			physicalChessboardUSBControllerCallBack
					.onDeviceDisconnectCallBack();
		} else if (event.getTag() == 95) {
			// Ask the caller to prepare the services again
			physicalChessboardUSBControllerCallBack.onPrepareServices();
		} else if (event.getTag() == 96) {
			// Any permission reply ends the pending request; a byte count of 1 means granted, and
			// every other count means denied.
			isDeviceGetPermissioning = false;
			if (event.getBytesCount() == 1) {
				isDeviceGetPermission = true;
				physicalChessboardUSBControllerCallBack
						.onDeviceGetPermission(true);
			} else {
				isDeviceGetPermission = false;
				physicalChessboardUSBControllerCallBack
						.onDeviceGetPermission(false);
			}

		} else if (event.getTag() == 78) {
			physicalChessboardUSBControllerCallBack.onGetChessFenCallBack(event
					.getData());
		} else if (event.getTag() == 79) {
			physicalChessboardUSBControllerCallBack
					.onGetChessMyFenCallBack(event.getData());
		}
	}

	public void transferNewestChessStatusFileData() {

	}

	public void onUploadChessStatus() {

	}

	public void stopTransfer() {

	}

	public void switchToRealTimeMode() {

	}

	public void switchToUploadMode() {

	}

	/*
	 * Method to upgrade firmware 
	 * filePath is a string format path
	 */
	public void upgradMCUVersion(String filePath) {
		// Progress and outcome come back as tags 90 to 93 in onUSBDataReceiveEvent.
		eventBus.post(new USBDataSendEvent("upgradMCU", filePath, 42));
	}

	public void resetHardware() {

	}

	public void resetFactory() {

	}

	public void getFirmwareVersionMCU() {
	}

	public void getFirmwareVersionBLE() {

	}

	public void getBatteryState() {
	}

	public void setDeviceName(String arg) {

	}

	public void getDeviceName() {
	}

	/*
	 * Method called to disconnect a USB device.
	 */
	public void disconnectPhysicalChessboard(Context context) {
		if (isDeviceGetPermission) {
			// The permission flag is cleared only when the service stops, which it does only for a
			// context of the same class as the one stored.
			if (isConnectDevice && context != null && this.context != null
					&& this.context.getClass().equals(context.getClass())) {
				// Stopping clears both flags and the stored context, so a new prepareServices call
				// is needed before reconnecting.
				if (usbService != null) {
					isDeviceGetPermission = false;
					isConnectDevice = false;
					this.context.stopService(usbService);
					this.usbService = null;
					this.context = null;
				}
			}
		}

	}

	/*
	 * Method to get current status of device
	 */
	public void checkDeviceState() {
		// The timer waits 2000 ms and ignores its ticks; at the end it reports whatever a tag 21
		// reply has set by then, so a reply slower than that reports false.
		CountDownTimer cdt = new CountDownTimer(2000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				physicalChessboardUSBControllerCallBack
						.onCheckDeviceState(isDeviceStatus);
			}
		};
		// Reset before the query is posted, so a status flag left over from an earlier check can't
		// be reported.
		isDeviceStatus = false;
		cdt.start();
		eventBus.post(new USBDataSendEvent("eviceState", "21", 21));

	}

	public void setDeviceDateTimeWithSecond() {

	}

	public void getDeviceDataTimeWithSecond() {

	}

	public void setSNCode(String arg) {
		// Codes longer than 10 characters or empty are dropped without any callback.
		if (arg.length() > 10 || arg.length() == 0)
			return;

		// Here the code itself travels in the first field of the event, with tag 701.
		eventBus.post(new USBDataSendEvent(arg, "701", 701));

	}

	public void searchSnCode() {
		eventBus.post(new USBDataSendEvent("snCode", "77", 77));

	}

	public void deleteNewestChessStatusFileData() {

	}

	/* Method to get FEN string from from chess data array
	 * 
	 */
	public String getFen(byte[] data) {

		// Index 0 ('s') marks an empty square; indexes 1 to 12 are the piece letters.
		char[] pieces = {'s', 'q', 'k', 'b', 'p', 'n', 'R', 'P', 'r', 'B', 'N', 'Q', 'K'};
		String fen = "";
		int empty = 0;
		for (int i = 0; i < 8; i++) { // rank
			for (int j = 0; j < 8; j++) {	// file
				char p = 's';
				// Each byte holds two squares, and byte 0 is skipped: square (0,0) is the low
				// nibble of data[1], (0,1) its high nibble, and (0,2) the low nibble of data[2].
				if (j % 2 == 0) {
					p = pieces[data[(i * 8 + j) / 2 + 1] & 0x0f];
				} else {
					p = pieces[(data[(int) Math.floor((i * 8 + j) / 2 + 1)] >> 4) & 0x0f];
				}
				if(p == 's') {
					empty++;
				} else {
					// A run of empty squares is written as a digit before the next piece, so
					// empty, empty, empty, K, then four empty squares gives "3K4".
					if (empty > 0) {
						fen += empty;
						empty = 0;
					}
				}
				if(p != 's') {
					fen += p;
				}
			}
			if (empty > 0) {
				fen += empty;
			}
			// Ranks are joined with "/" and none follows the eighth, so the result is only the
			// piece placement field.
			if (i < 7) {
				fen += "/";
			}
			empty = 0;
		}
		return fen;
	}

}
