/*
 * Turns byte arrays into strings with one charset, and uses the platform default when none is
 * given. The constructor decides once whether that charset is UTF-8, by its canonical name or by
 * any UTF-8 alias. For UTF-8, decode builds a decoder that replaces bad input with a question
 * mark; for every other charset it reports bad input as an exception.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.stream.Stream;

public final class CharsetStringDecoder implements ByteDecoder {
    public final Charset charset;
    public static final String REPLACEMENT = String.valueOf('?');
    public final boolean replaceMalformed;

    public CharsetStringDecoder(Charset charset) {
        this.charset = charset == null ? Charset.defaultCharset() : charset;
        String name = (charset == null ? Charset.defaultCharset() : charset).name();
        Charset utf8 = StandardCharsets.UTF_8;
        boolean isUtf8 = utf8.name().equalsIgnoreCase(name);
        if (!isUtf8) {
            Stream stream = utf8.aliases().stream();
            Objects.requireNonNull(name);
            // This runs only when the canonical-name comparison failed; MatchPredicate tests each
            // UTF-8 alias against the chosen charset's name.
            isUtf8 = stream.anyMatch(new MatchPredicate(name, (byte) 1));
        }
        this.replaceMalformed = isUtf8;
    }

    @Override
    public final String decode(byte[] data) throws CharacterCodingException {
        CharsetDecoder decoder;
        if (!replaceMalformed) {
            decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        } else {
            decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
                .replaceWith(REPLACEMENT);
        }
        // A new CharsetDecoder is built on every call because decoders keep internal state between
        // uses. An empty array yields an empty string, and in report mode malformed or unmappable
        // bytes raise a CharacterCodingException instead of returning.
        return decoder.decode(ByteBuffer.wrap(data)).toString();
    }
}
