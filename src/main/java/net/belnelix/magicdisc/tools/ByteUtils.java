package net.belnelix.magicdisc.tools;

/**
 * 字节数组转换
 */
public class ByteUtils {

    private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of b[off, off + len), two digits a byte; withSpace puts a space between the
     * bytes, otherwise the digits run on ("AABBCC").
     */
    public static String byteArrayToHexString(byte[] b, int off, int len, boolean withSpace) {
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = off; i < off + len; i++) {
            if (withSpace && i > off) {
                sb.append(' ');
            }
            sb.append(hexDigits[(b[i] >> 4) & 0x0f]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Unsigned big-endian value of up to 4 bytes: {(byte) 0xC0} gives 192.
     */
    public static int byteToInt(byte[] b) {
        int value = 0;
        for (byte aB : b) {
            value = (value << 8) | (aB & 0xff);
        }
        return value;
    }
}
