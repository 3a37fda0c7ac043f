package unnamed;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

/**
 * PackagePickerClickListener Class
 * 
 * A click listener for package picker dialog interactions.
 */
public final class PackagePickerClickListener implements View.OnClickListener {
    
    /**
     * Feature mode identifier
     */
    public final byte mode;
    
    /**
     * Main activity reference
     */
    public final MainActivity activity;
    
    /**
     * Dialog to dismiss on click
     */
    public final AlertDialogHost dialog;
    
    /**
     * Fallback flag
     */
    public final boolean useFallback;
    
    /**
     * Constructs a new PackagePickerClickListener with the specified feature mode.
     * 
     * @param activity the main activity instance
     * @param dialog the dialog to dismiss
     * @param useFallback whether to use fallback behavior
     * @param mode the feature mode identifier
     */
    public PackagePickerClickListener(MainActivity activity, AlertDialogHost dialog, 
                                    boolean useFallback, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.useFallback = useFallback;
    }
    
    @Override
    public final void onClick(View view) {
        byte currentMode = this.mode;
        boolean fallback = this.useFallback;
        AlertDialogHost dialogRef = this.dialog;
        MainActivity mainActivity = this.activity;
        
        switch (currentMode) {
            case 0:
                dialogRef.dismiss();
                try {
                    if (fallback) {
                        mainActivity.cameraLauncher.launch(null);
                    } else {
                        mainActivity.installLauncher.launch(new String[]{StringDecoder.decode(new byte[]{}, "")});
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    Object[] args = new Object[0];
                    mainActivity.showToast(CompatUtils.primaryContext.getString(R.string.package_picker_unavailable, args));
                    return;
                }
                return;
            default:
                dialogRef.dismiss();
                try {
                    if (fallback) {
                        mainActivity.storageLauncher.launch(null);
                    } else {
                        mainActivity.installerLauncher.launch(new String[]{StringDecoder.decode(new byte[]{}, "")});
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    mainActivity.showToast(mainActivity.getString(R.string.package_picker_unavailable));
                    return;
                }
                return;
        }
    }
}
