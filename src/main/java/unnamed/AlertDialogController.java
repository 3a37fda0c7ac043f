/*
 * Builds an alert dialog's content in code from a title, message, list, custom view and up to
 * three buttons, and routes button clicks through messages. Callers set the public fields and call
 * setButton first. installContent then reads those fields once, stacks the views in a vertical
 * LinearLayout and passes the root to the host's setContentView. The constructor reads layout ids
 * and the title-panel flag from the alert dialog style attributes. All buttons share
 * buttonHandler, and setButton wraps listeners in messages from dialogHandler, which holds the
 * host only through a weak reference.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.RecycleListView;
import androidx.core.widget.NestedScrollView;

import com.dalbelix.app.R;

import java.lang.ref.WeakReference;

public final class AlertDialogController {
    public final AlertDialogHost dialogInterface;
    public final Window window;
    public final DialogHandler dialogHandler;
    public final Context context;
    public final int layoutResId;
    public final int buttonPanelLayoutResId;
    public final int listLayoutResId;
    public final int listItemLayoutResId;
    public final boolean showTitleInPanel;
    public NestedScrollView scrollView;
    public CharSequence title;
    public CharSequence message;
    public View customView;
    public ListAdapter listAdapter;
    /**
     * A value of -1 means no row is preselected; installContent turns on single choice only when
     * this is above -1.
     */
    public int checkedItem = -1;
    public CharSequence positiveButtonText;
    public Message positiveMessage;
    public CharSequence negativeButtonText;
    public Message negativeMessage;
    public CharSequence neutralButtonText;
    public Message neutralMessage;
    public RecycleListView listView;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    public Drawable icon;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public View customPanelView;
    public boolean shouldShowTitle = false;
    public View customTitleView;
    public DialogInterface.OnClickListener listClickListener;
    /**
     * A single click listener that createButton attaches to all three buttons.
     */
    public final ClickListener2 buttonHandler = new ClickListener2(this, (byte)1);

    public AlertDialogController(Context context, AlertDialogHost dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        this.dialogHandler = new DialogHandler();
        // A weak reference, so messages queued on the handler do not keep the host reachable.
        this.dialogHandler.host = new WeakReference<>(dialogInterface);
        // The indices below are positions in StyleAttrs.AlertDialog. The values at 1, 2 and 5 are
        // read but their results are dropped.
        TypedArray typedarray = context.obtainStyledAttributes(null, StyleAttrs.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutResId = typedarray.getResourceId(0, 0);
        typedarray.getResourceId(2, 0);
        this.listLayoutResId = typedarray.getResourceId(4, 0);
        typedarray.getResourceId(5, 0);
        this.listItemLayoutResId = typedarray.getResourceId(7, 0);
        this.buttonPanelLayoutResId = typedarray.getResourceId(3, 0);
        this.showTitleInPanel = typedarray.getBoolean(6, true);
        typedarray.getDimensionPixelSize(1, 0);
        // The TypedArray must not be read after recycle, so every read comes before this call.
        typedarray.recycle();
        // Asks for FEATURE_NO_TITLE through the host's window controller; any title is built by
        // installContent instead.
        dialogInterface.getWindowController().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel: at density 1.5, dp(5) gives 7.5 + 0.5
     * = 8.0, which becomes 8.
     */
    public final int dp(int value) {
        return (int) (value * this.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns null for an unknown constant, and also before installContent has created the
     * buttons.
     */
    public final Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEUTRAL:
                return this.neutralButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return this.negativeButton;
            case DialogInterface.BUTTON_POSITIVE:
                return this.positiveButton;
            default:
                return null;
        }
    }

    /**
     * A button with null text is still added, only as GONE, so getButton returns a real Button
     * after installContent.
     */
    public final Button createButton(LinearLayout panel, CharSequence text) {
        Button button = new Button(this.context, null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setOnClickListener(this.buttonHandler);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        panel.addView(button);
        return button;
    }

    /**
     * Call this once, after the fields and setButton are set. Each call builds new views and
     * replaces the view fields. The top padding is 24dp when showTitleInPanel is true, otherwise
     * 12dp.
     */
    public final void installContent() {
        LinearLayout root = new LinearLayout(this.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(this.showTitleInPanel ? 24 : 12), 0, dp(8));
        int side = dp(24);
        // A custom title takes precedence. In that case iconView and titleView stay null and
        // shouldShowTitle stays false.
        if (this.customTitleView != null) {
            root.addView(this.customTitleView);
        } else if (this.title != null && this.title.length() > 0) {
            // Set only when the title is non-null and non-empty.
            this.shouldShowTitle = true;
            LinearLayout titlePanel = new LinearLayout(this.context);
            titlePanel.setPadding(side, 0, side, dp(12));
            this.iconView = new ImageView(this.context);
            this.iconView.setImageDrawable(this.icon);
            this.iconView.setVisibility(this.icon == null ? View.GONE : View.VISIBLE);
            titlePanel.addView(this.iconView);
            this.titleView = new TextView(this.context, null, android.R.attr.windowTitleStyle);
            this.titleView.setText(this.title);
            titlePanel.addView(this.titleView);
            root.addView(titlePanel);
        }
        // The message, list and custom panels each get height 0 with weight 1, so they share the
        // space left over after the title and button panel.
        if (this.message != null) {
            this.scrollView = new NestedScrollView(this.context);
            this.messageView = new TextView(this.context);
            this.messageView.setPadding(side, 0, side, dp(12));
            this.messageView.setText(this.message);
            this.scrollView.addView(this.messageView);
            root.addView(this.scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        if (this.listAdapter != null) {
            this.listView = new RecycleListView(this.context);
            this.listView.setAdapter(this.listAdapter);
            // Applied only for a non-negative index; the list is also scrolled to that row.
            if (this.checkedItem > -1) {
                this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                this.listView.setItemChecked(this.checkedItem, true);
                this.listView.setSelection(this.checkedItem);
            }
            this.listView.setOnItemClickListener(new ListItemClickListener(this));
            root.addView(this.listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
        if (this.customView != null) {
            FrameLayout customPanel = new FrameLayout(this.context);
            customPanel.addView(this.customView);
            this.customPanelView = customPanel;
            root.addView(customPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            // The window gets FLAG_ALT_FOCUSABLE_IM only when no descendant reports itself as a
            // text editor. A custom view with an edit field keeps the default input-method
            // behaviour.
            if (!hasTextEditor(this.customView)) {
                this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
        // Children are added in the order neutral, weighted spacer, negative, positive. The
        // spacer's weight pushes the neutral button to the start and the other two to the end.
        LinearLayout buttonPanel = new LinearLayout(this.context);
        buttonPanel.setGravity(Gravity.END);
        buttonPanel.setPadding(dp(8), dp(4), dp(8), 0);
        this.neutralButton = createButton(buttonPanel, this.neutralButtonText);
        View spacer = new View(this.context);
        buttonPanel.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1.0f));
        this.negativeButton = createButton(buttonPanel, this.negativeButtonText);
        this.positiveButton = createButton(buttonPanel, this.positiveButtonText);
        root.addView(buttonPanel);
        // The tree is handed over only after every section is built, so the host receives it
        // complete.
        this.dialogInterface.setContentView(root);
    }

    /**
     * Depth-first search that visits children from last to first and stops at the first match. For
     * a layout holding a TextView then an EditText, the EditText is checked first and returns
     * true.
     */
    public static boolean hasTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        } else if (!(view instanceof ViewGroup)) {
            return false;
        } else {
            ViewGroup viewgroup = (ViewGroup) view;
            for (int i = viewgroup.getChildCount(); i > 0;) {
                i--;
                if (hasTextEditor(viewgroup.getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Uses preferredView when it is present and detaches fallbackView from its parent; otherwise
     * it uses fallbackView. A ViewStub is inflated first. A result that is not a ViewGroup throws
     * ClassCastException, and two nulls return null.
     */
    public static ViewGroup resolveViewStub(View preferredView, View fallbackView) {
        if (preferredView == null) {
            return (ViewGroup) ((fallbackView instanceof ViewStub) ? ((ViewStub) fallbackView).inflate() : fallbackView);
        }
        if (fallbackView != null) {
            ViewParent viewParent = fallbackView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(fallbackView);
            }
        }
        return (ViewGroup) ((preferredView instanceof ViewStub) ? ((ViewStub) preferredView).inflate() : preferredView);
    }

    /**
     * Must run before installContent to take effect. A null listener stores a null message.
     * Otherwise the message carries whichButton as what and the listener as obj. Any other button
     * constant goes to WindowInsetsApplier.throwIllegalArgument.
     */
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        Message msg = null;
        if (listener != null) {
            msg = this.dialogHandler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_NEUTRAL:
                this.neutralButtonText = text;
                this.neutralMessage = msg;
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeButtonText = text;
                this.negativeMessage = msg;
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.positiveButtonText = text;
                this.positiveMessage = msg;
                return;
            default:
                WindowInsetsApplier.throwIllegalArgument("Button does not exist");
        }
    }
}
