/*
 * Defines the fixed byte codes and UUIDs that other classes use to build and recognise messages
 * exchanged with a device; the class has no methods and no instance state. The byte constants come
 * in groups of a tag, a length and one or more allowed values. Headings split the groups by mode
 * (real time, control, upload, firmware update, data transfer), and feature groups follow the
 * headings. Every byte field is a protected static final compile-time constant, so the compiler
 * copies its value into each class that reads it, and a change here takes effect only after those
 * classes are recompiled. The public UUID fields are built once, when the class is initialised.
 */
package elvitec.com.peodo.compress;

import java.util.UUID;

/**
 * Only static fields are declared and the default constructor is kept, so an instance carries
 * nothing; code reaches the constants through the class name, from subclasses or from the same
 * package.
 */
public class DigitalNoteInfo {




    /************************ Real Time Mode ************************/
    protected static final byte REAL_TIME_PACKET_TAG = 0x11;

    /**
     * The three lengths rise in steps of six: 0x06 is 6, 0x0C is 12 and 0x12 is 18, so LEN2P is
     * twice LEN1P and LEN3P is three times it.
     */
    protected static final byte REAL_TIME_PACKET_LEN1P = 0x06;
    protected static final byte REAL_TIME_PACKET_LEN2P = 0x0C;
    protected static final byte REAL_TIME_PACKET_LEN3P = 0x12;


    /************************ CONTROL_MODE *************************/
    //reset
    protected static final byte RESET_TAG = 0x25;
    /**
     * RESET_TAG (0x25) is a different code from CONTROL_PACKET_RESET_TAG (0xb5) further down; this
     * group takes one value byte, hardware 0x00 or factory 0x01.
     */
    protected static final byte RESET_LEN = 0x01;
    protected static final byte RESET_HARDWARE_DATA = 0x00;
    protected static final byte RESET_FACTORY_DATA = 0x01;

    //reset user info
    protected static final byte RESET_USER_INFO_TAG = (byte) 0xe1;
    /**
     * Values of 0x80 and above, like 0xe1, need the (byte) cast because a Java byte holds -128 to
     * 127; 225 is stored as 225 - 256 = -31, so compare byte against byte, or mask both sides with
     * 0xFF, or the values never match.
     */
    protected static final byte RESET_USER_INFO_LEN = 0x01;
    protected static final byte RESET_USER_INFO_DATA = 0x00;


    //control
    protected static final byte CONTROL_PACKET_MODE_SWITCH_TAG = 0x21;
    protected static final byte CONTROL_PACKET_MODE_SWITCH_LEN = 0x01;
    protected static final byte CONTROL_PACKET_MODE_SWITCH_TYPE_REAL_TIME = 0x00;
    protected static final byte CONTROL_PACKET_MODE_SWITCH_TYPE_UPLOAD = 0x01;

    protected static final byte CONTROL_PACKET_QUERY_DATE_TAG = 0x2d;
    protected static final byte CONTROL_PACKET_QUERY_DATE_LEN = 0x04;
    protected static final byte CONTROL_PACKET_QUERY_FW_VER_TAG = 0x27;
    protected static final byte CONTROL_PACKET_QUERY_FW_VER_LEN = 0x01;
    protected static final byte CONTROL_PACKET_QUERY_FW_VER_TYPE_BLE = 0x00;
    protected static final byte CONTROL_PACKET_QUERY_FW_VER_TYPE_MCU = 0x01;
    /**
     * BOTH is 0x02, one above the BLE (0x00) and MCU (0x01) selectors; the new-version group below
     * reuses 0x00 and 0x01 for the same two names.
     */
    protected static final byte CONTROL_PACKET_QUERY_FW_VER_TYPE_BOTH = 0x02;

    protected static final byte CONTROL_PACKET_NEW_FW_VER_TAG = 0x28;
    /**
     * A length of 8 is shared with CONTROL_QUERY_DEVICE_ID_RESP_LEN,
     * UPLOAD_MODE_FILE_NAME_SIZE_LEN and LED_CODE_LEN, so a length value alone never identifies a
     * message; the tag must be checked first.
     */
    protected static final byte CONTROL_PACKET_NEW_FW_VER_LEN = 0x08;
    protected static final byte CONTROL_PACKET_NEW_FW_VER_TYPE_BLE = 0x00;
    protected static final byte CONTROL_PACKET_NEW_FW_VER_TYPE_MCU = 0x01;

