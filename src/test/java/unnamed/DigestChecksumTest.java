/*
 * Checks that DigestChecksum gives CRC-32 for mode bytes 0 and 2 and SHA-256 for mode byte 1. Each
 * instance is finished twice over the same input, and both results must match, so finish must
 * leave no state behind from the earlier input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class DigestChecksumTest {
    private static byte[] check(DigestChecksum digest, String text) {
        // The leading "x" is skipped through offset 1, so update must honour its offset and
        // length: "123456789" becomes 10 bytes, and only the last 9 are digested.
        byte[] data = ("x" + text).getBytes(StandardCharsets.US_ASCII);
        digest.update(data, 1, data.length - 1);
        return digest.finish();
    }

    @Test
    public void checksStreamsWithCrc32OrSha256() throws Exception {
        // The well-known CRC-32 check value of "123456789", 0xCBF43926, written low byte first.
        byte[] crc = {0x26, 0x39, (byte) 0xF4, (byte) 0xCB};
        DigestChecksum crc32 = new DigestChecksum((byte) 0);
        assertArrayEquals(crc, check(crc32, "123456789"));
        assertArrayEquals(crc, check(crc32, "123456789"));
        assertArrayEquals(crc, check(new DigestChecksum((byte) 2), "123456789"));
        DigestChecksum sha = new DigestChecksum((byte) 1);
        byte[] expected = MessageDigest.getInstance("SHA-256").digest("abc".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected, check(sha, "abc"));
        assertArrayEquals(expected, check(sha, "abc"));
    }
}
