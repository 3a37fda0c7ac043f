package unnamed;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReloadTask implements ResultConsumer, ResultTask {
    public final QuickLaunchView page;
    public final boolean fromGuest;

    public ReloadTask(QuickLaunchView page, boolean fromGuest) {
        this.page = page;
        this.fromGuest = fromGuest;
    }

    public static AtomicFile cacheFile(Context context, String vmId) {
        return new AtomicFile(new File(VmManager.getInstance(context).getVmDir(vmId), StringDecoder.decode(new byte[]{}, "")));
    }

    public static ArrayList parse(JSONArray array) {
        ArrayList apps = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                apps.add(new ServerConfig(array.getJSONObject(i)));
            } catch (Exception invalid) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), invalid);
            }
        }
        return apps;
    }

    public static ArrayList loadList(Context context, String vmId) throws IOException, JSONException {
        AtomicFile file = cacheFile(context, vmId);
        if (!file.getBaseFile().isFile()) {
            return new ArrayList();
        }
        return parse(new JSONArray(new String(file.readFully(), StandardCharsets.UTF_8)));
    }

    public static ArrayList resolve(Context context, String vmId) throws Exception {
        checkInstallable(context, vmId);
        JSONObject response = GuestControl.request(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")), -1, 10000);
        JSONArray array = response.getJSONArray(StringDecoder.decode(new byte[]{}, ""));
        ArrayList apps = parse(array);
        JSONArray stored = new JSONArray();
        for (Object app : apps) {
            stored.put(((ServerConfig) app).toJson());
        }
        AtomicFile file = cacheFile(context, vmId);
        FileOutputStream out = file.startWrite();
        try {
            out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
        return apps;
    }

    public static void checkInstallable(Context context, String vmId) throws IOException {
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(context);
        if (!GuestControl.connected || !runtime.isGuestRunning() || !vmId.equals(runtime.getCurrentRuntimeId())) {
            throw new LocalizedIOException(R.string.start_first, new Object[0]);
        }
    }

    public static void notifyInstallComplete(Context context, String vmId) throws Exception {
        resolve(context, vmId);
    }

    @Override
    public final Object run() {
        try {
            return fromGuest ? resolve(page.activity, page.vmName) : loadList(page.activity, page.vmName);
        } catch (Exception e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            return null;
        }
    }

    @Override
    public final void accept(Object value) {
        QuickLaunchView view = page;
        if (view.closed) {
            return;
        }
        if (value != null) {
            view.apps = (ArrayList) value;
        }
        view.loading = false;
        if (fromGuest) {
            view.filterApps();
        } else {
            view.refresh();
        }
    }
}
