/*
 * Click listener shared by several screens, where the kind code given at construction picks both
 * the owner's type and the action.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.dalbelix.app.DisplayActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final Object owner;
    public final byte kind;

    public ButtonClickListener(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Kind 1 stops the service through the display activity, 3 shows a dialog, and 4 runs a
        // validator; any other kind copies the options page's copyText. The owner must have the
        // type its kind expects, or the cast throws ClassCastException.
        switch (kind) {
            case 1:
                ((DisplayActivity) owner).stopDalbelixService();
                return;
            case 3:
                ((DialogContext) owner).showDialog();
                return;
            case 4:
                ((DialogValidator) owner).run();
                return;
            default:
                OptionsPage page = (OptionsPage) owner;
                ClipboardManager clipboard = page.hostActivity.getSystemService(ClipboardManager.class);
                // If the clipboard service is unavailable, the click does nothing.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode(new byte[]{}, ""), page.copyText));
                }
        }
    }
}
