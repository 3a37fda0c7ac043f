/*
 * Home page that lists virtual machines in a RecyclerView and keeps the list in step with
 * VmManager. refresh builds a signature string from each machine's id, name and tags. An unchanged
 * signature only rebinds the existing rows, while a changed one reloads the whole adapter. refresh
 * also starts one background FetchTask per running runtime id, tracked in pending, and clears
 * pending and results once no guest is running. After close, refresh does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbelix.app.MainActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class CacheOwner implements PageLifecycle {
    public final MainActivity activity;
    public final Context context;
    public final View view;
    /**
     * Adapter that receives this page as its owner; refresh replaces its items list.
     */
    public final ItemStore items = new ItemStore(this);
    public final HashMap cache = new HashMap();
    public final HashMap results = new HashMap();
    public final HashSet pending = new HashSet();
    public String lastSignature = "";
    public boolean closed;

    public CacheOwner(MainActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        view = activity.getLayoutInflater().inflate(R.layout.fragment_home, activity.contentHost, false);
        RecyclerView list = view.findViewById(R.id.home_list);
        list.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        list.setAdapter(items);
        view.findViewById(R.id.home_add_vm).setOnClickListener(new MainActivityClickListener(activity, (byte) 3));
    }

    /**
     * Formats the copy-name string resource with the name and counter through
     * CompatUtils.primaryContext, which must be set before this is called.
     */
    public static String generateName(int counter, String name) {
        return CompatUtils.primaryContext.getString(R.string.vm_copy_name, name, counter);
    }

    public final boolean nameExists(String name) {
        // Exact, case-sensitive match against every machine VmManager lists, so the cost grows
        // with the number of machines.
        for (DeviceProfile vm : VmManager.getInstance(activity).listVms()) {
            if (vm.displayName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void refresh() {
        if (closed) {
            return;
        }
        ArrayList vms = VmManager.getInstance(activity).listVms();
        StringBuilder signature = new StringBuilder();
        for (Object entry : vms) {
            DeviceProfile vm = (DeviceProfile) entry;
            // Newline separators keep fields apart, so id "a" with name "bc" does not produce the
            // same text as id "ab" with name "c".
            signature.append(vm.uniqueId).append('\n').append(vm.displayName).append('\n').append(vm.tags).append('\n');
        }
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(activity);
        String runtimeId = runtime.isGuestRunning() ? runtime.getCurrentRuntimeId() : null;
        // With no running guest, results and pending are cleared so that the next run fetches
        // again.
        if (runtimeId == null) {
            results.clear();
            pending.clear();
        } else if (GuestControl.connected && !runtime.preparing && pending.add(runtimeId)) {
            long generation = runtime.generation.get();
            FetchTask task = new FetchTask(this, runtime, generation, runtimeId);
            activity.runInBackground(task, task);
        }
        items.items = vms;
        // A matching signature means no id, name or tags changed, so rows are rebound in place
        // instead of reloading the whole list.
        if (signature.toString().equals(lastSignature)) {
            items.notifyItemRangeChanged(0, vms.size(), null);
        } else {
            lastSignature = signature.toString();
            items.notifyDataSetChanged();
        }
        // The empty-state view shows only when no machines are listed.
        view.findViewById(R.id.home_empty).setVisibility(vms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void close() {
        // Once closed, refresh returns at once, and nothing here clears the flag again.
        closed = true;
    }
}
