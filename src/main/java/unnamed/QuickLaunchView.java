/*
 * Shows a searchable list of apps for one named virtual machine, and passes a guest package chosen
 * by content URI to GuestControl. The constructor builds the view, shows the loading state and
 * starts a background ReloadTask. filterApps rebuilds the adapter's items from apps using
 * searchQuery, and refresh decides between re-filtering and starting another reload. The loading,
 * needsReload and closed flags are shared by these paths, and once close sets closed, both
 * filterApps and refresh do nothing. installFromUri is static and uses no view instance.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestControl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuickLaunchView implements PageLifecycle {
    public final MainActivity activity;
    public final String vmName;
    public final View view;
    public final ItemStore adapter = new ItemStore(this);
    /**
     * Set before each background reload; while it is true, filterApps shows the loading view and
     * never the empty state.
     */
    public boolean loading;
    /**
     * Within this class it is cleared only when refresh sees GuestControl.active false, so after
     * one reload, later refreshes just re-filter until then.
     */
    public boolean needsReload;
    public boolean closed;
    public ArrayList apps = new ArrayList();
    /**
     * Compared as given against the lowercased digest and label; the query itself is not
     * lowercased here.
     */
    public String searchQuery = "";

    public QuickLaunchView(MainActivity activity, String vmName) {
        this.activity = activity;
        this.vmName = vmName;
        view = activity.getLayoutInflater().inflate(R.layout.fragment_quick_launch, activity.contentHost, false);
        view.findViewById(R.id.back).setOnClickListener(new MainActivityClickListener(activity, (byte) 2));
        DeviceProfile vm = VmManager.getInstance(activity).getVm(vmName);
        TextView vmTitle = view.findViewById(R.id.quick_launch_vm_name);
        vmTitle.setText(vm != null ? vm.displayName : "");
        RecyclerView list = view.findViewById(R.id.apps_list);
        list.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        list.setAdapter(adapter);
        TextInputEditText searchInput = view.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new FieldTextWatcher(this, (byte) 2));
        // loading is set before the first filterApps, so the still-empty list shows the spinner
        // rather than the empty message.
        loading = true;
        filterApps();
        activity.runInBackground(new ReloadTask(this, false), new ReloadTask(this, false));
    }

    /**
     * Checks that the vm is installable, then resolves and validates a file name and its suffix.
     * It then passes the open file descriptor to GuestControl.request with a timeout argument of
     * 300000. generation must still match the runtime manager's value once the file is open, and
     * the installability check is repeated just before sending. Failures surface as
     * LocalizedIOException with a string resource; only the final completion notice may fail, and
     * then it is only logged.
     */
    public static void installFromUri(Context context, String vmName, Uri uri, long generation) throws Exception {
        ColorResolver.checkInstallable(context, vmName);
        // The name comes from the first column of the first row; a null cursor or an empty result
        // leaves it null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{StringDecoder.decode(new byte[]{}, "")}, null, null, null);
        String name;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                } else {
                    name = null;
                }
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
        } else {
            name = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (name == null) {
            // Falls back to the URI's last path segment when the provider gives no name.
            name = uri.getLastPathSegment();
        }
        // A null name is replaced by a decoded default, then rewritten with replaceAll before
        // validation.
        String name2 = (name == null ? StringDecoder.decode(new byte[]{}, "") : name).replaceAll(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        SharedStorage.validateName(name2);
        String lower = name2.toLowerCase(Locale.ROOT);
        // The suffix test runs on a Locale.ROOT lowercase copy, so it ignores case while name2
        // keeps its case for the request.
        if (!(lower.endsWith(StringDecoder.decode(new byte[]{}, "")) || lower.endsWith(StringDecoder.decode(new byte[]{}, "")))) {
            throw new LocalizedIOException(R.string.select_guest_package, new Object[0]);
        }
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, StringDecoder.decode(new byte[]{}, ""));
            try {
                if (pfd == null) {
                    throw new LocalizedIOException(R.string.install_error_read, new Object[0]);
                }
                long size = pfd.getStatSize();
                // A zero size is rejected as empty, a size of exactly 2147483648 bytes still
                // passes, and an unknown size reported as -1 passes both checks.
                if (size == 0) {
                    throw new LocalizedIOException(R.string.install_error_empty, new Object[0]);
                }
                // Packages larger than 2 GiB are rejected
                if (size > 2147483648L) {
                    throw new LocalizedIOException(R.string.install_error_size, new Object[0]);
                }
                // The guest must still be the runtime this install was started for
                if (GuestRuntimeManager.getInstance(context).generation.get() != generation) {
                    throw new LocalizedIOException(R.string.start_first, new Object[0]);
                }
                ColorResolver.checkInstallable(context, vmName);
                // Sends a JSON object holding two decoded fields plus the resolved name, together
                // with the raw descriptor, to the guest.
                GuestControl.request(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")).put(StringDecoder.decode(new byte[]{}, ""), name2), pfd.getFd(), 300000);
            } catch (Throwable th) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                }
                throw th;
            }
            // On success the descriptor is closed only after the request returns.
            pfd.close();
        } catch (FileNotFoundException | SecurityException e) {
            throw new LocalizedIOException(R.string.install_error_read, new Object[0]);
        }
        try {
            // The package has already been sent at this point, so a failing completion notice is
            // only logged as a warning.
            ColorResolver.notifyInstallComplete(context, vmName);
        } catch (Exception installLog) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), installLog);
        }
    }

    /**
     * Assigns a fresh list to adapter.items on each call and keeps the apps whose lowercased
     * digest or label contains searchQuery. It sorts them with VmAppComparator only while the vm
     * still exists.
     */
    public final void filterApps() {
        if (!this.closed) {
            ArrayList arrayList = new ArrayList();
            this.adapter.items = arrayList;
            Iterator it = this.apps.iterator();
            while (it.hasNext()) {
                ServerConfig app = (ServerConfig) it.next();
                if (app.digest.toLowerCase(Locale.ROOT).contains(this.searchQuery) || app.label.toLowerCase(Locale.ROOT).contains(this.searchQuery)) {
                    this.adapter.items.add(app);
                }
            }
            DeviceProfile vm = VmManager.getInstance(this.activity).getVm(this.vmName);
            if (vm != null) {
                this.adapter.items.sort(new VmAppComparator(vm, (byte) 0));
            }
            this.adapter.notifyDataSetChanged();
            this.view.findViewById(R.id.loading).setVisibility(this.loading ? View.VISIBLE : View.GONE);
            TextView empty = this.view.findViewById(R.id.empty_state);
            // For example, if apps is non-empty, nothing matches and loading is false, the view
            // shows quick_launch_no_match; if apps is empty, it shows quick_launch_empty.
            empty.setVisibility((!this.loading && this.adapter.items.isEmpty()) ? View.VISIBLE : View.GONE);
            empty.setText(this.apps.isEmpty() ? R.string.quick_launch_empty : R.string.quick_launch_no_match);
        }
    }

    @Override
    public final View getView() {
        return this.view;
    }

    @Override
    public final void close() {
        this.closed = true;
    }

    @Override
    public final void refresh() {
        if (!this.closed) {
            // When guest control is inactive the reload flag resets, so a later connected refresh
            // can reload again.
            if (!GuestControl.active) {
                this.needsReload = false;
            }
            // A reload starts only when nothing is loading, none is marked, the guest is connected
            // and this vm is the current runtime; otherwise the list is only re-filtered.
            if (this.loading || this.needsReload || !GuestControl.connected || !this.vmName.equals(GuestRuntimeManager.getInstance(this.activity).getCurrentRuntimeId())) {
                filterApps();
            } else if (!this.loading && !this.closed) {
                this.needsReload = true;
                // The flags are set before filterApps so the spinner appears at once, and before
                // the task is queued so a second refresh cannot start another reload.
                this.loading = true;
                filterApps();
                this.activity.runInBackground(new ReloadTask(this, true), new ReloadTask(this, true));
            }
        }
    }
}
