package nl.daldevio.android.lite.util;

/**
 * Conversions of raw bytes, as the plug sends and receives them.
 */
public class ConversionUtils {

    /**
     * Two upper-case hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte prints as its unsigned value, so -1 gives "FF". An empty array gives
            // "".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
