/*
 * Handles a dialog click for a PermissionRequester. Action 0 runs the owner's onDenied. Any other
 * action tries to open the app's settings page with an Intent whose action and URI scheme come
 * from StringDecoder and whose URI part is the package name. If startActivity throws a
 * RuntimeException, the error is logged, onDenied runs and a short toast appears.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final PermissionRequester owner;

    public DialogActionListener(PermissionRequester owner, byte action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                owner.onDenied.run();
                return;
            }
            default: {
                openAppSettings(owner.context, owner.onDenied);
            }
        }
    }

    /** Opens the app's page in the system settings; if that fails, runs onDenied and says so. */
    public static void openAppSettings(final Context context, final Runnable onDenied) {
        try {
            context.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""))
                .setData(Uri.fromParts(StringDecoder.decode(new byte[]{}, ""), context.getPackageName(), null)));
        } catch (RuntimeException ex) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ex);
            onDenied.run();
            Toast.makeText(context, R.string.open_system_settings_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
