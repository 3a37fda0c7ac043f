/*
 * Records a batch of fragment add and remove operations for one FragmentManager and replays them
 * in order. Each op is a two-element array whose Boolean is true for add and false for remove.
 * commitInternal hands the record to the manager's queue once, and run applies the ops.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class TransactionRecord {
    public final FragmentManager manager;
    public final ArrayList ops = new ArrayList();
    public boolean reorderingAllowed;
    public boolean committed;

    public TransactionRecord(FragmentManager manager) {
        this.manager = manager;
    }

    public final TransactionRecord addOperation(int containerId, RetainedFragment fragment, String tag) {
        // A fragment with no manager yet, or with this one, is accepted; another manager's is
        // passed to throwIllegalState.
        if (fragment.fragmentManager != null && fragment.fragmentManager != manager) {
            WindowInsetsApplier.throwIllegalState("Cannot add Fragment attached to a different FragmentManager. Fragment " + fragment + " is already attached to a FragmentManager.");
        }
        if (tag != null) {
            // A null tag keeps the existing one; e.g. a fragment tagged "a" added with "b" is
            // reported, while "a" again passes.
            if (fragment.tag != null && !tag.equals(fragment.tag)) {
                WindowInsetsApplier.throwIllegalState("Can't change tag of fragment " + fragment + ": was " + fragment.tag + " now " + tag);
            }
            fragment.tag = tag;
        }
        // Tag and containerId are set on the fragment now, when recorded, not when run replays the
        // op.
        fragment.containerId = containerId;
        ops.add(new Object[]{Boolean.TRUE, fragment});
        return this;
    }

    public final TransactionRecord remove(RetainedFragment fragment) {
        if (fragment.fragmentManager != null && fragment.fragmentManager != manager) {
            WindowInsetsApplier.throwIllegalState("Cannot remove Fragment attached to a different FragmentManager. Fragment " + fragment + " is already attached to a FragmentManager.");
        }
        ops.add(new Object[]{Boolean.FALSE, fragment});
        return this;
    }

    public final void commitInternal(boolean allowStateLoss) {
        // committed is set before enqueueing, so a second call reaches throwIllegalState.
        if (committed) WindowInsetsApplier.throwIllegalState("commit already called");
        committed = true;
        manager.enqueueAction(this, allowStateLoss);
    }

    public final void run() {
        // Ops apply in recorded order; adding then removing one fragment calls addFragment, then
        // removeFragment.
        for (Object op : ops) {
            Object[] entry = (Object[]) op;
            if ((Boolean) entry[0]) manager.addFragment((RetainedFragment) entry[1]);
            else manager.removeFragment((RetainedFragment) entry[1]);
        }
    }
}
