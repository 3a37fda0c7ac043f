/*
 * Adapter base: subclasses supply the item count and view holders, and the notify methods forward
 * to one shared AdapterNotifier. bindViewHolder does first-bind bookkeeping around
 * onBindViewHolder, which by default calls bindItemView. bindItemView expects
 * EnvironmentSetupViewHolder holders and shows the developer section only when the step has one.
 */
package unnamed;

import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter {
  public final AdapterNotifier notifier = new AdapterNotifier();
  public boolean hasStableIds = false;
  public int stateRestorationPolicy = 1;

  public final void notifyItemRangeChanged(int positionStart, int itemCount) {
    this.notifier.notifyRangeChanged(positionStart, itemCount);
  }

  public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
    this.notifier.notifyRangeChanged(positionStart, itemCount, payload);
  }

  public final void notifyDataSetChanged() {
    this.notifier.notifyChanged();
  }

  public void onBindViewHolder(ViewBaseBehavior holder, int position, List payloads) {
    bindItemView(holder, position);
  }

  public abstract ViewBaseBehavior onCreateViewHolder(ViewGroup parent, int viewType);

  public void onDetachedFromRecyclerView(RecyclerView view) {
  }

  public void onViewRecycled(ViewBaseBehavior holder) {
  }

  public abstract int getItemCount();

  /**
   * Returns -1 by default; bindViewHolder stores the id only when hasStableIds is set.
   */
  public long getItemId(int position) {
    return -1;
  }

  /**
   * Bookkeeping and the trace section run only when the holder has no adapter yet. beginSection
   * and endSection sit under the same condition, so they always pair.
   */
  public final void bindViewHolder(ViewBaseBehavior holder, int position) {
    boolean bindNeeded;
    if (holder.adapter == null) {
      bindNeeded = true;
    } else {
      bindNeeded = false;
    }
    if (bindNeeded) {
      holder.position = position;
      if (hasStableIds) {
        holder.itemId = getItemId(position);
      }
      // -520 is ~0x207, so bits 0x1, 0x2, 0x4 and 0x200 are cleared before 0x1 is set. For
      // example, flags 0x206 become 0x0 and then 0x1.
      holder.flags = (holder.flags & -520) | 0x0001;
      Trace.beginSection("RV OnBindView");
    }
    holder.adapter = this;
    // The payloads reach the bind before the list is cleared below.
    onBindViewHolder(holder, position, holder.getUnmodifiedPayloads());
    if (bindNeeded) {
      ArrayList arrayList = holder.payloads;
      if (arrayList != null) {
        arrayList.clear();
      }
      // -1025 is ~0x400, which clears that single bit.
      holder.flags &= -1025;
      ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      // Only RecyclerLayoutParams get fullUpdate set; other layout-param types are left unchanged.
      if (layoutParams instanceof RecyclerLayoutParams) {
        ((RecyclerLayoutParams) layoutParams).fullUpdate = true;
      }
      Trace.endSection();
    }
  }

  public boolean onFailedToRecycleView(ViewBaseBehavior holder) {
    return false;
  }

  public void onViewAttachedToWindow(ViewBaseBehavior holder) {
  }

  public void onViewDetachedFromWindow(ViewBaseBehavior holder) {
  }

  public void onAttachedToRecyclerView(RecyclerView view) {
  }

  public int getItemViewType(int position) {
    return 0;
  }

  public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
    this.notifier.notifyRangeRemoved(positionStart, itemCount);
  }

  public void bindItemView(ViewBaseBehavior holder, int position) {
    // Casts without a check, so a holder of any other type throws ClassCastException.
    EnvironmentSetupViewHolder vh = (EnvironmentSetupViewHolder) holder;
    EnvironmentSetupBinding binding = vh.binding;
    View titleView = binding.sequenceHint;
    VmManager header = binding.childStep;
    VmManager content = binding.developerStep;
    EnvironmentSetupAdapter step = vh.setupAdapter;
    // The hint, divider and developer container are visible only when the step has a
    // developerStep.
    titleView.setVisibility(step.developerStep == null ? View.GONE : View.VISIBLE);
    binding.divider.setVisibility(step.developerStep == null ? View.GONE : View.VISIBLE);
    ((LinearLayout) content.context).setVisibility(step.developerStep == null ? View.GONE : View.VISIBLE);
    // The child section is always bound. Its prefs view is shown only when a developer step
    // exists.
    vh.bindSection(header, step.childStep, DialogType.CHILD, StringDecoder.decode(new byte[]{93}, ""));
    ((TextView) header.prefs).setVisibility(step.developerStep != null ? View.VISIBLE : View.GONE);
    CheckItem developerStep = step.developerStep;
    // Without a developer step its views are not rebound; they keep any earlier content, hidden.
    if (developerStep != null) {
      vh.bindSection(content, developerStep, DialogType.DEVELOPER, StringDecoder.decode(new byte[]{67}, ""));
    }
  }
}
