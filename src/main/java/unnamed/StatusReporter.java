package unnamed;

public abstract class StatusReporter {
    public boolean reported;

    public abstract void onReport();

    public static void report(StatusReporter reporter) {
        reporter.reported = true;
        reporter.onReport();
    }
}
