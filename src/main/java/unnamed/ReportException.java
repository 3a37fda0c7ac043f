/*
 * Checked exception that passes its message and cause straight to Exception.
 */
package unnamed;

public final class ReportException extends Exception {
    public ReportException(String s, Throwable th) {
        super(s, th);
    }
}
