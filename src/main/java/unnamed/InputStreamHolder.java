/*
 * Wraps an input stream as an input source, failing with NullPointerException on null. toString
 * renders as the simple class name followed by the stream's own string in brackets.
 */
package unnamed;

import java.io.InputStream;
import java.util.Objects;

public final class InputStreamHolder extends InputSourceBase {
    public final Object origin;

    public InputStreamHolder(InputStream inputStream) {
        Objects.requireNonNull(inputStream, "origin");
        this.origin = inputStream;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(InputStreamHolder.class.getSimpleName());
        sb.append("[").append(this.origin.toString()).append("]");
        return sb.toString();
    }
}
