/*
 * Single static int, traceFlags, shared by all code that reads it.
 */
package unnamed;

public final class TraceConfig {
    public static int traceFlags;
}
