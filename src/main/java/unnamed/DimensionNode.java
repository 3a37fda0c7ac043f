/*
 * A dependency node of type 2 whose value is fixed by its first resolve call, which then notifies
 * each dependent.
 */
package unnamed;

public final class DimensionNode extends DependencyNode {
    public DimensionNode(Widget widget) {
        super(widget);
        this.type = 2;
    }

    @Override
    public final void resolve(int value) {
        // Later calls are ignored, so the first value wins and dependents are notified once.
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (Dependency dependent : this.dependents) {
            dependent.update(dependent);
        }
    }
}
