/*
 * Checks CharsetStringDecoder. UTF-8 turns the invalid byte 0xFF into '?', and a null charset
 * still decodes plain ASCII bytes. US-ASCII instead throws CharacterCodingException for the same
 * byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CharsetStringDecoderTest {
    @Test
    public void utf8ReplacesBadBytesAndOtherCharsetsReportThem() throws Exception {
        byte[] bad = {'a', (byte) 0xFF, 'b'};
        assertEquals("a?b", new CharsetStringDecoder(StandardCharsets.UTF_8).decode(bad));
        assertEquals("ab", new CharsetStringDecoder(null).decode(new byte[]{'a', 'b'}));
        try {
            new CharsetStringDecoder(StandardCharsets.US_ASCII).decode(bad);
            fail();
        } catch (CharacterCodingException expected) {
        }
    }
}
