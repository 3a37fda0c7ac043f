/*
 * Click handler over a quick-launch view that, by mode, either toggles an item's key in the named
 * VM's tag list or asks the activity to request space for that key. Mode 0 edits and saves the VM,
 * then refilters the app list. Any other mode goes straight to the request.
 */
package unnamed;

import android.view.View;

import com.dalbelix.app.MainActivity;

import java.io.IOException;
import java.util.ArrayList;

public final class TagToggleClickListener implements View.OnClickListener {

    public TagToggleClickListener(ItemStore host, ServerConfig item, byte mode) {
        this.mode = mode;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.mode;
        ServerConfig recordViewModel = this.item;
        ItemStore dialogView = this.host;
        switch (b) {
          case 0:
            final QuickLaunchView quickLaunchDialog = (QuickLaunchView) dialogView.launcher;
            MainActivity mainActivity = quickLaunchDialog.activity;
            try {
              DeviceProfile vmWithId = VmManager.getInstance(mainActivity).getVm(quickLaunchDialog.vmName);
              // An unknown VM name does nothing.
              if (vmWithId != null) {
                final ArrayList list = vmWithId.tags;
                final String str = recordViewModel.key;
                // An existing key is removed, and a new one is put at the front. With 128 tags
                // already present, adding throws, and the catch shows a toast without saving.
                if (list.contains(str)) {
                  list.remove(str);
                } else if (list.size() < 128) {
                  list.add(0, str);
                } else {
                  throw new IOException(StringDecoder.decode(new byte[]{45, 32, 87, 121, 43, 45, 88, 45, 79, 16, 47, 27, 80, 30, 103, 63, 24, 58, 86, 58, 46, 108, 66, 53, 29, 6, 63, 6, 64}, "yO8YFL6ToaZr3uGS"));
                }
                VmManager.getInstance(mainActivity).saveVm(vmWithId);
                quickLaunchDialog.filterApps();
              }
            } catch (Exception e) {
              mainActivity.showToast(MainActivity.describeError(e));
            }
            return;
          default:
            final QuickLaunchView requestViewModel = (QuickLaunchView) dialogView.launcher;
            requestViewModel.activity.requestSpace(requestViewModel.vmName, recordViewModel.key);
            return;
        }
    }

    public final byte mode;
    public final ItemStore host;
    public final ServerConfig item;
}
