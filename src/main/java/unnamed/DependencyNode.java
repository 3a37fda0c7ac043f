package unnamed;

import java.util.ArrayList;

public class DependencyNode implements Dependency {
    public final Widget owner;
    public Widget target = null;
    public boolean direct = false;
    public boolean ready = false;
    public int type = 1;
    public int marginFactor = 1;
    public int margin;
    public DimensionNode reference = null;
    public int value;
    public boolean resolved = false;
    public final ArrayList<Dependency> dependents = new ArrayList<>();
    public final ArrayList<DependencyNode> dependencies = new ArrayList<>();

    public DependencyNode(Widget widget) {
        this.owner = widget;
    }

    public final void reset() {
        this.dependencies.clear();
        this.dependents.clear();
        this.resolved = false;
        this.value = 0;
        this.ready = false;
        this.direct = false;
    }

    @Override
    public final void update(final Dependency node) {
        boolean ready = true;
        for (DependencyNode dependency : this.dependencies) {
            if (!dependency.resolved) {
                ready = false;
                break;
            }
        }
        if (!ready) {
            return;
        }
        this.ready = true;
        if (this.target != null) {
            this.target.update(this);
        }
        if (this.direct) {
            this.owner.update(this);
        } else {
            DependencyNode next = null;
            int valueCnt = 0;
            for (final DependencyNode dependency : this.dependencies) {
                if (dependency instanceof DimensionNode) {
                    continue;
                }
                valueCnt++;
                next = dependency;
            }
            if (next != null && valueCnt == 1 && next.resolved) {
                if (this.reference != null) {
                    if (!this.reference.resolved) {
                        return;
                    }
                    this.margin = this.marginFactor * reference.value;
                }
                this.resolve(next.value + this.margin);
            }
            if (this.target != null) {
                this.target.update(this);
            }
        }
    }

    public final void addDependent(final Widget dependent) {
        this.dependents.add(dependent);
        if (this.resolved) {
            dependent.update(dependent);
        }
    }

    public void resolve(final int value) {
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (final Dependency dependent : this.dependents) {
            dependent.update(dependent);
        }
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.owner.info.debugName);
        sb.append(":");
        final String str = switch (this.type) {
            case 1 -> "UNKNOWN";
            case 2 -> "HORIZONTAL_DIMENSION";
            case 3 -> "VERTICAL_DIMENSION";
            case 4 -> "LEFT";
            case 5 -> "RIGHT";
            case 6 -> "TOP";
            case 7 -> "BOTTOM";
            case 8 -> "BASELINE";
            default -> "null";
        };
        sb.append(str);
        sb.append("(");
        final String val = resolved ? String.valueOf(this.value) : "unresolved";
        sb.append(val);
        sb.append("");
        sb.append(this.dependencies.size());
        sb.append("");
        sb.append(this.dependents.size());
        sb.append(">");
        return sb.toString();
    }
}