    protected static final byte CONTROL_PACKET_SYNC_DATE_TAG = 0x26;
    protected static final byte CONTROL_PACKET_SYNC_DATE_LEN = 0x04;
    /**
     * Both sync-date forms use tag 0x26 and differ only in their length constants: 4 for the full
     * form and 1 for the ask form, whose value is 0x00.
     */
    protected static final byte CONTROL_PACKET_SYNC_DATE_ASK_LEN = 0x01;
    protected static final byte CONTROL_PACKET_SYNC_DATE_ASK_DATA = 0x00;


    protected static final byte CONTROL_PACKET_FW_UPDATE_TAG = (byte) 0xb2;
    protected static final byte CONTROL_PACKET_FW_UPDATE_LEN = 0x01;
    protected static final byte CONTROL_PACKET_FW_UPDATE_TYPE_BLE_SoC = 0x00;
    protected static final byte CONTROL_PACKET_FW_UPDATE_TYPE_MCU = 0x01;
    protected static final byte CONTROL_PACKET_RESET_TAG = (byte) 0xb5;
    protected static final byte CONTROL_PACKET_RESET_LEN = 0x01;
    protected static final byte CONTROL_PACKET_RESET_TYPE_NA = 0x00;

    protected static final byte CONTROL_PACKET_STOP_TRANSFER_TAG = 0x24;
    protected static final byte CONTROL_PACKET_STOP_TRANSFER_LEN = 0x01;
    protected static final byte CONTROL_PACKET_STOP_TRANSFER_TYPE_NA = 0x00;

    protected static final byte CONTROL_PACKET_FLOW_TAG = 0x23;
    protected static final byte CONTROL_PACKET_FLOW_LEN = 0x01;
    /**
     * Here 0x00 is ACK and 0x01 is NACK, the same zero-is-positive order as FW_UPDATE_RESULT and
     * UPLOAD_MODE_TRANSFER_RESULT, and the reverse of the file-encryption replies.
     */
    protected static final byte CONTROL_PACKET_FLOW_TYPE_ACK = 0x00;
    protected static final byte CONTROL_PACKET_FLOW_TYPE_NACK = 0x01;

    protected static final byte CONTROL_QUERY_BATTERY_CHARGING_STATUS_TAG = 0x29;
    /**
     * Tag 0x29, length 1 and value 0x00 reappear as BATTERY_CODE_TAG, BATTERY_CODE_LEN and
     * BATTERY_CODE_CODE, so both groups give identical bytes; a switch that names both tags as
     * case labels fails to compile because the constants are equal.
     */
    protected static final byte CONTROL_QUERY_BATTERY_CHARGING_STATUS_LEN = 0x01;
    protected static final byte CONTROL_QUERY_BATTERY_CHARGING_STATUS_DATA = 0x00;
    protected static final byte CONTROL_BATTERY_CHARGING_STATUS_TAG = 0x2a;
    /**
     * The charging-status reply tag 0x2a is one above the query tag 0x29 and carries two bytes.
     */
    protected static final byte CONTROL_BATTERY_CHARGING_STATUS_LEN = 0x02;


    //Device name
    protected static final byte CONTROL_GET_DEVICE_NAME_TAG = 0x2c;
    protected static final byte CONTROL_GET_DEVICE_NAME_LEN = 0x01;
    protected static final byte CONTROL_GET_DEVICE_NAME_DATA = 0x00;
    /**
     * Set-name is 0x2b, one below get-name 0x2c.
     */
    protected static final byte CONTROL_SET_DEVICE_NAME_TAG = 0x2b;

    //Device id
    protected static final byte CONTROL_QUERY_DEVICE_ID_TAG = (byte) 0xbe;
    protected static final byte CONTROL_QUERY_DEVICE_ID_LEN = 0x01;
    protected static final byte CONTROL_QUERY_DEVICE_ID_DATA = 0x00;
    /**
     * The reply tag 0xbf is one above the query tag 0xbe; the same step of one links 0x60/0x61,
     * 0x62/0x63, 0x64/0x65, 0x70/0x71 and 0x76/0x77. The byte 0xbe is also
     * FW_UPDATE_PACKET_TYPE_START and UPLOAD_MODE_FILE_TRANSFER_FLAG_START, so its meaning depends
     * on where it appears.
     */
    protected static final byte CONTROL_QUERY_DEVICE_ID_RESP_TAG = (byte) 0xbf;
    protected static final byte CONTROL_QUERY_DEVICE_ID_RESP_LEN = 0x08;

