/*
 * Builds the command packets that the app sends to a digital-note device over BLE. Most packets
 * are fixed frames made of an opcode byte, a length byte that counts the payload bytes, and then
 * the payload, usually a single byte that picks a variant. A few builders encode data into the
 * payload: a five-digit file name, a four-byte time value, a CRC, a device name, an eight-byte
 * key, or an LED pattern. The name and key builders return a list of packets, and the list is
 * empty when the input length is out of range. All builders are stateless, and each call returns a
 * newly allocated array or list.
 */
package elvitec.com.peodo.compress;

import java.util.ArrayList;
import java.util.Arrays;

public class DigitalNoteBLEPacket extends DigitalNoteInfo {

    // 更新 BLE SoC 指令
    // "0xB2"
    protected static byte[] updateBLESoC(){
        // The length byte is 1, so the single payload byte picks the target under opcode 0xB2:
        // 0x00 here for the BLE SoC, 0x01 in updateMCU.
        return new byte[]{(byte) 0xB2,0x01,0x00};
    }

    // 更新 MCU 指令
    // "0xB2"
    protected static byte[] updateMCU(){
        return new byte[]{(byte) 0xB2,0x01,0x01};
    }

    // 切换到实时模式
    // "0x21"
    protected static byte[] switchModeToRealTime(){
        return new byte[]{0x21,0x01,0x00};
    }

    // 切换到上传模式
    // "0x21"
    protected static byte[] switchModeToUpload(){
        return new byte[]{0x21,0x01,0x01};
    }

    // Flow Control ACK
    // "0x23"
    protected static byte[] flowACK(){return new byte[]{0x23,0x01,0x00};}

    // Flow Control NAK
    // "0x23"
    protected static byte[] flowNACK(){return new byte[]{0x23,0x01,0x01};}

    // 要求檔案數量
    // "0x31"
    protected static byte[] requestDiscoveryFilecount(){return new byte[]{0x31,0x01,0x00};}

    // 要求檔案加密狀態
    // "0x62"
    protected static byte[] requestDiscoveryFileEncryptionStatus(){return new byte[]{0x62,0x01,0x00};}

    // 設定筆記傳輸完成可以傳送下一個檔案
    // 0x33
    protected static byte[] appReady(){return new byte[]{0x33,0x01,0x00};}

    // 傳送到檔案末端
    // 0x33
    protected static byte[] appNOTReady(){return new byte[]{0x33,0x01,0x01};}

    // 要求筆記資料
    // 0x34
    protected static byte[] actionDataTranfer(){return new byte[]{0x34,0x01,0x00};}
    // 要求最新的筆記資料
    // 0x34
    protected static byte[] actionNewestDataTranfer(){return new byte[]{0x34,0x01,0x01};}

    // 要求最新筆記的筆記大小與日期、筆記名稱
    // 0x35
    protected static byte[] actionRequestSizeAndDataTimeOfTransferedFile(){return new byte[]{0x35,0x01,0x00};}

    // 選擇檔名
    // 0xC6
    protected static byte[] selectFileName(String fileName){
        // Seven bytes in all: opcode, a length of 5, and five payload bytes taken from the name.
        byte[] dst = new byte[7];

        dst[0] = (byte) 0xC6;
        dst[1] = (byte) 0x05;
        // Copies the name's default-charset bytes from offset 2, so the name must encode to at
        // most five bytes; a longer name does not fit the array and the copy throws.
        System.arraycopy(fileName.getBytes(), 0,dst,2,fileName.getBytes().length);
        // Subtracting 0x30 turns each ASCII digit '0'..'9' into the value 0..9, so "00012" becomes
        // 00 00 00 01 02. With a three-character name, the two untouched zero bytes become
        // (byte)0xD0.
        for (int i = 2 ; i < dst.length ; i++){
            dst[i] = (byte) (dst[i] - 0x30);
        }


        return dst;
    }

