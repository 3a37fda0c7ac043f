/*
 * Dialog click handler whose action is chosen by the kind byte fixed at construction. The payload
 * is cast to whatever type that branch expects. Kind 0 starts a service for the state's target
 * unless the guest runtime is still preparing, in which case it shows a busy toast. Kind 1 stops
 * the display activity's service. Kind 2 launches a browser-style intent for a URL from resources.
 * Any other kind opens a space through the editor page's activity. The which argument is never
 * read.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the onClick branch; the payload must match the type that branch casts to, or the
     * click throws ClassCastException.
     */
    public final byte kind;
    public final Object payload;

    public ActionClickListener(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ActivityActionState state = (ActivityActionState) this.payload;
                MainActivity activity = state.hostActivity;
                // While the runtime reports preparing, the click only shows a toast and starts
                // nothing.
                if (GuestRuntimeManager.getInstance(activity).preparing) {
                    activity.showToast(activity.getString(R.string.vm_busy_try_again));
                    return;
                } else {
                    activity.startService(state.target, StringDecoder.decode(new byte[]{}, ""), null);
                    return;
                }
            case 1:
                DisplayActivity displayActivity = (DisplayActivity) this.payload;
                displayActivity.stopDalbelixService();
                return;
            case 2:
                // The options page's host activity is cast to MainActivity, so this branch
                // requires that host type.
                MainActivity launcherHost = (MainActivity) ((OptionsPage) this.payload).hostActivity;
                try {
                    launcherHost.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(launcherHost.getString(R.string.github_url))));
                    return;
                } catch (ActivityNotFoundException | SecurityException e) {
                    String tag = StringDecoder.decode(new byte[]{}, "");
                    String message = StringDecoder.decode(new byte[]{}, "");
                    Log.w(tag, message, e);
                    launcherHost.showToast(launcherHost.getString(R.string.update_browser_unavailable));
                    return;
                }
            default:
                ((VmEditorPage) this.payload).activity.openSpace(StringDecoder.decode(new byte[]{}, ""), null);
                return;
        }
    }
}