    /************************ UPLOAD_MODE *************************/

    protected static final byte QUERY_PAGE_CODE_TAG = (byte) 0x3a;
    protected static final byte QUERY_PAGE_CODE_LEN = 0x04;
    /**
     * The full page-code form has length 4, while the find form has length 1 with value 0x00.
     */
    protected static final byte QUERY_PAGE_CODE_LEN_FIND = 0x01;
    protected static final byte QUERY_PAGE_CODE_DATA = 0x00;


    //upload
    protected static final byte UPLOAD_MODE_REQ_FILE_LIST_TAG = 0x31;
    protected static final byte UPLOAD_MODE_REQ_FILE_LIST_LEN = 0x01;
    protected static final byte UPLOAD_MODE_REQ_FILE_LIST_TYPE_NA = 0x00;

    protected static final byte UPLOAD_MODE_APP_READY_TAG = (byte) 0x33;
    protected static final byte UPLOAD_MODE_APP_READY_LEN = 0x01;
    protected static final byte UPLOAD_MODE_APP_READY_TYPE_READY = 0x00;
    protected static final byte UPLOAD_MODE_APP_READY_TYPE_NOT_READY = 0x01;

    protected static final byte UPLOAD_MODE_ACTION_TAG = 0x34;
    protected static final byte UPLOAD_MODE_ACTION_LEN = 0x01;
    protected static final byte UPLOAD_MODE_ACTION_TYPE_TRANSFER = 0x00;
    protected static final byte UPLOAD_MODE_ACTION_NEWEST_TYPE_TRANSFER = 0x01;


    /**
     * These codes are out of order (0x2e, 0x45, 0x44), and none of them equals another tag in this
     * class.
     */
    protected static final byte BUTTPN_CALLBACK_TYPE_1 = 0x2e;
    protected static final byte BUTTPN_CALLBACK_TYPE_2 = 0x45;
    protected static final byte BUTTPN_CALLBACK_TYPE_3 = 0x44;


    /************************ FW UPDATE MODE ********************/
    protected static final byte FW_UPDATE_PACKET_TAG = (byte) 0xd1;
    protected static final byte FW_UPDATE_PACKET_LEN = 0x01;
    /**
     * Start 0xbe and end 0xed are the same pair as UPLOAD_MODE_FILE_TRANSFER_FLAG_START and END;
     * both exceed 127, so both need the cast.
     */
    protected static final byte FW_UPDATE_PACKET_TYPE_START = (byte) 0xbe;
    protected static final byte FW_UPDATE_PACKET_TYPE_END = (byte) 0xed;
    protected static final byte FW_UPDATE_RESULT_TAG = (byte) 0xd3;
    protected static final byte FW_UPDATE_RESULT_LEN = 0x01;
    protected static final byte FW_UPDATE_RESULT_TYPE_SUCCESS = 0x00;
    protected static final byte FW_UPDATE_RESULT_TYPE_FAIL = 0x01;
    protected static final byte FW_UPDATE_CRC_TAG = (byte) 0xd2;
    /**
     * The firmware CRC and UPLOAD_MODE_CRC_LEN are both four bytes, that is 32 bits.
     */
    protected static final byte FW_UPDATE_CRC_LEN = 0x04;

    /******************** Data Transfer Mode ************************/

    protected static final byte UPLOAD_MODE_REQUEST_SIZE_AND_DATE_TIME = 0x35;
    protected static final byte UPLOAD_MODE_REQUEST_SIZE_AND_DATE_TIME_LEN = 0x01;
    protected static final byte UPLOAD_MODE_REQUEST_SIZE_AND_DATE_TIME_DATA = 0x00;


    protected static final byte UPLOAD_MODE_NOTIFY_FILE_TAG = (byte) 0xcb;
    protected static final byte UPLOAD_MODE_NOTIFY_FILE_LEN = 0x01;
    protected static final byte UPLOAD_MODE_LIST_FILE_NAME_TAG = (byte) 0xc4;
    protected static final byte UPLOAD_MODE_LIST_FILE_NAME_LEN = 0x05;
    protected static final byte UPLOAD_MODE_FILE_NAME_SIZE_TAG = 0x36;
    protected static final byte UPLOAD_MODE_FILE_NAME_SIZE_LEN = 0x08;
    protected static final byte UPLOAD_MODE_FILE_TRANSFER_FLAG_TAG = 0x37;
    protected static final byte UPLOAD_MODE_FILE_TRANSFER_FLAG_LEN = 0x01;
    protected static final byte UPLOAD_MODE_FILE_TRANSFER_FLAG_START = (byte) 0xbe;
    protected static final byte UPLOAD_MODE_FILE_TRANSFER_FLAG_END = (byte) 0xed;
    protected static final byte UPLOAD_MODE_CRC_TAG = 0x38;
    protected static final byte UPLOAD_MODE_CRC_LEN = 0x04;

