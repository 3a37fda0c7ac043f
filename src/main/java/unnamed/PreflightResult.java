/*
 * Holds a running id and port info, plus mutable current and goalRow fields that start null.
 */
package unnamed;

public final class PreflightResult {
    public final Object runningId;
    public final Object portInfo;
    public Object current;
    public Object goalRow;

    public PreflightResult(Object runningId, Object portInfo, byte kind) {
        this.runningId = runningId;
        this.portInfo = portInfo;
    }
}
