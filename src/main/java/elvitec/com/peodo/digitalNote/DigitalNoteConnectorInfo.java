/*
 * Holds shared constants for Bluetooth LE note devices and adds no behaviour of its own.
 * Subclasses such as the scanner inherit these constants along with the packet base class. The
 * public int message codes run from 0 to 16 with no gaps or repeats. The protected strings name
 * command and discovery modes, and two byte arrays plus an int serve as scan filter data.
 */
package elvitec.com.peodo.digitalNote;

import elvitec.com.peodo.compress.DigitalNoteBLEPacket;

/**
 * Because this extends the packet base class, every subclass gets both these constants and the
 * packet members through one superclass.
 */
public class DigitalNoteConnectorInfo extends DigitalNoteBLEPacket {

    /**
     * Scanning status
     */
    public static final int MSG_SCAN_START      = 0 ;
    public static final int MSG_SCAN_CALLBACK   = 1 ;
    public static final int MSG_SCAN_END        = 2 ;
    public static final int MSG_BT_NOT_ENABLE   = 3 ;

    /**
     * Codes 4 to 16 continue from the scan codes without gaps, and every code is unique, so cases
     * in a switch on them cannot collide.
     */
    public static final int MSG_GATT_CONNECTED  = 4 ;
    public static final int MSG_GATT_DISCONNECTED = 5 ;
    public static final int MSG_REALTIME_UP       = 6 ;
    public static final int MSG_DEVICE_INFO_UPDATE_COMPLETE       = 7 ;
    public static final int MSG_BATTERY_UPDATE       = 8 ;
    public static final int MSG_SET_REAL_TIME_FAIL       = 9 ;
    public static final int MSG_GATT_SERVICE_DISVOCERED  = 10 ;
    public static final int MSG_SET_UPLOAD_FAIL       = 11 ;
    public static final int MSG_GET_FILE_LIST       = 12 ;
    public static final int MSG_NOTIFY_DATA_RATE       = 13 ;
    public static final int MSG_GATT_SERVICE_READY       = 14 ;
    public static final int MSG_FILE_LIST_UPDATE       = 15 ;
    public static final int MSG_FILE_TRANSFER_COMPLETE       = 16 ;

    /**
     * Bluetooth Mode
     */
    protected static final String BLE_MODE_PENDING                      = "PENDING" ;
    /**
     * Every mode string is distinct from the other string constants here, so a mode held as a
     * string can be matched by its text alone. In this group each value equals its constant name.
     */
    protected static final String BLE_MODE_SET_NAME                     = "BLE_MODE_SET_NAME" ;
    protected static final String BLE_MODE_RESET_FACTORY                = "BLE_MODE_RESET_FACTORY" ;
    protected static final String BLE_MODE_RESET_HARDWARE               = "BLE_MODE_RESET_HARDWARE" ;
    protected static final String BLE_MODE_RESET_USER_INFORMATION       = "BLE_MODE_RESET_USER_INFORMATION" ;
    protected static final String BLE_MODE_SET_TIME                     = "BLE_MODE_SET_TIME" ;
    protected static final String BLE_MODE_APPID_CONNECTION_CONFIRM     = "BLE_MODE_APPID_CONNECTION_CONFIRM" ;
    protected static final String BLE_MODE_ASK_CONNECTION_CONFIRM       = "BLE_MODE_ASK_CONNECTION_CONFIRM" ;
    protected static final String BLE_MODE_SENDING_DATA                 = "BLE_MODE_SENDING_DATA" ;
    protected static final String BLE_MODE_SENDING_DATA_END             = "BLE_MODE_SENDING_DATA_END" ;
    protected static final String BLE_MODE_TRANSFER_DUMMY_DATA          = "BLE_MODE_TRANSFER_DUMMY_DATA" ;
    protected static final String BLE_MODE_FORMAT_MEMORY                = "BLE_MODE_FORMAT_MEMORY" ;

    /**
     * From here on, the values no longer match the constant names, so stored mode text must be
     * compared with the constant and not with its name.
     */
    protected static final String BLE_MODE_ASK_BATTERY_STATUS           = "ASK_BATTERY_STATUS" ;
    protected static final String BLE_MODE_ASK_RT_MODE                  = "ASK_REAL_TIME" ;
    protected static final String BLE_MODE_ASK_STOP_RT_MODE             = "ASK_STOP_REAL_TIME" ;
    protected static final String BLE_MODE_ASK_UPLOAD_MODE              = "ASK_UPLOAD" ;
    protected static final String BLE_MODE_ASK_STOP_UPLOAD_MODE         = "ASK_STOP_UPLOAD_MODE" ;

    protected static final String BLE_MODE_ASK_TRANSFER_FILE            = "ASK_TRANSFER_FILE" ;
    protected static final String BLE_MODE_ASK_STOP_TRANSFER_FILE       = "ASK_STOP_TRANSFER_FILE" ;

    /**
     * This value differs from BLE_MODE_ASK_TRANSFER_FILE only by the ASK_ prefix, so a prefix or
     * substring match would mix the two up.
     */
    protected static final String BLE_MODE_TRANSFER_FILE                = "TRANSFER_FILE";


    protected static final String BLE_MODE_ASK_OLDEST_FILE              = "ASK_OLDELST" ;
    protected static final String BLE_MODE_ASK_NEWEST_FILE              = "ASK_NEWELST" ;

    /**
     * Unlike the command modes, the discovery mode values contain spaces.
     */
    protected static final String DISCOVERY_MODE_NONE                 = "NO DEFINE MODE"    ;
    protected static final String DISCOVERY_MODE_REAL_TIME            = "REAL TIME MODE"    ;
    protected static final String DISCOVERY_MODE_UPLOAD               = "UPLOAD MODE"       ;
    protected static final String DISCOVERY_MODE_TRANSFER_FILE        = "TRANSFER FILE"     ;

    protected static final String BLE_MODE_ASK_Ble_SoC_MODE          = "BLE_MODE_ASK_Ble_SoC_MODE"   ;
    protected static final String BLE_MODE_ASK_STOP_Ble_SoC_MODE     = "BLE_MODE_ASK_STOP_Ble_SoC_MODE" ;


    protected static final byte SCAN_SEARCH_FILTER[]  = {0x55,0x47,0x2D,0x44,0x49,0x53};  // "UG-DIS"
    /**
     * This array holds the search filter's six bytes followed by three more, so any data matching
     * this longer filter at the same place also matches the shorter one.
     */
    protected static final byte SCAN_AUTO_FILTER[]    = {0x55,0x47,0x2D,0x44,0x49,0x53,0x2E,0x73,0x61};  // "UG-DIS.sa"

    protected static final  int FILTER_START_POSITION = 9 ;

}
