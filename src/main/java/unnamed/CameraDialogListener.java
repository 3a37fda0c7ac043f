package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.R;

public final class CameraDialogListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final SavedStateRestorer owner;

    public CameraDialogListener(SavedStateRestorer owner, byte action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Runnable onResult = owner.onResult;
        if (action == 0) {
            onResult.run();
            return;
        }
        Context context = owner.activity;
        try {
            context.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""))
                    .setData(Uri.fromParts(StringDecoder.decode(new byte[]{}, ""), context.getPackageName(), null)));
        } catch (RuntimeException ex) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ex);
            onResult.run();
            Toast.makeText(context, R.string.open_system_settings_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
