/*
 * Holds four parallel slots, each with an input source, a bounds measurer and a byte counter, and
 * can copy all twelve references into a ColorStop or give every slot a new measurer at one scale.
 */
package unnamed;

public final class SessionState {
    public InputSourceBase firstSource;
    public InputSourceBase secondSource;
    public InputSourceBase thirdSource;
    public InputSourceBase fourthSource;
    public BoundsMeasurer firstScale;
    public BoundsMeasurer secondScale;
    public BoundsMeasurer thirdScale;
    public BoundsMeasurer fourthScale;
    public ByteCounter firstCounter;
    public ByteCounter secondCounter;
    public ByteCounter thirdCounter;
    public ByteCounter fourthCounter;

    public SessionState() {
        // Default state: LinkedQueue sources, measurers fixed at 0, and counters built with 0.
        this.firstSource = new LinkedQueue();
        this.secondSource = new LinkedQueue();
        this.thirdSource = new LinkedQueue();
        this.fourthSource = new LinkedQueue();
        this.firstScale = new FixedBoundsMeasurer(0.0f);
        this.secondScale = new FixedBoundsMeasurer(0.0f);
        this.thirdScale = new FixedBoundsMeasurer(0.0f);
        this.fourthScale = new FixedBoundsMeasurer(0.0f);
        this.firstCounter = new ByteCounter((byte) 0);
        this.secondCounter = new ByteCounter((byte) 0);
        this.thirdCounter = new ByteCounter((byte) 0);
        this.fourthCounter = new ByteCounter((byte) 0);
    }

    public final ColorStop snapshot() {
        // The ColorStop receives the same object references, not copies, so changes inside those
        // objects show through both, while later reassigning a field here leaves the snapshot as
        // it was.
        ColorStop stop = new ColorStop(0);
        stop.firstSource = this.firstSource;
        stop.secondSource = this.secondSource;
        stop.thirdSource = this.thirdSource;
        stop.fourthSource = this.fourthSource;
        stop.firstScale = this.firstScale;
        stop.secondScale = this.secondScale;
        stop.thirdScale = this.thirdScale;
        stop.fourthScale = this.fourthScale;
        stop.firstCounter = this.firstCounter;
        stop.secondCounter = this.secondCounter;
        stop.thirdCounter = this.thirdCounter;
        stop.fourthCounter = this.fourthCounter;
        return stop;
    }

    public final void resetScale(float scale) {
        // Fresh measurer objects replace the old ones, so a snapshot taken earlier keeps the
        // previous measurers.
        this.firstScale = new FixedBoundsMeasurer(scale);
        this.secondScale = new FixedBoundsMeasurer(scale);
        this.thirdScale = new FixedBoundsMeasurer(scale);
        this.fourthScale = new FixedBoundsMeasurer(scale);
    }

    // Leaves all fields unset.
    public SessionState(int unused) {
    }
}
