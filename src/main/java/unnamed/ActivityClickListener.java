/*
 * One listener class serves several activity clicks: the kind byte picks the action, and url holds
 * the string that action uses.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.MainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    // Selects which of the shared click actions this listener performs.
    public final byte kind;
    public final String url;
    public final MainActivity activity;

    public ActivityClickListener(MainActivity activity, String url, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        String url = this.url;
        MainActivity activity = this.activity;
        switch(this.kind) {
            // Any kind other than 0 first tries to dismiss a shown update prompt, and starts the
            // background url action only when nothing was dismissed. Two separate UrlActionTask
            // instances are passed to runInBackground.
            default:
                if (!activity.dismissUpdateIfShown()) {
                    activity.runInBackground(new UrlActionTask(activity, url), new UrlActionTask(activity, url));
                    return;
                }
                return;
            case 0:
                // Kind 0 stores the string in savedTitle before launching the audio permission
                // request.
                activity.savedTitle = url;
                activity.audioPermissionLauncher.launch(StringDecoder.decode(new byte[]{}, ""));
        }
    }
}
