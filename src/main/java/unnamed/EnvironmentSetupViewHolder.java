/*
 * Shows one check step in a card section and sends clicks on that section's guide button to the
 * adapter's step listener. bindSection writes the step number, title, detail and status into the
 * section's text views and stores the item as the button's tag. onClick reads that tag back, so
 * the clicked item comes from the button and not from the holder.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalbelix.app.R;
import com.google.android.material.button.MaterialButton;

public final class EnvironmentSetupViewHolder extends ViewBaseBehavior implements View.OnClickListener {
    public final EnvironmentSetupAdapter setupAdapter;
    public final EnvironmentSetupBinding binding;

    public EnvironmentSetupViewHolder(EnvironmentSetupAdapter setupAdapter, EnvironmentSetupBinding binding) {
        super(binding.root);
        this.setupAdapter = setupAdapter;
        this.binding = binding;
    }

    /**
     * A null item means the step has no data yet. The title falls back to the dialog type's title,
     * the detail is blank and the status reads as unknown.
     */
    public final void bindSection(VmManager section, CheckItem item, DialogType type, String number) {
        Context context = this.itemView.getContext();
        ((TextView) section.prefs).setText(number);
        ((TextView) section.selectedId).setText(item == null ? type.titleRes : item.labelRes);
        ((TextView) section.liveData).setText(item == null ? "" : context.getString(item.detailRes, item.detailArg));
        CheckState state = item == null ? CheckState.UNKNOWN : item.state;
        ((TextView) section.vms).setText(state == CheckState.READY ? R.string.tutorial_status_complete
                : state == CheckState.UNKNOWN ? R.string.check_state_unknown : R.string.tutorial_status_incomplete);
        MaterialButton guide = (MaterialButton) section.vmDir;
        // The guide button is hidden when there is no item or the step is READY. For example, a
        // READY item shows the complete status and no button.
        guide.setVisibility(item == null || state == CheckState.READY ? View.GONE : View.VISIBLE);
        guide.setTag(item);
        guide.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        CheckItem item = (CheckItem) view.getTag();
        // The click is ignored when the tag is null or the adapter has no step listener.
        if (item != null && this.setupAdapter.stepListener != null) {
            this.setupAdapter.stepListener.onStepClicked(item);
        }
    }
}
