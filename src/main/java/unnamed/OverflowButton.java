/*
 * Builds the action-bar overflow button: an image view that shows the platform "more" icon, sends
 * clicks to its owning ExpandedActionView and passes touches to a forwarding listener built around
 * itself.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

public final class OverflowButton extends ImageView {
    public final ExpandedActionView owner;

    public OverflowButton(Context context, ExpandedActionView owner) {
        // The overflow-button style attribute gives the button its platform look before any
        // explicit setter runs.
        super(context, null, android.R.attr.actionOverflowButtonStyle);
        this.owner = owner;
        setClickable(true);
        setFocusable(true);
        setVisibility(VISIBLE);
        setEnabled(true);
        setImageResource(android.R.drawable.ic_menu_more);
        setOnClickListener(owner);
        // The forwarding listener is given this view twice, so it both watches the touches and
        // uses this view as its anchor.
        setOnTouchListener(new MenuItemForwardingListener(this, this));
    }
}
