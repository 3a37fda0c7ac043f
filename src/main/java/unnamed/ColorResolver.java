/*
 * Combines an overridable base for activity-result style contracts, whose defaults throw or return
 * null, with static helpers. The helpers cover theme checks, receiver registration and permission
 * lookup. They also handle a per-VM app list fetched from the running guest through GuestControl
 * and cached as JSON in an AtomicFile. resolve fetches and saves the list, while loadList reads
 * the cache without contacting the guest.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AtomicFile;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.dalbelix.app.DisplayActivity;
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

public abstract class ColorResolver {

    /**
     * Subclasses that launch an activity must override this, because the base throws
     * UnsupportedOperationException.
     */
    public Intent createIntent(HostActivity context, Object input) {
        throw new UnsupportedOperationException();
    }

    public Object getSynchronousResult(HostActivity context, Object input) {
        return null;
    }

    public Object parseResult(Intent data, int resultCode) {
        throw new UnsupportedOperationException();
    }

    public void onResult(ConnectionStatus status) {
        throw new UnsupportedOperationException();
    }

    public void onError(Throwable error) {
        throw new UnsupportedOperationException();
    }

    public static Object readParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }

    /**
     * Only ACTION counts as blocking. WARNING, UNKNOWN and READY do not.
     */
    public static boolean isBlocking(CheckItem item) {
        return item.state == CheckState.ACTION;
    }

    public static Intent registerReceiver(Context context, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        // From Android 13 the receiver is registered as not exported, so only this app's and
        // system broadcasts reach it. Older versions use the plain call.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                ? context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                : context.registerReceiver(receiver, filter);
    }

    public static int permissionState(Context context, String permission) {
        return PermissionHelper.checkSelfPermission(context, permission);
    }

    /**
     * Reads enforceMaterialTheme from the component's attributes. When it is set, a Material theme
     * attribute must be present. An AppCompat-level colorPrimary is required in every case.
     */
    public static void recordStyle(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, new int[]{R.attr.enforceMaterialTheme}, defStyleAttr, defStyleRes);
        boolean enforceMaterialTheme = a.getBoolean(0, false);
        a.recycle();
        if (enforceMaterialTheme) {
            requireThemeAttr(context, R.attr.colorPrimaryVariant, "Theme.MaterialComponents");
        }
        requireThemeAttr(context, R.attr.colorPrimary, "Theme.AppCompat");
    }

    public static void requireThemeAttr(Context context, int attr, String theme) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        boolean present = a.hasValue(0);
        a.recycle();
        if (!present) {
            WindowInsetsApplier.throwIllegalArgument("The style on this component requires your app theme to be " + theme + " (or a descendant).");
        }
    }

    /**
     * Runs only when enforceTextAppearance is set. With no indices, attribute 0 must resolve to a
     * resource. Otherwise every listed index must, and indices {1, 3} with 3 unset fail.
     */
    public static void resolveStyle(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int[] textAppearanceResIndices) {
        TypedArray a = context.obtainStyledAttributes(set, new int[]{R.attr.enforceTextAppearance}, defStyleAttr, defStyleRes);
        boolean enforce = a.getBoolean(0, false);
        a.recycle();
        if (!enforce) return;
        boolean valid;
        TypedArray themeArray = context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
        if (textAppearanceResIndices == null || textAppearanceResIndices.length == 0) {
            valid = themeArray.getResourceId(0, -1) != -1;
        } else {
            valid = true;
            for (int index : textAppearanceResIndices) {
                if (themeArray.getResourceId(index, -1) == -1) {
                    valid = false;
                    break;
                }
            }
        }
        themeArray.recycle();
        if (!valid) {
            WindowInsetsApplier.throwIllegalArgument("This component requires that you specify a valid TextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
        }
    }

    /**
     * Sends a two-field JSON request carrying the label through GuestControl. Any failure
     * propagates to the caller.
     */
    public static void startSession(DisplayActivity activity, String appId, String label) throws Exception {
        GuestControl.request(new JSONObject()
                .put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""))
                .put(StringDecoder.decode(new byte[]{}, ""), label), -1, 15000);
    }

    /**
     * The cache lives in the VM's own directory, so each VM keeps a separate list.
     */
    public static AtomicFile cacheFile(Context context, String vmId) {
        return new AtomicFile(new File(VmManager.getInstance(context).getVmDir(vmId), StringDecoder.decode(new byte[]{}, "")));
    }

    /**
     * Entries that fail to parse are logged and skipped, so one bad entry does not lose the rest.
     * An empty array gives an empty list.
     */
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
        // A missing cache file gives an empty list instead of an exception.
        if (!file.getBaseFile().isFile()) {
            return new ArrayList();
        }
        return parse(new JSONArray(new String(file.readFully(), StandardCharsets.UTF_8)));
    }

    public static ArrayList resolve(Context context, String vmId) throws Exception {
        // Fails fast with a localized start-first error unless this VM's guest is running and
        // connected.
        checkInstallable(context, vmId);
        JSONObject response = GuestControl.request(new JSONObject().put(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")), -1, 10000);
        JSONArray array = response.getJSONArray(StringDecoder.decode(new byte[]{}, ""));
        ArrayList apps = parse(array);
        // The cache is rebuilt from the parsed entries, so entries that parse rejected are not
        // written back.
        JSONArray stored = new JSONArray();
        for (Object app : apps) {
            stored.put(((ServerConfig) app).toJson());
        }
        AtomicFile file = cacheFile(context, vmId);
        // AtomicFile writes to a side file and swaps it in on finishWrite. failWrite discards it,
        // so a failed write keeps the previous cache and still rethrows.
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

    public static void checkInstallable(Context context, String vmId) throws LocalizedIOException {
        GuestRuntimeManager runtime = GuestRuntimeManager.getInstance(context);
        // All three conditions must hold. For example, a running guest that belongs to another VM
        // still fails.
        if (!GuestControl.connected || !runtime.isGuestRunning() || !vmId.equals(runtime.getCurrentRuntimeId())) {
            throw new LocalizedIOException(R.string.start_first, new Object[0]);
        }
    }

    /**
     * Refreshes the cache through resolve and discards the returned list.
     */
    public static void notifyInstallComplete(Context context, String vmId) throws Exception {
        resolve(context, vmId);
    }
}
