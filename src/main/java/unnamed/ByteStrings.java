package unnamed;

public final class ByteStrings {
    public static String appendDecoded(byte[] data, String key, StringBuilder builder) {
        return builder.append(StringDecoder.decode(data, key)).toString();
    }

    public static String appendNumber(int value, String prefix) {
        return prefix + value;
    }
}
