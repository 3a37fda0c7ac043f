/*
 * Holds one mutable Runnable reference named resultCallback.
 */
package unnamed;

public final class RunnableSlot {
    public Runnable resultCallback;
}
