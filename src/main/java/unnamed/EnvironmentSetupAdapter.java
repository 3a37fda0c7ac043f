/*
 * Serves a list of at most one card, which appears only once childStep is set. onCreateViewHolder
 * inflates the card layout and binds its child step view and developer step view. It then looks up
 * the hint text and the divider and wraps them all in a view holder tied to this adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.dalbelix.app.R;

public final class EnvironmentSetupAdapter extends BaseListAdapter {
    public CheckItem developerStep;
    public CheckItem childStep;
    public final StepListener stepListener;

    public EnvironmentSetupAdapter(StepListener stepListener) {
		this.stepListener = stepListener;
	}

	@Override
	public final int getItemCount() {
		// developerStep does not affect the count; only childStep being null yields an empty list.
		return childStep == null ? 0 : 1;
	}

	@Override
	public final ViewBaseBehavior onCreateViewHolder(ViewGroup parent, int viewType) {		
		String resName;
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_environment_setup, parent, false);
		// id of the view being looked up, reported if it is missing
		int id = R.id.child_step;
		View childStepView = WidgetUtils.findChildView(root, R.id.child_step);
		if (childStepView != null) {
			VmManager childBinding = VmManager.bind(childStepView);
			id = R.id.developer_step;
			View developerStepView = WidgetUtils.findChildView(root, R.id.developer_step);
			if (developerStepView != null) {
				VmManager developerBinding = VmManager.bind(developerStepView);
				id = R.id.sequence_hint;
				TextView sequenceHint = (TextView) WidgetUtils.findChildView(root, R.id.sequence_hint);
				if (sequenceHint != null) {
					id = R.id.step_divider;
					MaterialDivider stepDivider = (MaterialDivider) WidgetUtils.findChildView(root, R.id.step_divider);
					if (stepDivider != null) {
						return new EnvironmentSetupViewHolder(this, new EnvironmentSetupBinding((MaterialCardView) root, childBinding, developerBinding, sequenceHint, stepDivider));
					}
				}
			}
		}
		// Reached when any lookup returns null. id holds the last id tried, so the message, a
		// runtime-decoded prefix followed by the resource name, identifies the missing view.
		resName = root.getResources().getResourceName(id);
		throw new NullPointerException(StringDecoder.decode(new byte[]{5, 17, 31, 62, 57, 93, 13, 21, 53, 3, 29, 36, 28, 38, 51,
				46, 104, 14, 5, 40, 39, 19, 29, 92, 51, 14, 76, 24, 49, 110, 118}, "HxlMP3j5GflQuTVJ").concat(resName));
	}
}
