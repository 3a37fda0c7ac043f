/*
 * Abstract callback whose static report helper just calls onReport on the reporter passed in.
 */
package unnamed;

public abstract class StatusReporter {
    public abstract void onReport();

    public static void report(StatusReporter reporter) {
        reporter.onReport();
    }
}
