package unnamed;

import java.util.function.Consumer;

/**
 * Raw Consumer subtype, so implementations accept objects of any type.
 */
public interface ProgressSink extends Consumer {
}
