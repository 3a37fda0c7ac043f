/*
 * One list adapter serving four pages, chosen by kind from the constructor used: 0 a
 * QuickLaunchView app list, 1 the pinned apps of one device card, 2 device cards, 3 shared-folder
 * files. activity() and isClosed() read through launcher according to kind, and onCreateViewHolder
 * and onBindViewHolder pick layout and binding the same way. App icons go through loadIcon, which
 * checks BitmapCache, shows a placeholder, and submits a background load only for the first
 * request of a key; later requests queue as waiters.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ItemStore extends BaseListAdapter {
    /**
     * Shared by every ItemStore, so at most two icon loads run at once across all lists.
     */
    public static final ExecutorService iconExecutor = Executors.newFixedThreadPool(2);

    public final byte kind;
    public final Object launcher;
    public final DeviceProfile device;
    /**
     * Rows shown by the adapter; for kind 1 the constructor fills it, and for kind 3 the owning
     * page replaces it in refreshList.
     */
    public ArrayList items = new ArrayList();

    public ItemStore(QuickLaunchView page) {
        this.kind = 0;
        this.launcher = page;
        this.device = null;
    }

    public ItemStore(QuickLaunchViewHolder holder, DeviceProfile device) {
        this.kind = 1;
        this.launcher = holder;
        this.device = device;
        // Fresh results for the device take priority; the cache is the fallback.
        List apps = (List) holder.owner.results.get(device.uniqueId);
        if (apps == null) {
            apps = (List) holder.owner.cache.get(device.uniqueId);
        }
        // Order follows device.tags: for each tag the first app with that key is added, tags
        // without a match are skipped, and with no app list the result stays empty. Example: tags
        // [b, a] and apps [a, b, c] give [b, a].
        for (Object tag : device.tags) {
            for (Object entry : apps == null ? new ArrayList() : apps) {
                if (((ServerConfig) entry).key.equals(tag)) {
                    items.add(entry);
                    break;
                }
            }
        }
    }

    public ItemStore(CacheOwner owner) {
        this.kind = 2;
        this.launcher = owner;
        this.device = null;
    }

    public ItemStore(ItemActionListener page) {
        this.kind = 3;
        this.launcher = page;
        this.device = null;
    }

    public final MainActivity activity() {
        switch (kind) {
            case 0:
                return ((QuickLaunchView) launcher).activity;
            case 1:
                return ((QuickLaunchViewHolder) launcher).owner.activity;
            case 2:
                return ((CacheOwner) launcher).activity;
            // The default branch covers kind 3, the shared-folder page.
            default:
                return ((ItemActionListener) launcher).activity;
        }
    }

    public final boolean isClosed() {
        switch (kind) {
            case 0:
                return ((QuickLaunchView) launcher).closed;
            case 1:
                return ((QuickLaunchViewHolder) launcher).owner.closed;
            case 2:
                return ((CacheOwner) launcher).closed;
            default:
                return ((ItemActionListener) launcher).closed;
        }
    }

    @Override
    public final ViewBaseBehavior onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (kind) {
            case 0:
                return new ViewBaseBehavior(inflater.inflate(R.layout.item_quick_launch_app, parent, false));
            case 1:
                return new ViewBaseBehavior(inflater.inflate(R.layout.item_pinned_app, parent, false));
            case 2:
                // Device cards use their own holder type, which binds itself in case 2 below.
                return new QuickLaunchViewHolder((CacheOwner) launcher, inflater.inflate(R.layout.item_vm_card, parent, false));
            default:
                return new ViewBaseBehavior(inflater.inflate(R.layout.item_shared_file, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(ViewBaseBehavior holder, int position, List payloads) {
        View row = holder.itemView;
        Object entry = items.get(position);
        switch (kind) {
            case 0: {
                QuickLaunchView page = (QuickLaunchView) launcher;
                ServerConfig app = (ServerConfig) entry;
                DeviceProfile vm = VmManager.getInstance(page.activity).getVm(page.vmName);
                ((TextView) row.findViewById(R.id.app_title)).setText(app.digest.isEmpty() ? app.label : app.digest);
                ((TextView) row.findViewById(R.id.app_subtitle)).setText(app.label);
                ImageView pin = row.findViewById(R.id.app_pin);
                // The title prefers digest and falls back to label when digest is empty; an app
                // counts as pinned only if the VM exists and its tags contain the app key.
                boolean pinned = vm != null && vm.tags.contains(app.key);
                pin.setImageResource(pinned ? R.drawable.ic_pinned : R.drawable.ic_unpinned);
                pin.setContentDescription(page.activity.getString(pinned ? R.string.quick_launch_unpin : R.string.quick_launch_pin));
                // Byte 0 on the pin and byte 1 on the row give the two listeners different actions
                // for the same app.
                pin.setOnClickListener(new TagToggleClickListener(this, app, (byte) 0));
                row.setOnClickListener(new TagToggleClickListener(this, app, (byte) 1));
                loadIcon(row.findViewById(R.id.app_icon), app, page.vmName);
                return;
            }
            case 1: {
                QuickLaunchViewHolder card = (QuickLaunchViewHolder) launcher;
                ServerConfig app = (ServerConfig) entry;
                ((TextView) row.findViewById(R.id.app_title)).setText(app.digest.isEmpty() ? app.label : app.digest);
                row.setOnClickListener(new QuickLaunchClickListener(card, device, app));
                // Rows are disabled while the guest runtime is preparing; since this is set only
                // during bind, they are re-enabled only by a later rebind.
                row.setEnabled(!GuestRuntimeManager.getInstance(card.owner.activity).preparing);
                loadIcon(row.findViewById(R.id.app_icon), app, device.uniqueId);
                return;
            }
            case 2:
                ((QuickLaunchViewHolder) holder).bind((DeviceProfile) entry);
                return;
            default: {
                ItemActionListener page = (ItemActionListener) launcher;
                CopyItem item = (CopyItem) entry;
                ((ImageView) row.findViewById(R.id.file_icon)).setImageResource(item.isDirectory ? R.drawable.ic_action_folder : R.drawable.ic_shared_file);
                ((TextView) row.findViewById(R.id.file_name)).setText(item.name);
                // Directories show only the modified time; files show size and time through
                // details_pair.
                String modified = DateUtils.formatDateTime(page.activity, item.lastModified, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                ((TextView) row.findViewById(R.id.file_detail)).setText(item.isDirectory ? modified
                        : page.activity.getString(R.string.details_pair, Formatter.formatShortFileSize(page.activity, item.size), modified));
                CheckBox check = row.findViewById(R.id.file_check);
                // The checkbox shows only in selection mode and is not clickable, so taps fall
                // through to the row's ClickDispatcher.
                check.setVisibility(page.controller.autoStartEnabled ? View.VISIBLE : View.GONE);
                check.setChecked(((LinkedHashMap) page.controller.onReady).containsKey(item.key));
                check.setClickable(false);
                row.setOnClickListener(new ClickDispatcher(this, item, (byte) 0));
                row.findViewById(R.id.file_more).setOnClickListener(new ClickDispatcher(this, item, (byte) 1));
                return;
            }
        }
    }

    public final void loadIcon(ImageView icon, ServerConfig app, String vmId) {
        // Re-tagged on every bind, so the tag always names the app this view was last bound to.
        icon.setTag(app.key);
        // The cache key combines vmId, app.key and app.expiryTime, so a changed expiry time misses
        // the cache and loads again.
        String url = vmId + StringDecoder.decode(new byte[]{}, "") + app.key + StringDecoder.decode(new byte[]{}, "") + app.expiryTime;
        Bitmap cached = (Bitmap) BitmapCache.cache.get(url);
        if (cached != null) {
            icon.setImageBitmap(cached);
            return;
        }
        // The placeholder replaces whatever a recycled view showed until the bitmap arrives.
        icon.setImageResource(R.drawable.ic_app_placeholder);
        boolean first;
        // Under the lock, the first request for a key creates its waiter list and becomes the only
        // one to submit a loader; later requests for that key only add a BitmapTagConsumer to the
        // list.
        synchronized (BitmapCache.pendingCallbacks) {
            List waiters = (List) BitmapCache.pendingCallbacks.get(url);
            first = waiters == null;
            if (first) {
                waiters = new ArrayList();
                BitmapCache.pendingCallbacks.put(url, waiters);
            }
            waiters.add(new BitmapTagConsumer(this, app, icon));
        }
        // The executor is called after the lock is released.
        if (first) {
            iconExecutor.execute(new DiskCachedBitmapLoader(app, activity().getApplicationContext(), vmId, url));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
