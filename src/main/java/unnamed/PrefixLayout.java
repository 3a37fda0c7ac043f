/*
 * Mutable holder for a prefix text view and an icon view.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public final class PrefixLayout {
    public TextView prefixView;
    public View iconView;
}
