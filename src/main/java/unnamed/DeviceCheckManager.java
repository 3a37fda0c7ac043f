/*
 * Gathers a list of device readiness checks and opens the system screens where the user can change
 * them. buildCheckItems reads settings, a value fetched by running an external command, and
 * notification, background, battery and storage state. It turns each reading into a CheckItem with
 * a label, a status text, a CheckState and a CheckAction. requestRefresh throttles refresh
 * requests and hands the work to a single background thread. performAction maps an item's action
 * to an intent and passes it to openSettings, which tries a fallback intent and then shows a
 * toast.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DeviceCheckManager {
    /**
     * Created lazily by getInstance, which holds the class lock while it checks and assigns this
     * field.
     */
    public static DeviceCheckManager instance;

    public final Application application;
    /**
     * A single worker thread, so queued refreshes run one after another and off the main thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory((byte) 0));
    /**
     * Starts as an empty list, so observers get a value before any refresh has run.
     */
    public final androidx.lifecycle.MutableLiveData checkItems = new androidx.lifecycle.MutableLiveData(Collections.emptyList());
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * refreshing and lastRefreshTime guard requestRefresh; lastRefreshTime uses the
     * elapsedRealtime clock, and 0 means no refresh has been recorded.
     */
    public boolean refreshing;
    public long lastRefreshTime;

    static {
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
        StringDecoder.decode(new byte[]{}, "");
    }

    public DeviceCheckManager(Application application) {
        this.application = application;
    }

    public static synchronized DeviceCheckManager getInstance(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity handed in is
        // not retained by the shared instance.
        return instance != null ? instance : (instance = new DeviceCheckManager((Application) context.getApplicationContext()));
    }

    /**
     * Synchronized, so the test of refreshing and its assignment happen as one step across
     * threads.
     */
    public final synchronized void requestRefresh() {
        long now = SystemClock.elapsedRealtime();
        // Work is queued only when no refresh is running and either 1500 ms have passed or no time
        // is recorded. Example: with lastRefreshTime 10000, a call at now 11000 gives 1000 < 1500
        // and is dropped, while a call at 11500 goes through.
        if (!refreshing && (now - lastRefreshTime >= 1500L || lastRefreshTime == 0L)) {
            refreshing = true;
            executor.execute(new DispatchRunnable(this, null, (byte) 13));
        }
    }

    /**
     * Returns true only when an activity was started; the dialog paths and unknown actions return
     * false. openedByButton reaches the tutorial dialog unchanged.
     */
    public final boolean performAction(HostActivity activity, CheckItem item, boolean openedByButton) {
        Intent intent;
        // Dispatches on the ordinal of the item's action
        switch (item.action.ordinal()) {
            // These case numbers follow the declaration order of the CheckAction constants, so
            // reordering that enum changes which branch runs.
            case 1:
                EnvironmentTutorialDialog.showForType(activity, DialogType.CHILD, openedByButton);
                return false;
            case 2:
                // A null reading, meaning the setting could not be read, counts as not enabled, so
                // the tutorial is shown.
                if (!Boolean.TRUE.equals(isDeveloperOptionsEnabled())) {
                    EnvironmentTutorialDialog.showForType(activity, DialogType.DEVELOPER, openedByButton);
                    return false;
                }
                intent = createBundledIntent();
                break;
            case 3:
                // The intent carries this app's package name as an extra.
                intent = new Intent(StringDecoder.decode(new byte[]{}, ""))
                        .putExtra(StringDecoder.decode(new byte[]{}, ""), application.getPackageName());
                break;
            case 4:
                // Builds a data URI by appending the package name to a fixed prefix; case 5 builds
                // the same shape from different strings.
                intent = new Intent(StringDecoder.decode(new byte[]{}, ""),
                        Uri.parse(StringDecoder.decode(new byte[]{}, "") + application.getPackageName()));
                break;
            case 5:
                intent = new Intent(StringDecoder.decode(new byte[]{}, ""),
                        Uri.parse(StringDecoder.decode(new byte[]{}, "") + application.getPackageName()));
                break;
            default:
                return false;
        }
        // Every case that builds an intent ends here and gets the same fallback handling.
        return openSettings(activity, intent);
    }

    /**
     * Builds a fresh list on each call. The first two checks exist only on Android 12 (S) and
     * later, and the other four are always added, so the list holds four or six items.
     */
    public final ArrayList<CheckItem> buildCheckItems() {
        ArrayList<CheckItem> items = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Boolean enabled = isDeveloperOptionsEnabled();
            // A null reading maps to UNKNOWN, true to READY and false to WARNING; the action stays
            // DEVELOPER_OPTIONS in every case.
            items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_developer_options, enabled == null
                    ? R.string.check_developer_options_unknown : enabled ? R.string.check_developer_options_ready
                    : R.string.check_developer_options_off, enabled == null ? CheckState.UNKNOWN : enabled
                    ? CheckState.READY : CheckState.WARNING, CheckAction.DEVELOPER_OPTIONS));
            String propertyName = StringDecoder.decode(new byte[]{}, "");
            boolean readable = false;
            String processValue = null;
            Process process = null;
            try {
                // Runs an external command with the property name as its only argument; stderr is
                // merged into stdout, so the line read may be error text.
                process = new ProcessBuilder(StringDecoder.decode(new byte[]{}, ""), propertyName).redirectErrorStream(true).start();
                // Waits at most 750 ms; on timeout the process is killed and processValue stays
                // null.
                if (!process.waitFor(750L, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                } else if (process.exitValue() != 0) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + propertyName);
                } else {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                        String line = reader.readLine();
                        // Only the first line is kept, trimmed; no output gives an empty string
                        // rather than null.
                        processValue = line == null ? "" : line.trim();
                    }
                }
            } catch (Exception exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + propertyName, exception);
            } finally {
                if (process != null) {
                    // Runs on every path, so the child is ended even after a read failure or an
                    // exception.
                    process.destroy();
                }
            }
            String globalValue = null;
            try {
                globalValue = Settings.Global.getString(application.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
                // readable becomes true only if the settings read did not throw; a
                // SecurityException leaves it false and makes the whole result unknown.
                readable = true;
            } catch (SecurityException exception) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            }
            // The global setting wins; an empty property value counts as switched on
            Boolean childProcessFlag = !readable ? null : globalValue != null && !globalValue.isEmpty()
                    ? parseSwitchValue(globalValue) : processValue == null ? null
                    : processValue.isEmpty() ? Boolean.TRUE : parseSwitchValue(processValue);
            CheckState childProcessState = childProcessFlag == null ? CheckState.UNKNOWN
                    : childProcessFlag ? CheckState.ACTION : CheckState.READY;
            // Any state other than READY, UNKNOWN included, shows the action text and offers
            // CHILD_PROCESSES.
            items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_child_processes, childProcessState == CheckState.READY
                    ? R.string.check_child_processes_ready : R.string.check_child_processes_action, childProcessState,
                    childProcessState == CheckState.READY ? CheckAction.NONE : CheckAction.CHILD_PROCESSES));
        }
        NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
        // Notifications count as ready only if the manager exists and notifications are enabled.
        // On Android 13 (TIRAMISU) and later, a runtime permission must also be granted.
        boolean notificationsReady = notificationManager != null && notificationManager.areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionHelper.checkSelfPermission(application,
                StringDecoder.decode(new byte[]{}, "")) == PackageManager.PERMISSION_GRANTED);
        items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_notifications,
                notificationsReady ? R.string.check_notifications_ready : R.string.check_notifications_action,
                notificationsReady ? CheckState.READY : CheckState.ACTION,
                notificationsReady ? CheckAction.NONE : CheckAction.NOTIFICATIONS));
        ActivityManager activityManager = application.getSystemService(ActivityManager.class);
        // Background restriction can only be queried from Android 9 (P); earlier versions are
        // treated as unrestricted.
        boolean backgroundRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activityManager != null
                && activityManager.isBackgroundRestricted();
        items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_background, backgroundRestricted
                ? R.string.check_background_action : R.string.check_background_ready, backgroundRestricted
                ? CheckState.ACTION : CheckState.READY, backgroundRestricted ? CheckAction.APP_SETTINGS : CheckAction.NONE));
        PowerManager powerManager = application.getSystemService(PowerManager.class);
        // A missing PowerManager counts as not exempt from battery optimizations, giving WARNING.
        boolean batteryReady = powerManager != null && powerManager.isIgnoringBatteryOptimizations(application.getPackageName());
        items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_battery, batteryReady
                ? R.string.check_battery_ready : R.string.check_battery_action, batteryReady
                ? CheckState.READY : CheckState.WARNING, batteryReady ? CheckAction.NONE : CheckAction.BATTERY));
        StatFs stat = new StatFs(application.getFilesDir().getAbsolutePath());
        long availableBytes = stat.getAvailableBytes();
        // Thresholds use decimal gigabytes: below 10 GB is ACTION, 10 GB up to 20 GB is WARNING,
        // and 20 GB or more is READY.
        boolean storageReady10GB = availableBytes >= 10L * 1000L * 1000L * 1000L;
        boolean storageBelowRecommended = storageReady10GB && availableBytes < 20L * 1000L * 1000L * 1000L;
        // Integer division first gives whole tenths of a GB, and dividing by 10.0 then truncates
        // to one decimal. Example: 7,890,000,000 bytes / 100,000,000 = 78, giving 7.8. Negative
        // byte counts clamp to 0.
        double availableGB = Math.max(0L, availableBytes) / (100L * 1000L * 1000L) / 10.0d;
        // The GB figure is passed as a format argument only below 10 GB, the case that uses the
        // action text; the 10 to 20 GB case offers no action.
        items.add(new CheckItem(StringDecoder.decode(new byte[]{}, ""), R.string.check_storage, storageBelowRecommended
                ? R.string.check_storage_recommended : storageReady10GB ? R.string.check_storage_ready
                : R.string.check_storage_action, storageBelowRecommended ? CheckState.WARNING
                : storageReady10GB ? CheckState.READY : CheckState.ACTION, storageReady10GB
                ? CheckAction.NONE : CheckAction.APP_SETTINGS, storageReady10GB ? new Object[0] : new Object[]{availableGB}));
        return items;
    }

    /**
     * Returns TRUE for 1 and FALSE for 0. It returns null for a missing setting (the default -1),
     * for any other value, or when a SecurityException is thrown.
     */
    public final Boolean isDeveloperOptionsEnabled() {
        try {
            int enabled = Settings.Global.getInt(application.getContentResolver(), StringDecoder.decode(new byte[]{}, ""), -1);
            return enabled == 1 ? Boolean.TRUE : enabled == 0 ? Boolean.FALSE : null;
        } catch (SecurityException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return null;
        }
    }

    /**
     * Trims the value and lowercases it with Locale.US, so the result does not vary with device
     * language. Two spellings each map to true or false, and empty or unrecognised input gives
     * null. value must not be null.
     */
    public static Boolean parseSwitchValue(String value) {
        if (!value.isEmpty()) {
            String normalized = value.trim().toLowerCase(Locale.US);
            if (StringDecoder.decode(new byte[]{}, "").equals(normalized) || StringDecoder.decode(new byte[]{}, "").equals(normalized)) {
                return true;
            }
            if (StringDecoder.decode(new byte[]{}, "").equals(normalized) || StringDecoder.decode(new byte[]{}, "").equals(normalized)) {
                return false;
            }
        }
        return null;
    }

    /**
     * The same key and value are sent twice: directly as an extra, and inside a Bundle stored
     * under a second extra key.
     */
    public static Intent createBundledIntent() {
        String key = StringDecoder.decode(new byte[]{}, "");
        String value = StringDecoder.decode(new byte[]{}, "");
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new Intent(StringDecoder.decode(new byte[]{}, ""))
                .putExtra(key, value)
                .putExtra(StringDecoder.decode(new byte[]{}, ""), bundle);
    }

    /**
     * Tries the given intent, then a fixed fallback intent; the toast is shown only when both fail
     * to start.
     */
    public static boolean openSettings(HostActivity activity, Intent primaryIntent) {
        if (tryStartActivity(activity, primaryIntent) || tryStartActivity(activity, new Intent(StringDecoder.decode(new byte[]{}, "")))) {
            return true;
        }
        Toast.makeText(activity, R.string.open_system_settings_failed, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Only ActivityNotFoundException and SecurityException are caught and turned into false, with
     * the intent's action logged; other exceptions propagate to the caller.
     */
    public static boolean tryStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + intent.getAction(), exception);
            return false;
        }
    }

}