    // 暫停檔案傳輸
    // 0x24
    protected static byte[] stopTransferFile(){return new byte[]{0x24,0x01,0x00};}

    // Reset packet
    // 0xB5
    protected static byte[] resetPacket(){return new byte[]{(byte)0xB5,0x01,0x00};}

    // Time sync packet
    // 0x26
    protected static byte[] syncDateTime(int Time){

        // Stays all zeros unless the hex form of Time has 2, 4, 6 or 8 digits; any odd digit
        // count, such as 0x123, leaves the default. Even-length forms are padded with zeros on the
        // right, so 0xABCD gives "abcd0000".
        String s = "00000000";
        if(Integer.toHexString(Time).length()==2){
            s = Integer.toHexString(Time)+"000000";
        }else if(Integer.toHexString(Time).length()==4){
            s = Integer.toHexString(Time)+"0000";
        }else if(Integer.toHexString(Time).length()==6){
            s = Integer.toHexString(Time)+"00";
        }else if(Integer.toHexString(Time).length()==8){
            s = Integer.toHexString(Time);
        }
        // Each two-character slice becomes one byte, written in string order after opcode 0x26 and
        // length 4, so 0x5F3A2B10 gives 26 04 5F 3A 2B 10. A negative Time always has eight hex
        // digits and is sent as its two's-complement bytes.
        return new byte[]{0x26,0x04,hexStringToBytes(s.substring(0, 2))[0],hexStringToBytes(s.substring(2, 4))[0],hexStringToBytes(s.substring(4, 6))[0],hexStringToBytes(s.substring(6, 8))[0]};
    }

    /**
     * Returns null for null or empty input. Any odd trailing character is ignored, because length
     * / 2 rounds down.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing is required because Integer.toHexString gives lowercase digits, and
        // charToByte only finds uppercase ones.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble is shifted left 4 and ORed with the low nibble, so "3a" becomes "3A"
            // and then 3<<4 | 10 = 0x3A.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // A character's position in the digit string is its value, 0..15. A non-hex character gets
        // indexOf's -1, which becomes (byte)0xFF.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    // 查詢SN number
    // 0x70
    protected static byte[] querySNnumberPacket(){return new byte[]{0x70,0x01,0x00};}

    // 查詢PageCode
    // 0x3a
    protected static byte[] queryPageCodePacket(){return new byte[]{0x3a,0x01,0x00};}

    // 查詢BLE韌體版本
    // 0x27
    protected static byte[] queryBLEFWVersion(){return new byte[]{0x27,0x01,0x00};}
    // 查詢MCU韌體版本
    // 0x27
    protected static byte[] queryMCUFWVersion(){return new byte[]{0x27,0x01,0x01};}

    // 查詢裝置時間
    // 0x26
    protected static byte[] queryDeviceTime(){return new byte[]{0x26,0x01,0x00};}

    // 查詢兩者韌體版本
    // 0x27
    protected static byte[] queryBothFWVersion(){return new byte[]{0x27,0x01,0x02};}

    // Firmware resource file start
    // 0xD1
    protected static byte[] firmwareFileStart(){return new byte[]{(byte)0xD1,0x01,(byte)0xBE};}

    // Firmware resource file end
    // 0xD1
    protected static byte[] firmwareFileEnd(){return new byte[]{(byte)0xD1,0x01,(byte)0xED};}

    // Set CRC
    // 0xD2 , BCRC[3] , BCRC[2] , BCRC[1] , BCRC[0]
    protected static byte[] setCRCPacket(byte[] CRC){return new byte[]{(byte)0xD2,0x04,CRC[3],CRC[2],CRC[1],CRC[0]};}

    // 查詢電池充電狀態
    // 0x29
    protected static byte[] getBatteryChargingStatus(){return new byte[]{0x29,0x01,0x00};}

    // 筆記傳輸完成
    // 0x39
    protected static byte[] transferFileComplete(){return new byte[]{0x39,0x01,0x00};}

    // 筆記傳輸失敗
    // 0x39
    protected static byte[] transferFileFail(){return new byte[]{0x39,0x01,0x01};}

    // 設定名字包 , 0x2b , Length , Data
    protected static ArrayList<byte[]> setDeviceNamePacket(String DeviceName){
        // The list holds one packet when the name encodes to 1 to 14 bytes and is empty otherwise.
        ArrayList<byte[]> arrayByte = new ArrayList<byte[]> ();
        byte [] device0;

        System.out.println(DeviceName);
        byte[] deviceName = DeviceName.getBytes();

        if(deviceName.length > 14 || deviceName.length == 0){
            // 资料长度大于 Segment length
            // 空字元分段
        }else{
            // Two header bytes come before the name: opcode 0x2B, then the name's byte count. For
            // example, "Pen" gives 2B 03 50 65 6E.
            device0 = new byte[deviceName.length+2];
            device0[0] = 0x2b;
            device0[1] = (byte)deviceName.length;
            System.arraycopy(deviceName, 0, device0, 2, deviceName.length);
            arrayByte.add(device0);
            // Prints the packet to standard output as lowercase hex, two digits per byte.
            System.out.println(toHexadecimal(device0));
        }
        return arrayByte;
    }

    /**
     * Masking with 0xFF makes each byte unsigned before conversion, and a single-digit result gets
     * a leading "0", so {0x2B, 0x03} gives "2b03".
     */
    private static String toHexadecimal(byte[] digest){
        String hash = "";
        for(byte aux : digest)
        {
            int b = aux & 0xFF;
            if (Integer.toHexString(b).length() == 1) hash += "0";
            hash += Integer.toHexString(b);
        }
        return hash;
    }


