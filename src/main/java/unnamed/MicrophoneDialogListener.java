package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.R;

public final class MicrophoneDialogListener implements DialogInterface.OnClickListener {
    public final byte action;
    public final SpaceServiceController owner;

    public MicrophoneDialogListener(SpaceServiceController owner, byte action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Runnable onResult = (Runnable) owner.onReady;
        if (action == 0) {
            onResult.run();
            return;
        }
        Context context = (Context) owner.host;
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
