/*
 * Lists transfer failures as plain TextView rows, each showing the failure's name and its message
 * text joined through the details_pair string.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelix.app.R;

import java.util.List;

public final class ItemAdapter extends BaseListAdapter {
    public final ItemActionListener owner;
    public final List failures;
    public final int padding;

    public ItemAdapter(ItemActionListener owner, List failures, int padding) {
        this.owner = owner;
        this.failures = failures;
        this.padding = padding;
    }

    @Override
    public final ViewBaseBehavior onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Half the padding goes above and half below: with padding 24 each side gets 12, and with
        // 25 each side still gets 12 because integer division drops the remainder.
        row.setPadding(0, padding / 2, 0, padding / 2);
        row.setLayoutParams(new RecyclerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewBaseBehavior(row);
    }

    @Override
    public final void onBindViewHolder(ViewBaseBehavior holder, int position, List payloads) {
        // Payloads are not used; every bind rebuilds the whole row text from the failure at that
        // position.
        CopyFailure failure = (CopyFailure) failures.get(position);
        ((TextView) holder.itemView).setText(owner.activity.getString(R.string.details_pair, failure.name,
                owner.activity.getString(failure.messageRes)));
    }

    @Override
    public final int getItemCount() {
        return failures.size();
    }
}
