/*
 * Plain record of a lock owner thread with shared and exclusive counts.
 */
package unnamed;

public final class LockState {
    public Thread owner;
    public int sharedCount;
    public int exclusiveCount;
}
