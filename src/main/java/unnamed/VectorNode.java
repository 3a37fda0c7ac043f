/*
 * Base vector node whose defaults report no state-dependent children and treat any state change as
 * having no effect.
 */
package unnamed;

public abstract class VectorNode {
    public boolean hasChildNeedingUpdate() {
        return false;
    }

    public boolean setState(int[] stateSet) {
        return false;
    }
}