    // 設定檔案加密
    // 0x60
    protected static ArrayList<byte[]> setFileEncryptionPacket(String TheKey){

        ArrayList<byte[]> arrayByte = new ArrayList<byte[]> ();
        byte [] device0;
        byte[] deviceKey = TheKey.getBytes();
        // Keys that encode to 0 bytes or to more than 8 bytes produce an empty list and no packet.
        if(deviceKey.length > 8 || deviceKey.length == 0){

        }else{
            deviceKey = Arrays.copyOf((TheKey+"\n").getBytes(), 8);
            // The key plus newline fills one 8-byte block, zero-padded. A 7-byte key yields one
            // packet ending in the newline. An 8-byte key yields one packet without it.
            for(int i = 0 ; i < (deviceKey.length/8);i++){
                // The 11-byte frame is opcode 0x60, length 9 (one subcommand byte plus 8 key
                // bytes), subcommand 0x01 for set, and then the key block.
                device0 = new byte[11];
                device0[0] = (byte)0x60;
                device0[1] = (byte)0x09;
                device0[2] = (byte)0x01;
                System.arraycopy(deviceKey, i*8, device0, 3, 8);
                arrayByte.add(device0);
            }
        }
        return arrayByte;
    }

    // 移除檔案加密
    // =====================
    // 密碼 不能超過8個字
    // =====================
    //
    protected static ArrayList<byte[]> removeFileEncryptionPacket(String TheKey){

        ArrayList<byte[]> arrayByte = new ArrayList<byte[]> ();
        byte [] device0;
        byte[] deviceKey = TheKey.getBytes();
        if(deviceKey.length > 8 || deviceKey.length == 0){

        }else{
            // Pads to exactly eight bytes, so "1234" becomes 31 32 33 34 0A 00 00 00, and the loop
            // below runs once.
            deviceKey = Arrays.copyOf((TheKey+"\n").getBytes(), 8);
            for(int i = 0 ; i < (deviceKey.length/8);i++){
                device0 = new byte[11];
                device0[0] = (byte)0x60;
                device0[1] = (byte)0x09;
                // Subcommand 0x00 marks removal under the same opcode 0x60 that
                // setFileEncryptionPacket uses with 0x01.
                device0[2] = (byte)0x00;
                System.arraycopy(deviceKey, i*8, device0, 3, 8);
                arrayByte.add(device0);
            }
        }
        return arrayByte;
    }


