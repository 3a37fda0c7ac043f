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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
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
    public int checkedItem = -1;
    public CharSequence positiveButtonText;
    public Message positiveMessage;
    public CharSequence negativeButtonText;
    public Message negativeMessage;
    public CharSequence neutralButtonText;
    public Message neutralMessage;
    public AlertController$RecycleListView listView;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    public Drawable icon;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public View customPanelView;
    public boolean shouldShowTitle = false;
    public final ClickListener2 buttonHandler = new ClickListener2(this, (byte)1);

    public AlertDialogController(Context context, AlertDialogHost dialogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        this.dialogHandler = new DialogHandler();
        this.dialogHandler.host = new WeakReference<>(dialogInterface);
        TypedArray typedarray = context.obtainStyledAttributes(null, StyleAttrs.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutResId = typedarray.getResourceId(0, 0);
        typedarray.getResourceId(2, 0);
        this.listLayoutResId = typedarray.getResourceId(4, 0);
        typedarray.getResourceId(5, 0);
        this.listItemLayoutResId = typedarray.getResourceId(7, 0);
        this.buttonPanelLayoutResId = typedarray.getResourceId(3, 0);
        this.showTitleInPanel = typedarray.getBoolean(6, true);
        typedarray.getDimensionPixelSize(1, 0);
        typedarray.recycle();
        dialogInterface.getWindowController().requestFeature(1);
    }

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
