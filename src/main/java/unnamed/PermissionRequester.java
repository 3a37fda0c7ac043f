/*
 * Launches a request with a two-string array through a result launcher obtained from the host
 * activity, and avoids relaunching while a request is outstanding. The constructor restores the
 * requested flag from the activity's saved-state registry and registers a provider with that
 * registry. A separate private-preferences flag records that a request was ever made, which
 * wasRequestedBefore reads back. If launching throws, the flag is reset, the denial callback runs
 * and a short toast is shown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.R;

public final class PermissionRequester {
    public final HostActivity context;
    public final PermissionHost requester;
    /**
     * Makes requestPermission return early once set; it is cleared only when the launch throws.
     */
    public boolean requested;
    public final Runnable onDenied;

    static {
        StringDecoder.decode(new byte[]{}, "");
    }

    public PermissionRequester(HostActivity activity, Runnable onDenied) {
        context = activity;
        this.onDenied = onDenied;
        AppComponent appComponent = activity.appComponent;

        // With no saved bundle the request counts as not yet made.
        BaseBundle savedState = appComponent.registry.consumeRestoredState(StringDecoder.decode(new byte[]{}, ""));
        requested = savedState != null && savedState.getBoolean(StringDecoder.decode(new byte[]{}, ""));
        appComponent.registry.registerProvider(StringDecoder.decode(new byte[]{}, ""), new ChangeListener(this, (byte) 3));

        ByteTagHolder capability = new ByteTagHolder((byte) 3);
        // The result callback is built with this instance and the denial callback.
        requester = activity.registerForResult(new ZipExportTask(this, onDenied, (byte) 2), capability);
    }

    public final boolean wasRequestedBefore() {
        SharedPreferences prefs = context.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return prefs.getBoolean(StringDecoder.decode(new byte[]{}, ""), false);
    }

    public final void requestPermission() {
        if (requested) return;
        // Set before launching so that a second call while the request is pending returns early.
        requested = true;

        Context appContext = context;
        // This flag outlives the instance, unlike requested; apply writes it asynchronously.
        appContext.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE)
                .edit().putBoolean(StringDecoder.decode(new byte[]{}, ""), true).apply();

        try {
            requester.launch(new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")});
        } catch (RuntimeException e) {
            // Resetting the flag lets a later call try again.
            requested = false;
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            onDenied.run();
            Toast.makeText(appContext, R.string.capability_permission_request_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