    // 驗證檔案加密
    // =====================
    // Verify key
    // =====================
    //
    protected static ArrayList<byte[]> verifyFileEncryptionPacket(String TheKey){

        ArrayList<byte[]> arrayByte = new ArrayList<byte[]> ();
        byte [] device0;
        byte[] deviceKey = TheKey.getBytes();
        if(deviceKey.length > 8 || deviceKey.length == 0){

        }else{
            deviceKey = Arrays.copyOf((TheKey+"\n").getBytes(), 8);
            for(int i = 0 ; i < (deviceKey.length/8);i++){
                device0 = new byte[11];
                // Verification uses opcode 0x64 with subcommand 0x02, rather than the 0x60 used by
                // set and remove. The key block is built the same way.
                device0[0] = (byte)0x64;
                device0[1] = (byte)0x09;
                device0[2] = (byte)0x02;
                System.arraycopy(deviceKey, i*8, device0, 3, 8);
                arrayByte.add(device0);
            }
        }
        return arrayByte;
    }


    // Get device name
    protected byte[] getDeviceNameCommand(){return new byte[]{(byte) 0x2B,0x01,0x00};}

    // GetBattery
    protected byte[] getBatteryState(){return new byte[]{(byte) 0x29,0x01,0x00};}

    // query device ID
    public static byte[] queryDeviceID()  { return new byte[]{(byte)0xBE,0x01,0x00}; };

    // reset User Info Packet
    protected static byte[] resetUserInfoPacket(){return new byte[]{(byte)0xE1,0x01,0x00};}

    // reset Hardware Packet
    protected static byte[] resetHardwarePacket(){return new byte[]{(byte)0x25,0x01,0x00};}

    // reset Factory Packet
    protected static byte[] resetFactoryPacket(){return new byte[]{(byte)0x25,0x01,0x01};}

    // USB Function Enable Packet
    protected static byte[] enableUsbFunction(){return new byte[]{(byte) 0x76,0x01,0x01};}

    // USB Function query Packet
    protected static byte[] queryUsbFunction(){return new byte[]{(byte) 0x76,0x01,(byte)0xff};}

    // 停止音樂
    // BLE_MUSIC_PLAY
    protected static byte[] stopMusicPackage() {
        return new byte[]{(byte)0x0b,(byte)0x04,(byte)0x00,(byte)0x00};
    }

    // 開始音樂
    // BLE_MUSIC_PLAY
    protected static byte[] startMusicPackage() {
        return new byte[]{(byte)0x0b,(byte)0x04,(byte)0x04,(byte)0xb0,(byte)0x00,(byte)100};
    }

    // led on package
    protected static byte[] ledOnPackage(){
        // Opcode 0x0A, then a length of 8 and eight 0xFF bytes, with every bit set.
        return new byte[]{(byte)0x0a,(byte)0x08,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
    }
    // led off package , 0x0a
    protected static byte[] ledOffPackage(){
        // The same frame as ledOnPackage, but with all eight pattern bytes cleared.
        return new byte[]{(byte)0x0a,(byte)0x08,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
    }

    // led on at given positions , 0x0a
    protected static byte[] ledOnPosition(byte[] ledPosition){

        // The header always claims a length of 8, so ledPosition must hold eight bytes for the
        // length byte to match the payload.
        byte[] header = new byte[]{(byte)0x0a,(byte)0x08};
        byte[] packet = new byte[header.length+ledPosition.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(ledPosition, 0, packet, header.length, ledPosition.length);
        return packet;
    }


    // 查詢電池狀態
    // BLEBAT__
    protected static byte[] checkBatteryPackage() {
        // These bytes are identical to getBatteryState and getBatteryChargingStatus: opcode 0x29,
        // length 1, payload 0x00.
        return new byte[]{(byte) 0x29,0x01,0x00};
    }
}
