package unnamed;

import java.io.IOException;

/**
 * IOException subtype carrying only a message, used for malformed archive input.
 */
public final class ArchiveException extends IOException {
    public ArchiveException(String message) {
        super(message);
    }
}
