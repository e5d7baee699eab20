/*
 * Decodes a packed byte stream of points, each an X, a Y and a pressure value, into the three
 * static arrays read back through the static getters. The constructor copies the input into the
 * static char buffer, one char per byte. Decompress reads a 6-byte header of three starting
 * values, then blocks that each give a bit width and ten points of signed deltas. GetValue and Get
 * read those deltas bit by bit. Results stay in static fields, so a later instance overwrites what
 * an earlier one decoded.
 */
package elvitec.com.peodo.compress;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Decopression {
    /**
     * Static output arrays cap decoding at one million points and are shared by all instances.
     */
    static int[] rawX = new int[1000000];
    static int[] rawY = new int[1000000];
    static int[] rawPre = new int[1000000];
    static int XYP_len = 0;
    int[] accum = new int[3];
    int countPt = 0;
    static char[] Compress_buf;
    int Compress_buf_len = 0;
    /**
     * Decoding starts after the 6-byte header, and bits are read from bit 7 down to bit 0 within
     * each byte.
     */
    int bytePos = 6;
    int bitPos = 7;

    public Decopression(byte[] ccBuf) {
        Compress_buf_len = ccBuf.length;
        // ISO-8859-1 maps each byte to the char with the same 0–255 value, so later arithmetic
        // sees unsigned bytes.
        Compress_buf = getChars(ccBuf);
    }

    public static int[] getRawX() {
        return rawX;
    }

    public static int[] getRawY() {
        return rawY;
    }

    public static int[] getRawPre() {
        return rawPre;
    }

    public static int getXYP_len() {
        return XYP_len;
    }

    private byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("ISO-8859-1");
        CharBuffer cb = CharBuffer.allocate(chars.length + 1);
        cb.put(chars);
        ((Buffer) cb).flip();
        ByteBuffer bb = cs.encode(cb);

        return bb.array();
    }

    private char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("ISO-8859-1");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        ((Buffer) bb).flip();
        CharBuffer cb = cs.decode(bb);

        return cb.array();
    }

    /**
     * 二进制数组转16进制字符串
     *
     * @param digest byte[]
     * @return String
     */
    private String toHexadecimal(byte[] digest) {

        String hash = "";

        for (byte aux : digest) {
            int b = aux & 0xff;
            if (Integer.toHexString(b).length() == 1) hash += "0";
            hash += Integer.toHexString(b);
        }

        return hash;
    }

    int GetValue(int byte_index, int bit_index) {
        // Positions past the end read as 0, so a cut-off final block pads with zero bits.
        if (byte_index >= Compress_buf_len) return 0;
        boolean b_value = (Compress_buf[byte_index] & (1 << bit_index)) != 0;
        if (b_value) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Reads one sign bit (1 means negative), then bitCnt magnitude bits, most significant first;
     * e.g. bitCnt 3 with bits 1,1,0,1 gives -5.
     */
    int Get(int bitCnt) {
        int sign = 1;
        if (bitPos < 0) {
            bytePos++;
            bitPos = 7;
        }
        int ret = 0;

        sign = (GetValue(bytePos, bitPos) == 0) ? 1 : -1;
        bitPos -= 1;
        for (int i = 0; i < bitCnt; i++) {
            if (bitPos < 0) {
                bytePos++;
                bitPos = 7;
            }
            ret = (ret << 1) + GetValue(bytePos, bitPos);
            bitPos -= 1;
        }
        return ret * sign;
    }

    public void Decompress() {
        XYP_len = 0;
        if (Compress_buf_len < 6 || Compress_buf.length < 6) {
            countPt = 0;
            Compress_buf_len = 0;
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Each header value is little-endian: the low byte comes first.
            accum[i] = Compress_buf[i * 2] + (Compress_buf[i * 2 + 1] << 8);
        }

        while (true) {
            if (bytePos >= Compress_buf_len || countPt >= rawX.length)  // end of buffer
            {
                break;
            } else {// decompression algorithm here

                // Each block begins with a byte holding the width used for every delta in its ten
                // points.
                int b_num = Compress_buf[bytePos++];
                bitPos = 7;
                for (int j = 0; j < 10 && countPt < rawX.length; j++) {
                    accum[0] += Get(b_num);
                    accum[1] += Get(b_num);
                    accum[2] += Get(b_num);
                    countPt += 1;
                    XYP_len++;
                    for (int ii = 0; ii < 3; ii++) {
                        // Rebuilding c and d keeps only the low 16 bits of the running sum, so -1
                        // is stored as 65535.
                        char d = (char) (accum[ii] & 0xFF);  // low 8-bit
                        char c = (char) ((accum[ii] >> 8) & 0xFF);  // high 8-bit
                        if (ii == 0) {
                            rawX[countPt - 1] = (c << 8) + d;
                        }
                        if (ii == 1) {
                            rawY[countPt - 1] = (c << 8) + d;
                        }
                        if (ii == 2) {
                            rawPre[countPt - 1] = (c << 8) + d;
                        }
                    }
                }
                // Steps past the partly or fully used last byte, so the next block's width byte
                // starts on a byte boundary.
                bytePos += 1; // skip 1 byte
            }
        }
        // Zeroing the length makes a later Decompress on this instance return at once with XYP_len
        // 0.
        countPt = 0;
        Compress_buf_len = 0;
    }
}
