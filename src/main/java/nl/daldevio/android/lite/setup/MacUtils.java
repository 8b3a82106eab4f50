/*
 * Turns a MAC given as twelve hex digits without separators, such as "001A2BFF0C3D", into six
 * bytes. Each two-digit block is parsed in base 16 and narrowed, so "FF" becomes -1. Fewer than
 * six blocks throws ArrayIndexOutOfBoundsException, and non-hex digits throw
 * NumberFormatException.
 */
package nl.daldevio.android.lite.setup;

import java.util.Vector;

public class MacUtils {
    public static String wifiSsid;
    public static String wifiPassword;

    // Converts a string into a byte array of length 6
    public static byte[] parseMacAddress(String mac) {
        String[] blocks = splitByLength(mac, 2);
        byte[] result = new byte[6];
        for (int i = 0; i < 6; i++) {
            result[i] = Integer.valueOf(Integer.parseInt(blocks[i], 16)).byteValue();
        }
        return result;
    }

    // Splits including remainder
    private static String[] splitByLength(String input, int length) {
        Vector<String> splits = new Vector<>();
        for (int i = 0; i < input.length(); i += length) {
            // The end index is clamped, so "ABCDE" splits into AB, CD and E.
            splits.add(input.substring(i, (i + length > input.length()) ? input.length() : (i + length)));
        }
        return splits.toArray(new String[splits.size()]);
    }
}