    protected static final byte UPLOAD_MODE_FILE_LIST_CNT_TAG = 0x32;
    /**
     * Two bytes hold a count of at most 65535 when read unsigned; UPLOAD_MODE_PAGE_NUMBER_LEN
     * below has the same two-byte width.
     */
    protected static final byte UPLOAD_MODE_FILE_LIST_CNT_LEN = 0x02;


    protected static final byte UPLOAD_MODE_NOTIFY_FILE_DATE_TAG = (byte) 0xcd;
    /**
     * The notify-file date takes six bytes, while the query-date and sync-date groups take four.
     */
    protected static final byte UPLOAD_MODE_NOTIFY_FILE_DATE_LEN = 0x06;
    protected static final byte UPLOAD_MODE_PAGE_NUMBER_TAG = 0x3e;
    protected static final byte UPLOAD_MODE_PAGE_NUMBER_LEN = 0x02;


    protected static final byte UPLOAD_MODE_SELECT_FILE_TAG = (byte) 0xc6;
    /**
     * SELECT_FILE_LEN and LIST_FILE_NAME_LEN are both 5.
     */
    protected static final byte UPLOAD_MODE_SELECT_FILE_LEN = 0x05;
    protected static final byte UPLOAD_MODE_TRANSFER_RESULT_TAG = 0x39;
    protected static final byte UPLOAD_MODE_TRANSFER_RESULT_LEN = 0x01;
    /**
     * FAIL is declared before SUCCESS, but the values follow the firmware result: 0x00 success,
     * 0x01 fail.
     */
    protected static final byte UPLOAD_MODE_TRANSFER_RESULT_FAIL = 0x01;
    protected static final byte UPLOAD_MODE_TRANSFER_RESULT_SUCCESS = 0x00;


    //serial number
    protected static final byte QUERY_SN_NUMBER_LEN = 0x01;
    protected static final byte QUERY_SN_NUMBER_TAG = (byte) 0x70;
    protected static final byte GET_SN_NUMBER_TAG = (byte) 0x71;
    protected static final byte ASK_QUERY_SN_NUMBERE_DATA = 0x00;

    //usb
    protected static final byte USB_FUNCTION_TAG = 0x76;
    /**
     * After the cast, 0xff is stored as -1.
     */
    protected static final byte USB_FUNCTION_QUERY = (byte) 0xff;
    protected static final byte USB_STATES_TAG = 0x77;
    /**
     * USB_STATES_ENABLE_TAG and USB_FUNCTION_ENABLE both equal 0x01, and disable is 0x00.
     */
    protected static final byte USB_STATES_ENABLE_TAG = 0x01;
    protected static final byte USB_STATES_DISABLE_TAG = 0x00;
    protected static final byte USB_FUNCTION_ENABLE = 0x01;
    protected static final byte USB_FUNCTION_LEN = 0x01;


    //file encryption
    protected static final byte QUERY_FILE_ENCRYPTION_TAG = 0x62;
    protected static final byte QUERY_FILE_ENCRYPTION_LEN = 0x01;
    protected static final byte QUERY_FILE_ENCRYPTION_RESPONSE_TAG = 0x63;
    protected static final byte QUERY_FILE_ENCRYPTION_COMMAND = 0x00;
    /**
     * Encryption replies use 0x01 for success and 0x00 for fail, the opposite of the firmware and
     * transfer results, so shared result-checking code cannot treat the two alike.
     */
    protected static final byte QUERY_FILE_ENCRYPTION_RESPONSE_SUCCESS = 0x01;
    protected static final byte QUERY_FILE_ENCRYPTION_RESPONSE_FAIL = 0x00;


