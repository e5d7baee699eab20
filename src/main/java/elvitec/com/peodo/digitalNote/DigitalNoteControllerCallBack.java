package elvitec.com.peodo.digitalNote;

/**
 * Base class of no-op notifications. A subclass overrides what it needs, and every method not
 * overridden does nothing when called.
 */
public class DigitalNoteControllerCallBack {

    private boolean connectStatusReady = false;

    /**
     * No setup happens here, so subclasses need to pass nothing in and may construct instances
     * anywhere.
     */
    public DigitalNoteControllerCallBack()
    {

    }

    /**
     * onGetDeviceName, onGetDeviceName
     * @param deviceName: Device name
     */
    public void onGetDeviceName(String deviceName)
    {

    }

    /**
     * onGetFEN, onGetFEN
     */
    public void chessMyFen(String mychessFen)
    {

    }


    /**
     * onConnectStatusChanged, onConnectStatusChanged
     */
    public void onConnectStatusChanged(String status)
    {

    }

    /**
     * onMCUVersionRead, onMCUVersionRead
     * @param mcuVersion: MCU Version
     */
    public void onMCUVersionRead(String mcuVersion)
    {

    }

    /**
     * onBLEVersionRead, onBLEVersionRead
     * @param bleVersion: BLE Version
     */
    public void onBLEVersionRead(String bleVersion)
    {

    }



    /**
     * onBatteryStateRead, onBatteryStateRead
     * @param percent      :  Battery level by percentage
     * @param isCharging   :    whether the device is being charged
     */
    public void  onBatteryStateRead(int percent, boolean isCharging)
    {

    }

    /**
     * uploadModelwithPointArray
     * @param xArray      : array for X
     * @param yArray      : array for Y
     * @param pArray      : array for Pressure
     * @param arraySize   :  array size
     */
    public void uploadModelwithPointArray(int[] xArray,int[] yArray,int[] pArray, int arraySize)
    {

    }

    /**
     * onDrawPointNotify, onDrawPointNotify
     */
    public void onDrawPointNotify()
    {

    }

    /**
     * Device time check
     */
    public void  onDeviceTimeNotify(int timeSec)
    {

    }

    /**
     * onUploadStatusResult, onUploadStatusResult
     * @param length       :   total upload data length
     * @param time         :   time
     * @param rate         :   upload speed
     */
    public void  onUploadStatusResult(double length, float time, float rate)
    {

    }

    /**
     * onUploadStatusNotify, onUploadStatusNotify
     * @param speed        :   upload speed
     * @param percentage   :   upload percentage
     * @param totalSize    :   total size
     */
    public void  onUploadStatusNotify(float speed, float percentage, float totalSize)
    {

    }


    /**
     * onFileEncryptionNotify, onFileEncryptionNotify
     * @param isEncryptionOn     :   whether the Encryption is on
     */
    public void  onFileEncryptionNotify(boolean isEncryptionOn)
    {

    }

    /**
     * queryFileEncryptionStatusNotify, queryFileEncryptionStatusNotify
     * @param isEncryptionOn     :   whether the Encryption is on
     */
    public void  queryFileEncryptionStatusNotify(boolean isEncryptionOn)
    {

    }

    /**
     * notify file transfer result
     * @param isSuccess:   whether the file transfer is finished
     */
    public void onFileTransferResult(boolean isSuccess)
    {

    }

    /**
     * notify total transfer file size
     * @param totalSize: total file size that should be transferred
     */
    public void getTransferFileTotalSize(String totalSize)
    {

    }

    /**
     * notify transferred page number
     * @param pageNumber: page number of the transferred file
     */
    public void getFileTransferedPageNumber(int pageNumber)
    {

    }

    /**
     * notify file transfered date time
     * @param dateTime: the datetime of the transferred file
     */
    public void getFileTransferedDateTime(String dateTime)
    {

    }



    /**
     * notify onSetDigitalNoteTimeStatus
     */
    public void onSetDigitalNoteTimeStatus(boolean connectStatus)
    {

    }

    /**
     * notify onSetNameStatus
     */
    public void onSetNameStatus(boolean connectStatus)
    {

    }

    /**
     * notify onQuerySnNumber
     * @param SNnumber :   serial number.
     */
    public void onQuerySnNumber(String SNnumber)
    {

    }


    /**
     * notify USB status
     */
    public void queryUSBStates(boolean usbStatus)
    {

    }

    /**
     * getRealTimeXYP, getRealTimeXYP
     * @param x      : upload Coordinate X
     * @param y      : upload Coordinate Y
     * @param p      : upload Coordinate Pressure
     */
    public void getRealTimeXYP( int x, int y, int p)
    {

    }



    /**
     * notify file count
     * @param count: file count
     */
    public void onFileCountNotify(int count)
    {

    }


    /**
     * notify the mode
     */
    public void isUploadModel()
    {

    }

    /**
     * notify the mode
     */
    public void isRealTimeModel()
    {

    }

    /**
     * notify first button or second button is pressed
     */
    public void getButtonCallback(String buttonStatus)
    {

    }

    /**
     * notify page number
     */
    public void getPageNumberCallback(int page)
    {

    }

    /**
     * chess
     * @param coordinates     :   chess coordinate values
     */
    public void chessData(String coordinates)
    {

    }

    /**
     * chess file mode
     * @param coordinates     :   chess coordinate values
     */
    public void fileModeChessData(String coordinates)
    {

    }

    /**
     * This receives the string exactly as passed. Nothing is parsed or checked here, so any
     * validation of the FEN text belongs in the override.
     */
    public void fileModeChessMyFen(String myChessFEN) {

    }

    /**
     * chess battery
     * @param batteryNumber     :   battery number
     * @param batteryStatus     :   battery status
     */
    public void chessBatteryStatus(  int batteryNumber, int batteryStatus)
    {
    }


    /**
     * chess filemode count
     * @param chessFileModeCount :  file mode count
     */
    public void onChessFileModeCount(int chessFileModeCount) {

    }

    /**
     * Takes no arguments, so it signals only that the step finished. Any count arrives separately
     * through onChessFileModeCount.
     */
    public void onChessFileModeSuccess() {

    }
}
