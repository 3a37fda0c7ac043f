/*
 * appendNumber gives the prefix followed by the number, so 7 with "v" gives "v7"; appendDecoded
 * returns the builder's text after appending decoded data.
 */
package unnamed;

public abstract class ByteStrings {
    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String appendDecoded(byte[] data, String key, StringBuilder builder) {
        return builder.append(StringDecoder.decode(data, key)).toString();
    }
}
