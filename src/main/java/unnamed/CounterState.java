package unnamed;

import java.util.ArrayList;

public final class CounterState extends Coordinator {
    public final ArrayList<Coordinator> children = new ArrayList<>();
    public boolean sequential;
    public boolean started;
    public int activeCount;

    @Override
    public final void prepare() {
        if (this.children.isEmpty()) {
            start();
            stop();
            return;
        }
        this.activeCount = this.children.size();
        for (Coordinator child : this.children) {
            child.addListener(new PhaseCallback(this, (byte) 1));
        }
        if (this.sequential) {
            for (int i = 1; i < this.children.size(); i++) {
                this.children.get(i - 1).addListener(new PhaseCallback(this.children.get(i)));
            }
            this.children.get(0).prepare();
        } else {
            for (Coordinator child : this.children) {
                child.prepare();
            }
        }
    }
}
