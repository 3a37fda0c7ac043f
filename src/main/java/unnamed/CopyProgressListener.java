package unnamed;

public final class CopyProgressListener implements ProgressSink {
    public final GuestRuntimeManager owner;
    public final byte kind;

    public CopyProgressListener(GuestRuntimeManager owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void accept(Object text) {
        owner.appendLog((String) text);
    }
}
