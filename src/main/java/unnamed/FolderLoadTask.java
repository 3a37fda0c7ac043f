/*
 * Lists one folder in the background and hands the listing to its page. run opens the storage and
 * the directory, records the directory's link target and collects its entries; any exception is
 * caught into the result. accept then applies the result to the page, unless the page has closed
 * or its load generation no longer matches this task's.
 */
package unnamed;

import android.system.Os;

import java.util.ArrayList;

public final class FolderLoadTask implements ResultConsumer, ResultTask {
    public final ItemActionListener page;
    public final String path;
    /**
     * Load generation this task belongs to. A mismatch in accept means a newer load has replaced
     * this one.
     */
    public final int generation;
    /**
     * Written by run and read by accept, so it is volatile. Stays null if opening fails.
     */
    public volatile String watchPath;

    public FolderLoadTask(ItemActionListener page, String path, int generation) {
        this.page = page;
        this.path = path;
        this.generation = generation;
    }

    @Override
    public final Object run() {
        LoadResult2 result = new LoadResult2();
        try {
            FileOperations ops = new SharedStorage(page.activity).openDocument(page.color, true);
            try {
                DirectoryHandle dir = ops.openDir(path);
                try {
                    watchPath = Os.readlink(dir.path().toString());
                    result.items = FileOperations.listEntries(dir, path);
                } finally {
                    dir.close();
                }
            } finally {
                ops.close();
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    @Override
    public final void accept(Object value) {
        ItemActionListener owner = page;
        if (owner.closed || owner.loadGeneration != generation) {
            return;
        }
        LoadResult2 result = (LoadResult2) value;
        owner.loading = false;
        owner.loadError = result.error;
        // A failed load gives an empty list plus the stored error, never null entries.
        owner.entries = result.items == null ? new ArrayList() : result.items;
        owner.watch(watchPath);
        owner.refreshList();
    }
}
