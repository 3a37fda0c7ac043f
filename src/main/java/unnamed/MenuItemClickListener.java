/*
 * Handles a popup menu click, and the type byte decides how owner and payload are cast. Type 0
 * treats them as a CacheOwner and a DeviceProfile, and maps item ids 1 to 4 to opening a space,
 * cloning and deleting. Any other type treats them as an ItemActionListener and a CopyItem. All
 * three fields are set once in the constructor, so the casts hold only if the creator pairs type
 * with a matching owner and payload.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.android.material.textfield.TextInputLayout;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.Collections;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Selects the branch in onMenuItemClick: 0 is the device branch, and every other value is the
     * copy item branch.
     */
    public final byte type;
    public final PageLifecycle owner;
    public final Object payload;

    public MenuItemClickListener(PageLifecycle owner, Object payload, byte type) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.type) {
            case 0:
                CacheOwner cacheOwner = (CacheOwner) this.owner;
                DeviceProfile vm = (DeviceProfile) this.payload;
                switch (menuItem.getItemId()) {
                    // Ids 1 and 2 both call openSpace with a decoded string and the device's
                    // unique id.
                    case 1:
                        cacheOwner.activity.openSpace(StringDecoder.decode(new byte[]{}, ""), vm.uniqueId);
                        return true;
                    case 2:
                        cacheOwner.activity.openSpace(StringDecoder.decode(new byte[]{}, ""), vm.uniqueId);
                        return true;
                    case 3:
                        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(cacheOwner.activity);
                        // Cloning is refused with a toast while the guest runtime is preparing or
                        // running.
                        if (runtime.preparing || runtime.isGuestRunning()) {
                            MainActivity mainActivity = cacheOwner.activity;
                            mainActivity.showToast(mainActivity.getString(R.string.stop_before_clone));
                            return true;
                        }
                        View cloneView = cacheOwner.activity.getLayoutInflater().inflate(R.layout.dialog_clone_vm, null);
                        TextInputLayout nameLayout = (TextInputLayout) cloneView.findViewById(R.id.clone_name_layout);
                        EditText nameInput = (EditText) cloneView.findViewById(R.id.clone_name);
                        // The counter starts at 1 and increases until nameExists reports the
                        // generated name as unused. For example, if the names for 1 and 2 already
                        // exist, the field is prefilled with the name for 3.
                        int counter = 1;
                        String name = CacheOwner.generateName(1, vm.displayName);
                        while (cacheOwner.nameExists(name)) {
                            counter++;
                            name = CacheOwner.generateName(counter, vm.displayName);
                        }
                        nameInput.setText(name);
                        DialogBuilder builder = new DialogBuilder(cacheOwner.activity);
                        builder.setTitle(R.string.clone_vm);
                        ((DialogParams) builder.params).customView = cloneView;
                        // Both buttons get null listeners here. The dialog, device, name field and
                        // its layout go to CloneDialogShowListener, which is attached before show
                        // so it runs once the dialog appears.
                        builder.setNeutralButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.start_clone, null);
                        AlertDialogHost dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnShowListener(new CloneDialogShowListener(dialog, cacheOwner, vm, nameInput, nameLayout));
                        dialog.show();
                        return true;
                    case 4:
                        String uri = StringDecoder.decode(new byte[]{}, "");
                        String message = CompatUtils.primaryContext.getString(R.string.delete_named, new Object[]{vm.displayName});
                        String body = CompatUtils.primaryContext.getString(R.string.delete_vm_message, new Object[0]);
                        // The negative button reads delete or copy, depending on whether uri
                        // equals a second decoded string. Its listener receives the owner, the
                        // device and uri.
                        String negativeText = (uri.equals(StringDecoder.decode(new byte[]{}, "")) ? CompatUtils.primaryContext.getString(R.string.delete, new Object[0]) : CompatUtils.primaryContext.getString(R.string.copy, new Object[0]));
                        DialogBuilder deleteDialog = new DialogBuilder(cacheOwner.activity);
                        DialogParams params = deleteDialog.params;
                        params.title = message;
                        params.message = body;
                        // The positive slot carries the cancel label and no listener, so only the
                        // negative button acts on the device.
                        deleteDialog.setPositiveButton(CompatUtils.primaryContext.getString(R.string.cancel, new Object[0]), null);
                        deleteDialog.setNegativeButton(negativeText, new DialogClickListener(cacheOwner, vm, uri));
                        deleteDialog.show();
                        return true;
                    // Unknown ids return false, so the menu reports the click as not handled here.
                    default:
                        return false;
                }
            default:
                ItemActionListener itemActionListener = (ItemActionListener) this.owner;
                CopyItem copyFile = (CopyItem) this.payload;
                // Id 1 passes the single item to onItemSelected. Any other id wraps it in a
                // one-element list for onItemsSelected, and this branch always reports the click
                // as handled.
                if (menuItem.getItemId() == 1) {
                    itemActionListener.onItemSelected(copyFile);
                } else {
                    itemActionListener.onItemsSelected(Collections.singletonList(copyFile));
                }
                return true;
        }
    }
}
