/*
 * Mutable holder for an integer phase and three flags, initially zero and false.
 */
package unnamed;

public final class ProcessState {
    public int phase = 0;
    public boolean released = false;
    public boolean enabled = false;
    public boolean rebootPending = false;
}
