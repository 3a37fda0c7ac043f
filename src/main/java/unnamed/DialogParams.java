/*
 * Holds the settings for one dialog as plain mutable fields: icon, title, message, custom views,
 * the list adapter with its callbacks, three buttons and cancel behavior. There is no logic beyond
 * the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class DialogParams {
	public final LayoutInflater inflater;

    public final ContextThemeWrapper context;
	
    public Drawable icon;
    public CharSequence title;
    public CharSequence message;
    public View titleView;
    public View customView;

    public ListAdapter adapter;
    public ListCallback listCallback;
    public DialogInterface.OnClickListener onItemClickListener;

    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralButtonText;
    public DialogInterface.OnClickListener neutralButtonListener;

    public boolean cancelable;
	public boolean canceledOnTouchOutside;
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * Starts at -1, a position no list item has, so no item is checked by default.
     */
    public int checkedItem = -1;

    public DialogParams(ContextThemeWrapper context) {
        this.context = context;
		// Dialogs are cancelable unless a caller clears this flag. The inflater is taken from the
		// themed context, so the views it inflates use that theme.
		cancelable = true;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
