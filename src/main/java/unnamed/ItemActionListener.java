/*
 * Runs a shared-folder browser page for one VM: it inflates the page, wires its buttons, and lists
 * the current folder's entries through an ItemStore. Navigation state lives on the controller:
 * registration is the current path, onReady the selection map, and autoStartEnabled whether
 * selection mode is on. Each reload raises loadGeneration and hands a FolderLoadTask to the
 * activity's background runner. refreshList then rebuilds the list, title, empty text and buttons
 * from entries, loading and loadError. Transfer progress from the shared view model goes through
 * showProgress, and a transfer that finishes triggers a reload.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ItemActionListener implements PageLifecycle, Runnable, DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final View rootView;
    public final SpaceServiceController controller;
    public final ComplexColor color;
    public final ItemStore store = new ItemStore(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This page as a Runnable whose run() reloads; close removes any posts of it still queued on
     * handler.
     */
    public final Runnable updateRunnable = this;
    /**
     * Entries of the current folder; refreshList hands this list to store, and navigate swaps in
     * an empty list so old rows vanish while the next load runs.
     */
    public ArrayList entries = new ArrayList();
    /**
     * Paths offered by the last go-to dialog, read back by onClick to turn a tapped row index into
     * a path.
     */
    public ArrayList crumbs = new ArrayList();
    /**
     * Last progress seen by showProgress, kept so a transfer going from active to inactive can be
     * detected.
     */
    public ProgressUpdate update;
    public Exception loadError;
    public FileObserver observer;
    public String watchedPath;
    /**
     * Raised by every reload and passed to the FolderLoadTask it starts, so an earlier task's
     * number no longer equals the current value.
     */
    public int loadGeneration;
    public boolean loading;
    /**
     * Set by close; reload, refreshList and the progress-driven reload all check it.
     */
    public boolean closed;

    public ItemActionListener(MainActivity activity, String vmId) {
        this.activity = activity;
        this.controller = new SpaceServiceController(vmId);
        this.color = activity.sharedViewModel.readIdentity(vmId);
        // Inflated against contentHost for its layout params but not attached to it; getView hands
        // the view out.
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_shared_folder, activity.contentHost, false);
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new MainActivityClickListener(activity, (byte) 1));
        RecyclerView list = rootView.findViewById(R.id.shared_list);
        list.setLayoutManager(new LinearLayoutManager(1));
        list.setAdapter(store);
        // The byte given to each FolderActionListener and SharedActionClickListener selects which
        // action that button performs.
        rootView.findViewById(R.id.shared_open).setOnClickListener(new FolderActionListener(this, (byte) 0));
        rootView.findViewById(R.id.shared_select).setOnClickListener(new FolderActionListener(this, (byte) 1));
        rootView.findViewById(R.id.shared_reload).setOnClickListener(new FolderActionListener(this, (byte) 2));
        rootView.findViewById(R.id.shared_info).setOnClickListener(new FolderActionListener(this, (byte) 3));
        rootView.findViewById(R.id.shared_failures).setOnClickListener(new FolderActionListener(this, (byte) 4));
        rootView.findViewById(R.id.shared_select_all).setOnClickListener(new FolderActionListener(this, (byte) 5));
        rootView.findViewById(R.id.shared_path).setOnClickListener(new FolderActionListener(this, (byte) 6));
        rootView.findViewById(R.id.shared_add).setOnClickListener(new SharedActionClickListener(this, activity, (byte) 0));
        rootView.findViewById(R.id.shared_transfer_cancel).setOnClickListener(new SharedActionClickListener(this, activity, (byte) 1));
        rootView.findViewById(R.id.shared_export).setOnClickListener(new SharedActionClickListener(this, activity, (byte) 2));
        rootView.findViewById(R.id.shared_delete).setOnClickListener(new FolderActionListener(this, (byte) 7));
        // Shows any transfer already running before the first load; update is still null here, so
        // this call cannot trigger the reload inside showProgress.
        showProgress((ProgressUpdate) activity.sharedViewModel.results.getValue());
        reload();
    }

    public final String currentPath() {
        return (String) controller.registration;
    }

    public final LinkedHashMap selection() {
        return (LinkedHashMap) controller.onReady;
    }

    public final void navigate(String path) {
        controller.registration = path;
        // Selection and entries are cleared before the load, so neither old checks nor old rows
        // show while loading; autoStartEnabled is left unchanged.
        selection().clear();
        entries = new ArrayList();
        reload();
    }

    public final void reload() {
        if (closed) {
            return;
        }
        // Set before refreshList so the spinner shows and the empty message stays hidden during
        // the load.
        loading = true;
        loadGeneration++;
        refreshList();
        FolderLoadTask task = new FolderLoadTask(this, currentPath(), loadGeneration);
        activity.runInBackground(task, task);
    }

    public final void watch(String path) {
        // No-op for a null path or the path already watched, so repeated calls for one folder keep
        // a single observer.
        if (path == null || path.equals(watchedPath)) {
            return;
        }
        // The previous observer is stopped before it is replaced, so this method leaves at most
        // one folder watched.
        if (observer != null) {
            observer.stopWatching();
        }
        watchedPath = path;
        observer = new DebouncingFileObserver(this, path);
        observer.startWatching();
    }

    public final void refreshList() {
        if (closed) {
            return;
        }
        // Selection mode swaps the toolbar title for the selected count and flips which button
        // group is visible.
        boolean selecting = controller.autoStartEnabled;
        store.items = entries;
        store.notifyDataSetChanged();
        DeviceProfile vm = VmManager.getInstance(activity).getVm((String) controller.host);
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(selecting ? activity.getString(R.string.shared_selected_count, selection().size())
                : vm == null ? "" : vm.displayName);
        ((TextView) rootView.findViewById(R.id.shared_path)).setText(activity.getString(R.string.shared_folder_path, currentPath()));
        rootView.findViewById(R.id.shared_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        TextView empty = rootView.findViewById(R.id.shared_empty);
        // The empty view appears only after loading ends with no entries; it then shows the
        // recorded load error if there is one, otherwise the plain empty text.
        empty.setVisibility(!loading && entries.isEmpty() ? View.VISIBLE : View.GONE);
        empty.setText(loadError != null ? MainActivity.describeError(loadError) : activity.getString(R.string.shared_empty));
        for (int id : new int[]{R.id.shared_select_all, R.id.shared_export, R.id.shared_delete}) {
            rootView.findViewById(id).setVisibility(selecting ? View.VISIBLE : View.GONE);
        }
        for (int id : new int[]{R.id.shared_open, R.id.shared_add, R.id.shared_reload}) {
            rootView.findViewById(id).setVisibility(selecting ? View.GONE : View.VISIBLE);
        }
        // Export and delete stay disabled while nothing is selected, even in selection mode.
        rootView.findViewById(R.id.shared_export).setEnabled(!selection().isEmpty());
        rootView.findViewById(R.id.shared_delete).setEnabled(!selection().isEmpty());
    }

    public final void showProgress(ProgressUpdate progress) {
        // Read before update is overwritten; comparing it with the new state detects a transfer
        // that has just ended.
        boolean wasActive = update != null && update.active;
        update = progress;
        boolean active = progress != null && progress.active;
        rootView.findViewById(R.id.shared_transfer).setVisibility(active ? View.VISIBLE : View.GONE);
        // The failures button shows only once the transfer is no longer active and its progress
        // lists failed items.
        rootView.findViewById(R.id.shared_failures).setVisibility(!active && progress != null && !progress.items.isEmpty() ? View.VISIBLE : View.GONE);
        if (active) {
            View cancel = rootView.findViewById(R.id.shared_transfer_cancel);
            // Cancel stays disabled once the view model records that a cancel was requested.
            cancel.setEnabled(!activity.sharedViewModel.cancelled);
            ((TextView) rootView.findViewById(R.id.shared_transfer_title)).setText(progress.scanning ? R.string.shared_scanning : R.string.shared_copying);
            ((TextView) rootView.findViewById(R.id.shared_transfer_detail)).setText(activity.getString(R.string.shared_progress_detail,
                    progress.processedCount, progress.scanCount, progress.currentName == null ? "" : progress.currentName));
        } else if (wasActive && !closed) {
            // Active-to-inactive transition: for example, the previous update was active and the
            // new progress is null or inactive, so the folder is reloaded after the transfer.
            reload();
        }
    }

    /**
     * Back handling in order: leave selection mode, otherwise go up one folder, otherwise return
     * false so the caller handles back; true means the press was consumed.
     */
    public final boolean dismissPending() {
        if (controller.autoStartEnabled) {
            controller.autoStartEnabled = false;
            selection().clear();
            refreshList();
            return true;
        }
        // An empty path is the root, which has no parent to go to.
        if (!currentPath().isEmpty()) {
            navigate(SharedStorage.getParentPath(currentPath()));
            return true;
        }
        return false;
    }

    public final ComponentName resolveComponent(Intent intent) {
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Returns null when nothing resolves or when the match belongs to the "android" package,
        // so only a concrete handler's component is returned.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public final ArrayList getSelectedItems() {
        // Copies the selected items into a new list in the LinkedHashMap's insertion order.
        return new ArrayList(selection().values());
    }

    public final void onItemSelected(CopyItem item) {
        if (controller.autoStartEnabled) {
            // Toggle: remove returns null only when the key was absent, and then the item is
            // added; a present key is simply removed.
            if (selection().remove(item.key) == null) {
                selection().put(item.key, item);
            }
            refreshList();
        } else if (item.isDirectory) {
            navigate(item.path);
        } else {
            // Builds the tree URI of the root document, then the item's document URI inside that
            // tree, with document ids from color.documentIdFor.
            Uri root = DocumentsContract.buildTreeDocumentUri(SharedStorage.getAuthority(activity), color.documentIdFor(""));
            Uri document = DocumentsContract.buildDocumentUriUsingTree(root, color.documentIdFor(item.path));
            try {
                // The MIME type comes from the content resolver, and read access to the URI is
                // granted to the viewer with FLAG_GRANT_READ_URI_PERMISSION.
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(document, activity.getContentResolver().getType(document))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (ActivityNotFoundException | SecurityException e) {
                // Having no viewer app or being refused permission ends in a toast rather than a
                // crash.
                activity.showToast(activity.getString(R.string.shared_no_viewer));
            }
        }
    }

    public final void onItemsSelected(List items) {
        // Enters selection mode and adds every item; an item whose key is already selected
        // replaces the stored one.
        controller.autoStartEnabled = true;
        for (Object entry : items) {
            CopyItem item = (CopyItem) entry;
            selection().put(item.key, item);
        }
        refreshList();
    }

    public final void onItemClick(View view, CopyItem item) {
        PopupMenu menu = new PopupMenu(activity, view);
        // Menu item ids 1 (open) and 2 (select) are what the attached MenuItemClickListener
        // receives.
        menu.getMenu().add(0, 1, 0, item.isDirectory ? R.string.shared_open_folder : R.string.shared_open_file);
        menu.getMenu().add(0, 2, 0, R.string.shared_select_item);
        menu.setOnMenuItemClickListener(new MenuItemClickListener(this, item, (byte) 1));
        menu.show();
    }

    public final void showDetails() {
        int folders = 0;
        int files = 0;
        long size = 0;
        for (Object entry : entries) {
            CopyItem item = (CopyItem) entry;
            // Counts cover only the entries loaded so far, and only file sizes are summed; folders
            // add to the count but not to the size.
            if (item.isDirectory) {
                folders++;
            } else {
                files++;
                size += item.size;
            }
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.shared_folder_label);
        builder.params.message = activity.getString(R.string.shared_folder_details,
                currentPath(), folders, files, Formatter.formatShortFileSize(activity, size));
        builder.setPositiveButton(R.string.understood, null);
        builder.show();
    }

    /**
     * Builds breadcrumb paths from the root down: for "a/b/c" the loop adds "a" and "a/b" after
     * the root "", and the full path is then appended, giving ["", "a", "a/b", "a/b/c"]; at the
     * root the list is just [""].
     */
    public final ArrayList buildItems() {
        ArrayList paths = new ArrayList();
        paths.add("");
        String path = currentPath();
        for (int slash = path.indexOf('/'); slash >= 0; slash = path.indexOf('/', slash + 1)) {
            paths.add(path.substring(0, slash));
        }
        // Skipped at the root so "" is not listed twice.
        if (!path.isEmpty()) {
            paths.add(path);
        }
        return paths;
    }

    public final void showItems(ArrayList paths) {
        // Saved so onClick can map the tapped row back to its path.
        crumbs = paths;
        ArrayList names = new ArrayList();
        DeviceProfile vm = VmManager.getInstance(activity).getVm((String) controller.host);
        for (Object entry : paths) {
            String path = (String) entry;
            // The root crumb takes the VM's display name, or empty if the VM is not found; other
            // crumbs take SharedStorage.getFileName of their path.
            names.add(path.isEmpty() ? (vm == null ? "" : vm.displayName) : SharedStorage.getFileName(path));
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.shared_go_to);
        DialogParams params = builder.params;
        params.adapter = new ArrayAdapter(params.context, android.R.layout.simple_list_item_1, names);
        // Row taps arrive in onClick with which set to the row index, which is zero or more.
        params.onItemClickListener = this;
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public final void confirmDelete() {
        // With nothing selected there is nothing to confirm.
        if (selection().isEmpty()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.shared_delete_title);
        builder.params.message = activity.getString(R.string.shared_delete_message, selection().size());
        // The positive button also lands in onClick, where its negative which value
        // (BUTTON_POSITIVE is -1) selects the delete branch.
        builder.setPositiveButton(R.string.delete, this);
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A non-negative which is a crumb row; the bound check ignores an index beyond the saved
        // crumbs and only dismisses.
        if (which >= 0) {
            if (which < crumbs.size()) {
                navigate((String) crumbs.get(which));
            }
            dialog.dismiss();
            return;
        }
        try {
            // When startDelete returns false, the selection is kept and the pending toast shows;
            // an IllegalArgumentException shows the identity-changed toast instead.
            if (!activity.sharedViewModel.startDelete((String) controller.host, currentPath(), getSelectedItems())) {
                activity.showToast(activity.getString(R.string.operation_pending));
                return;
            }
        } catch (IllegalArgumentException changed) {
            activity.showToast(activity.getString(R.string.shared_identity_changed));
            return;
        }
        // Selection mode is left and the selection cleared only once the delete has been accepted.
        controller.autoStartEnabled = false;
        selection().clear();
        refreshList();
    }

    @Override
    public final void run() {
        reload();
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void refresh() {
        // Progress is re-read only while the page is open; refreshList checks closed itself.
        if (!closed) {
            showProgress((ProgressUpdate) activity.sharedViewModel.results.getValue());
        }
        refreshList();
    }

    @Override
    public final void close() {
        // Set first so any later reload or refreshList returns early.
        closed = true;
        handler.removeCallbacks(updateRunnable);
        if (observer != null) {
            // Stopped and dropped so it delivers no more file events to this page.
            observer.stopWatching();
            observer = null;
        }
    }
}
