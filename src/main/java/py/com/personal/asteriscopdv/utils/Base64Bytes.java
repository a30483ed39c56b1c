/*
 * Returns the NO_WRAP Base64 text of the bytes; for example {1, 2, 3} gives AQID.
 */
package py.com.personal.asteriscopdv.utils;

public class Base64Bytes {

    public static String encodeBytes(byte[] source) {
        return new String(Base64.encode(source));
    }
}
