/*
 * Restarts a host bridge for an id: mode 0 rebuilds the clipboard manager and any other mode
 * reinitialises the static location state. Each branch does nothing unless
 * AudioErrorLogger.isEnabled accepts the id, and reports its outcome, or a RuntimeException,
 * through AudioErrorLogger. The location branch works on static fields of HostLocationManager, so
 * stopAll runs first to release any earlier setup, and runs again if setup throws.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dalbelix.app.hardware.clipboard.HostClipboardManager;
import com.dalbelix.app.hardware.location.HostLocationManager;

public final class StartServiceRunnable implements Runnable {
    public final byte mode;
    public final long id;
    public final Context context;

    public StartServiceRunnable(byte mode, long id, Context context) {
        this.mode = mode;
        this.id = id;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Context ctx = this.context;
                Handler handler = HostClipboardManager.mainHandler;
                long id = this.id;
                if (AudioErrorLogger.isEnabled(id)) {
                    HostClipboardManager manager = HostClipboardManager.instance;
                    if (manager != null) {
                        // The old instance stops listening and the static slot is cleared before
                        // building a new one, so a failing constructor leaves no instance rather
                        // than a stale one.
                        manager.stopListening();
                    }

                    HostClipboardManager.instance = null;

                    try {
                        manager = new HostClipboardManager(ctx, id);
                        HostClipboardManager.instance = manager;
                        manager.refreshListening();
                        // The logged event distinguishes whether the new manager obtained a
                        // clipboard.
                        AudioErrorLogger.logEvent(id, StringDecoder.decode(new byte[]{}, ""), HostClipboardManager.instance.clipboard == null ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));
                    } catch (RuntimeException e) {
                        // If the constructor throws, instance stays null; if refreshListening or
                        // logging throws, the new instance remains installed.
                        AudioErrorLogger.log(id, StringDecoder.decode(new byte[]{}, ""), e);
                    }
                }

                return;
            default:
                Context appCtx = this.context;
                ProviderStateReceiver providerStateReceiver = HostLocationManager.providerReceiver;
                long token = this.id;
                if (AudioErrorLogger.isEnabled(token)) {
                    try {
                        HostLocationManager.stopAll();
                        HostLocationManager.appContext = appCtx;
                        HostLocationManager.locationManager = appCtx.getSystemService(LocationManager.class);

                        // Per-session fields are reset to fixed starting values before
                        // registering, so values from an earlier session do not carry over.
                        HostLocationManager.nativeHandle = token;
                        HostLocationManager.updateCounter = 1L;
                        HostLocationManager.lastStateChangeNanos = 0L;
                        HostLocationManager.previousFlags = -1;
                        HostLocationManager.lastReportedMask = -1;
                        HostLocationManager.allowedMask = 0;
                        HostLocationManager.lastRequestTimeNanos = 0L;

                        IntentFilter filter = new IntentFilter(StringDecoder.decode(new byte[]{}, ""));
                        filter.addAction(StringDecoder.decode(new byte[]{}, ""));

                        try {
                            // From API 33 registerReceiver takes an export flag and the receiver
                            // is registered as not exported; older versions use the two-argument
                            // form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                HostLocationManager.appContext.registerReceiver(providerStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                HostLocationManager.appContext.registerReceiver(providerStateReceiver, filter);
                            }

                            // Set only after registerReceiver returns, so it stays false if
                            // registration throws.
                            HostLocationManager.receiverRegistered = true;
                            AppOpsManager ops = HostLocationManager.appContext.getSystemService(AppOpsManager.class);
                            // Without an AppOpsManager the watchers are skipped but setup
                            // continues.
                            if (ops != null) {
                                ops.startWatchingMode(StringDecoder.decode(new byte[]{}, ""), HostLocationManager.appContext.getPackageName(), HostLocationManager.opsModeListener);
                                HostLocationManager.opsWatching = true;
                                ops.startWatchingMode(StringDecoder.decode(new byte[]{}, ""), HostLocationManager.appContext.getPackageName(), HostLocationManager.opsModeListener);
                            }
                        } catch (RuntimeException e) {
                            // Registration failures are only logged; updateState and the outcome
                            // event still run.
                            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                        }

                        // updateState runs with whatever registration succeeded; the event records
                        // whether a LocationManager was obtained.
                        HostLocationManager.updateState();
                        AudioErrorLogger.logEvent(HostLocationManager.nativeHandle, StringDecoder.decode(new byte[]{}, ""), HostLocationManager.locationManager == null ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, ""));
                    } catch (RuntimeException e) {
                        // Any other failure in setup is logged against the id, and stopAll is
                        // called again.
                        AudioErrorLogger.log(token, StringDecoder.decode(new byte[]{}, ""), e);
                        HostLocationManager.stopAll();
                    }
                }

        }
    }
}
