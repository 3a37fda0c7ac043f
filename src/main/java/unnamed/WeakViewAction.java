/*
 * Reacts to an InitListener's completion through a weak reference, so the listener does not keep
 * its view or target alive. Mode 0 holds an EditText and refreshes it on initialization; mode 1
 * holds a RefreshTarget and refreshes it on both success and failure, skipping it once collected.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakViewAction extends InitListener {
    public final byte mode;
    public final WeakReference ref;

    public WeakViewAction(EditText editText) {
        super();
        this.mode = 0;
        this.ref = new WeakReference(editText);
    }

    public WeakViewAction(RefreshTarget provider) {
        super();
        this.mode = 1;
        this.ref = new WeakReference(provider);
    }

    @Override
    public void onFailed() {
        switch (this.mode) {
            case 1:
                RefreshTarget target = (RefreshTarget) this.ref.get();
                if (target != null) {
                    target.refresh();
                }

                return;
            default:
        }
    }

    @Override
    public final void onInitialized() {
        byte currentMode = this.mode;
        Reference reference = this.ref;
        switch (currentMode) {
            case 0:
                // The EditText is passed even if already collected, so TextRefresher receives null
                // in that case.
                TextRefresher.refresh((EditText) reference.get(), 1);
                return;
            default:
                RefreshTarget target = (RefreshTarget) reference.get();
                if (target != null) {
                    target.refresh();
                }
        }
    }
}
