/*
 * Reacts to toggle-button checks on a VM editor page: kind 0 also shows the custom resolution
 * fields only while the custom resolution button is checked, and every check retints the page's
 * toggle groups.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.R;

public final class ToggleListener implements AnimationCallback {
    public final byte kind;
    public final VmEditorPage page;

    public ToggleListener(VmEditorPage page, byte kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void onButtonChecked(int checkedId, boolean checked) {
        // Unchecks are ignored, so state follows the newly checked button only.
        if (!checked) {
            return;
        }
        if (this.kind == 0) {
            this.page.rootView.findViewById(R.id.custom_resolution_fields).setVisibility(
                    checkedId == R.id.resolution_custom ? View.VISIBLE : View.GONE);
        }
        this.page.tintToggleGroups();
    }
}
