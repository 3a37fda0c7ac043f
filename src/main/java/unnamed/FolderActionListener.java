/*
 * Turns taps on a folder screen's controls into actions on the shared ItemActionListener, with the
 * constructor's actionType choosing the branch. Most branches hand off to that owner, for example
 * to refresh, reload, show details or confirm a delete. Three branches do more work here. One
 * opens the shared folder in an external file manager. One shows a scrollable dialog of failed
 * items. One selects or clears every item. The owner's controller keeps the selection in its
 * onReady map, keyed by item key, and the selection branch and the auto-start toggle both change
 * that map before they redraw the list.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class FolderActionListener implements View.OnClickListener {
    public final ItemActionListener owner;

    public FolderActionListener(ItemActionListener owner, byte actionType) {
        this.actionType = actionType;
        this.owner = owner;
    }

    public final byte actionType;

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0:
                ComplexColor color = owner.color;
                MainActivity host = owner.activity;
                try {
                    String authority = SharedStorage.getAuthority(host);
                    // The tree root uses the document id for the empty path, and the folder URI is
                    // built inside that tree from the controller's registration. That lets the
                    // receiver reach the folder through the root grant.
                    Uri root = DocumentsContract.buildTreeDocumentUri(authority, color.documentIdFor(""));
                    Uri folder = DocumentsContract.buildDocumentUriUsingTree(root, color.documentIdFor((String) owner.controller
                        .registration));
                    Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""))
                        .setDataAndType(folder, StringDecoder.decode(new byte[]{}, "")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    // The tree root also goes in as clip data, so the read, write and prefix
                    // grants cover it as well as the folder URI.
                    intent.setClipData(ClipData.newRawUri(host.getString(R.string.shared_folder_label), root));
                    ComponentName component = owner.resolveComponent(intent);
                    try {
                        // A component picked by the owner is tried first, using a copy of the
                        // intent so the original stays unchanged.
                        host.startActivity(component == null ? intent : new Intent(intent).setComponent(component));
                    } catch (ActivityNotFoundException | SecurityException exception) {
                        // With no picked component there is nothing to fall back to, so the error
                        // goes to the outer catch and ends in a toast. If a picked component
                        // fails, the plain intent is tried once, and if that also fails the outer
                        // catch handles it.
                        if (component == null) {
                            throw exception;
                        }
                        host.startActivity(intent);
                    }
                } catch (ActivityNotFoundException | SecurityException exception) {
                    host.showToast(host.getString(R.string.shared_no_manager));
                }
                break;
            case 1:
                SpaceServiceController controller = owner.controller;
                // Flipping auto-start also clears the whole selection before the list is redrawn.
                controller.autoStartEnabled = !controller.autoStartEnabled;
                ((LinkedHashMap) controller.onReady).clear();
                owner.refreshList();
                break;
            case 2:
                owner.reload();
                break;
            case 3:
                owner.showDetails();
                break;
            case 4:
                Context context = owner.activity;
                ProgressUpdate update = owner.update;
                // With no update, or no failed items in it, nothing is shown.
                if (update == null || update.items.isEmpty()) {
                    break;
                }
                List failures = owner.update.items;
                RecyclerView recycler = new RecyclerView(context);
                recycler.setLayoutManager(new LinearLayoutManager(1));
                // Padding is 20 density-independent pixels. At density 2.0 that is round(40.0) =
                // 40 px, used on the left, right and bottom and passed to the adapter.
                int padding = Math.round(20.0f * context.getResources().getDisplayMetrics().density);
                recycler.setPadding(padding, 0, padding, padding);
                recycler.setAdapter(new ItemAdapter(owner, failures, padding));
                FrameLayout content = new FrameLayout(context);
                // The list takes half the screen height, so a 2000 px tall display gives a 1000 px
                // list.
                int height = (int) (0.5f * context.getResources().getDisplayMetrics().heightPixels);
                content.addView(recycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                DialogBuilder dialog = new DialogBuilder(context);
                // Delete failures are checked before save failures. If neither flag is set, the
                // generic failures message is used.
                dialog.setMessage(owner.update.deleteFailures ? R.string.shared_delete_failures
                    : (owner.update.saveFailures ? R.string.shared_save_failures : R.string.shared_failures));
                dialog.params.customView = content;
                dialog.setPositiveButton(R.string.understood, null);
                dialog.show();
                break;
            case 5:
                ItemStore store = owner.store;
                SpaceServiceController spaceController = owner.controller;
                // Selection stays unchanged while the shared view model reports that work is
                // running.
                if (owner.activity.sharedViewModel.isRunning()) {
                    break;
                }
                LinkedHashMap selected = (LinkedHashMap) spaceController.onReady;
                // This toggle compares counts, not contents. If all 3 items are selected it clears
                // them. If only 2 are, it adds all 3, and an item already present is just written
                // again under its key.
                if (selected.size() == ((ArrayList) store.items).size()) {
                    selected.clear();
                } else {
                    for (Object entry : (ArrayList) store.items) {
                        CopyItem item = (CopyItem) entry;
                        selected.put(item.key, item);
                    }
                }
                owner.refreshList();
                break;
            case 6:
                owner.showItems(owner.buildItems());
                break;
            case 7:
                owner.confirmDelete();
                break;
            default:
                // Any type not listed behaves like type 3.
                owner.showDetails();
                break;
        }
    }
}
