/*
 * Turns byte arrays into strings by running them, together with the UTF-8 bytes of a key, through
 * a cipher from a static registry. decode always looks up the xor entry. Empty input, a missing
 * cipher or any Throwable during the transform returns an empty string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StringDecoder {

  public static final ConcurrentHashMap ciphers = new ConcurrentHashMap<>();

  static {
    ciphers.put("xor", new XorCipher());
    ciphers.put("aes", new AesCipher());
  }

  public static String decode(byte[] data, String key) {
    if (data.length == 0) return "";
    try {
      String algorithm = "xor";
      ByteTransform cipher = (ByteTransform) ciphers.get(algorithm);
      if (cipher == null) return "";
      byte[] decoded = cipher.transform(data, key.getBytes(StandardCharsets.UTF_8));
      return new String(decoded, StandardCharsets.UTF_8);
    } catch (Throwable t) {
      return "";
    }
  }
}
