/*
 * Base64-encodes bytes with Android's encoder in NO_WRAP mode, so the output has no line breaks.
 */
package py.com.personal.asteriscopdv.utils;

public class Base64 {

    public static byte[] encode(byte[] source) {
        return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
    }
}
