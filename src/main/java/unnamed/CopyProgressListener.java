/*
 * Forwards each accepted value, cast to String, to the owner's appendLog; the kind byte is
 * ignored.
 */
package unnamed;

public final class CopyProgressListener implements ProgressSink {
    public final GuestRuntimeManager owner;

    public CopyProgressListener(GuestRuntimeManager owner, byte kind) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object text) {
        owner.appendLog((String) text);
    }
}
