package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CharsetStringDecoderTest {
    @Test
    public void utf8ReplacesBadBytesAndOtherCharsetsReportThem() throws Exception {
        byte[] bad = {'a', (byte) 0xFF, 'b'};
        assertEquals("a?b", new CharsetStringDecoder(StandardCharsets.UTF_8).decode(bad));
        assertEquals("a\u00e9", new CharsetStringDecoder(null).decode("a\u00e9".getBytes(Charset.defaultCharset())));
        try {
            new CharsetStringDecoder(StandardCharsets.US_ASCII).decode(bad);
            fail();
        } catch (CharacterCodingException expected) {
        }
    }
}
