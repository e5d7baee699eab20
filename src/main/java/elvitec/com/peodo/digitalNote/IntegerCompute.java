package elvitec.com.peodo.digitalNote;

/**
 * Reads integers out of a byte array the way BluetoothGattCharacteristic.getIntValue does.
 */
public class IntegerCompute {

    /** Same value as BluetoothGattCharacteristic.FORMAT_UINT16. */
    public static final int FORMAT_UINT16 = 0x12;

    private byte[] mValue;

    /**
     * The array is kept by reference.
     */
    public IntegerCompute(byte[] value) {
        this.mValue = value;
    }

    /**
     * FORMAT_UINT16: unsigned 16-bit, low byte first, at offset and offset + 1; e.g. 0x34, 0x12
     * gives 0x1234. Other formats return 0.
     */
    public int getIntValue(int formatType, int offset) {
        if (formatType == FORMAT_UINT16) {
            return (mValue[offset] & 0xff) + ((mValue[offset + 1] & 0xff) << 8);
        }
        return 0;
    }
}
