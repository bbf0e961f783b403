package hu.ixsavan.fruitsysordernew.fruitsysorder;

/**
 * Hex text of bytes, for the printer's debug output.
 */
public class UnicodeFormatter {
    private static final char[] HEXA = "0123456789abcdef".toCharArray();

    public static String byteToHex(byte b) {
        return new String(new char[]{HEXA[(b >> 4) & 0x0f], HEXA[b & 0x0f]});
    }
}