    protected static final byte SET_FILE_ENCRYPTION_TAG = 0x60;
    /**
     * Set and verify both declare length 9; set chooses open 0x01 or close 0x00, and the verify
     * command 0x02 differs from the query command 0x00.
     */
    protected static final byte SET_FILE_ENCRYPTION_LEN = 0x09;
    protected static final byte SET_FILE_ENCRYPTION_OPEN = 0x01;
    protected static final byte SET_FILE_ENCRYPTION_CLOSE = 0x00;
    protected static final byte SET_FILE_ENCRYPTION_RESPONSE_TAG = 0x61;
    protected static final byte SET_FILE_ENCRYPTION_RESPONSE_SUCCESS = 0x01;
    protected static final byte SET_FILE_ENCRYPTION_RESPONSE_FAIL = 0x00;

    protected static final byte VERIFY_FILE_ENCRYPTION_TAG = 0x64;
    protected static final byte VERIFY_FILE_ENCRYPTION_LEN = 0x09;
    protected static final byte VERIFY_FILE_ENCRYPTION_COMMAND = 0x02;
    protected static final byte VERIFY_FILE_ENCRYPTION_RESPONSE_TAG = 0x65;
    protected static final byte VERIFY_FILE_ENCRYPTION_RESPONSE_SUCCESS = 0x01;
    protected static final byte VERIFY_FILE_ENCRYPTION_RESPONSE_FAIL = 0x00;

    //battery
    protected static final byte BATTERY_CODE_TAG = 0x29;
    protected static final byte BATTERY_CODE_LEN = 0x01;
    /**
     * These three constants match the charging-status query group above byte for byte.
     */
    protected static final byte BATTERY_CODE_CODE = 0x00;

    //music
    protected static final byte MUSIC_CODE_TAG = 0x0b;
    /**
     * Music takes a four-byte length with 0x00 named stop, while the LED group below takes eight
     * bytes.
     */
    protected static final byte MUSIC_CODE_LENGTH = 0x04;
    protected static final byte MUSIC_CODE_STOP = 0x00;

    //led
    protected static final byte LED_CODE_TAG = 0x0a;
    protected static final byte LED_CODE_LEN = 0x08;


    /**
     * UUID.fromString runs during class initialisation; a malformed string here would throw
     * IllegalArgumentException and surface as ExceptionInInitializerError on the first use of the
     * class.
     */
    public static final UUID SERVICE_REAL_TIME = UUID.fromString("1b7e8261-2877-41c3-b46e-cf057c562023");
    public static final UUID CHARACTERISTIC_REAL_TIME = UUID.fromString("1b7e8262-2877-41c3-b46e-cf057c562023");
    /**
     * All three DESCRIPTOR constants hold the same UUID string.
     */
    public static final UUID DESCRIPTOR_REAL_TIME = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_UPLOAD = UUID.fromString("1b7e8271-2877-41c3-b46e-cf057c562023");
    /**
     * Custom service UUIDs follow a pattern in their fifth to eighth hex digits: the service ends
     * in 1, write in 2 and notify in 3, as 8271/8272/8273 for upload and 8281/8282/8283 for
     * upload-file, while real time has only 8261 and 8262.
     */
    public static final UUID CHARACTERISTIC_UPLOAD_NOTIFY = UUID.fromString("1b7e8273-2877-41c3-b46e-cf057c562023");
    public static final UUID DESCRIPTOR_UPLOAD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UPLOAD_WRITE = UUID.fromString("1b7e8272-2877-41c3-b46e-cf057c562023");
    public static final UUID SERVICE_UPLOAD_FILE = UUID.fromString("1b7e8281-2877-41c3-b46e-cf057c562023");
    public static final UUID CHARACTERISTIC_UPLOAD_FILE_NOTIFY = UUID.fromString("1b7e8283-2877-41c3-b46e-cf057c562023");
    public static final UUID DESCRIPTOR_UPLOAD_FILE = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UPLOAD_FILE_WRITE = UUID.fromString("1b7e8282-2877-41c3-b46e-cf057c562023");


    /**
     * The COMMAND constants repeat the upload service and characteristic strings exactly, so they
     * are equal under UUID.equals; they are separate UUID objects, so compare them with equals,
     * not ==.
     */
    public static final UUID SERVICE_COMMAND = UUID.fromString("1b7e8271-2877-41c3-b46e-cf057c562023");
    public static final UUID CHARACTERISTIC_COMMAND_NOTIFY = UUID.fromString("1b7e8273-2877-41c3-b46e-cf057c562023");
    public static final UUID DESCRIPTOR_COMMAND_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_COMMAND_WRITE = UUID.fromString("1b7e8272-2877-41c3-b46e-cf057c562023");

}
