/*
 * Dialog that delegates its content to an AlertDialogController created in the constructor.
 * onCreate has the controller install its views, and button and title access go through that
 * controller.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

public class AlertDialogHost extends Dialog {
    public final AlertDialogController alert;

    public AlertDialogHost(Context context, int themeResId) {
        super(context, themeResId);
        this.alert = new AlertDialogController(getContext(), this, getWindow());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.alert.installContent();
    }

    public final Window getWindowController() {
        return getWindow();
    }

    public final Button getButton(int whichButton) {
        return this.alert.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is stored on the controller even before its title view exists; once titleView
        // is set, the text is also pushed to it directly.
        this.alert.title = title;
        if (this.alert.titleView != null) {
            this.alert.titleView.setText(title);
        }
    }
}
