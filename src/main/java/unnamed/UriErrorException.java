/*
 * An IOException carrying a numeric error code and subcode along with a cleaned message text. The
 * constructor stores a trimmed, length-capped copy of the raw text and puts the first capture
 * group of extractPattern into extractedCode, which is empty when nothing matches. It then picks
 * the message field from a fixed priority chain over code and subcode. The superclass still
 * receives the unsanitized raw text, so getMessage() and the rawMessage field can differ.
 */
package unnamed;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UriErrorException extends IOException {
    public final int errorCode;
    public final int errorSubcode;
    public final String rawMessage;
    public final String message;

    public final String extractedCode;

    public static final Pattern codePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

    public static final Pattern subcodePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

    public static final Pattern extractPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));

    public UriErrorException(int errorCode, int errorSubcode, String message, String rawMessage) {
        super(rawMessage);
        this.rawMessage = sanitizeMessage(rawMessage);
        this.errorCode = errorCode;
        this.errorSubcode = errorSubcode;
        // Matching runs on the sanitized text, so anything removed or cut past 1024 characters
        // cannot become extractedCode.
        Matcher matcher = extractPattern.matcher(this.rawMessage);
        this.extractedCode = matcher.find() ? matcher.group(1) : "";
        // Tests run in a fixed order, and subcode tests are mixed in with code tests, so the
        // earliest match wins. Code 17_700_048 with subcode 8_519_755 fails the next test and
        // takes the 17_700_073 group's message, never the 17_700_048 one.
        if (errorCode != 17_700_016 && errorCode != 13_900_025 && errorCode != 13_900_041) {
            if (errorCode != 17_700_073 && errorSubcode != 8_519_755) {
                if (errorCode == 17_700_048) {
                    message = StringDecoder.decode(new byte[]{}, "");
                } else if (errorCode == 17_700_011) {
                    // Code 17_700_011 gets one of two messages, depending on whether the subcode
                    // is 8_519_742.
                    if (errorSubcode == 8_519_742) {
                        message = StringDecoder.decode(new byte[]{}, "");
                    } else {
                        message = StringDecoder.decode(new byte[]{}, "");
                    }
                } else if (errorCode == 17_700_054) {
                    // For 17_700_054 the caller's message is kept only when it already equals the
                    // fixed text; anything else, including null, is replaced.
                    if (!StringDecoder.decode(new byte[]{}, "").equals(message)) {
                        message = StringDecoder.decode(new byte[]{}, "");
                    }
                } else if (errorSubcode != 8_519_725 && errorSubcode != 8_522_209) {
                    if (errorSubcode == 8_519_888) {
                        message = StringDecoder.decode(new byte[]{}, "");
                    } else if (errorCode != 17_700_010 && errorCode != 17_700_101) {
                        if (errorCode != 17_700_012 && errorCode != 13_900_002 && errorCode != 13_900_012) {
                            if (errorCode == 17_700_017) {
                                message = StringDecoder.decode(new byte[]{}, "");
                            } else if (errorCode == 17_700_047) {
                                message = StringDecoder.decode(new byte[]{}, "");
                            } else if (errorCode == 17_700_018) {
                                message = StringDecoder.decode(new byte[]{}, "");
                            } else if (errorSubcode == 8_519_716) {
                                message = StringDecoder.decode(new byte[]{}, "");
                            } else if (errorCode == 17_700_015) {
                                message = StringDecoder.decode(new byte[]{}, "");
                            } else if (errorCode != 201 && errorCode != 202) {
                                // This branch is reached only when no listed code or subcode
                                // matched. Code -15 with one specific caller message, or raw text
                                // containing a marker, gets a fixed message; otherwise a non-null
                                // caller message is kept and null gets a default.
                                if (errorCode == -15 && StringDecoder.decode(new byte[]{}, "").equals(message)) {
                                    message = StringDecoder.decode(new byte[]{}, "");
                                } else if (this.rawMessage.contains(StringDecoder.decode(new byte[]{}, ""))) {
                                    message = StringDecoder.decode(new byte[]{}, "");
                                } else if (message == null) {
                                    message = StringDecoder.decode(new byte[]{}, "");
                                }
                            } else {
                                message = StringDecoder.decode(new byte[]{}, "");
                            }
                        } else {
                            message = StringDecoder.decode(new byte[]{}, "");
                        }
                    } else {
                        message = StringDecoder.decode(new byte[]{}, "");
                    }
                } else {
                    message = StringDecoder.decode(new byte[]{}, "");
                }
            } else {
                message = StringDecoder.decode(new byte[]{}, "");
            }
        } else {
            message = StringDecoder.decode(new byte[]{}, "");
        }

        this.message = message;
    }

    /**
     * Null becomes an empty string. Longer text is cut to its first 1024 characters before pattern
     * matches are deleted and outer whitespace is trimmed, so a 2000-character input yields at
     * most 1024 characters.
     */
    public static String sanitizeMessage(String productionMessage) {
        if (productionMessage == null) {
            return "";
        } else {
            String processed = productionMessage;
            if (productionMessage.length() > 1024) {
                processed = productionMessage.substring(0, 1024);
            }

            processed = processed.replaceAll(StringDecoder.decode(new byte[]{}, ""), "");
            return processed.trim();
        }
    }
}
