/*
 * Keeps one main-thread singleton that refreshes a cached settings record when the app comes to
 * the foreground. The constructor loads any cached JSON record and works out how much of a 24-hour
 * cooldown is left from a stored wall-clock time. It then publishes the initial state through
 * LiveData and registers for activity lifecycle callbacks. Started activities are counted. The
 * first start after all activities have stopped, other than for a configuration change, calls
 * refresh(false). refresh applies the cooldown, remembers forced requests that arrive during a
 * run, publishes an updated state, and queues a task on a single background thread. Every public
 * entry point asserts the main thread, so the counters and flags need no locking.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ForegroundRefresher implements Application.ActivityLifecycleCallbacks {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final String expectedPackageName;

    static {
        StringDecoder.decode(new byte[]{},
                "");
        StringDecoder.decode(new byte[]{},
                "");
        StringDecoder.decode(new byte[]{}, "");
        // The package name picked here is compared with the running app's package to set
        // isMainPackage. PrivacyPage does the same comparison.
        expectedPackageName = StringDecoder.decode(new byte[]{}, "")
                .equals(StringDecoder.decode(new byte[]{}, ""))
                ? StringDecoder.decode(new byte[]{}, "")
                : StringDecoder.decode(new byte[]{},
                "");
    }

    private static final long REMOTE_COOLDOWN_MS = 24L * 60 * 60 * 1000;

    private static final String PREFS_NAME = StringDecoder.decode(new byte[]{}, "");

    private static final String KEY_LAST_REMOTE_AT = StringDecoder.decode(new byte[]{}, "");

    private static final String KEY_CACHED = StringDecoder.decode(new byte[]{}, "");

    private static final String KEY_CACHED_AT = StringDecoder.decode(new byte[]{}, "");

    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    public final boolean isMainPackage;

    public final boolean enabled;

    public final SharedPreferences preferences;

    public final androidx.lifecycle.MutableLiveData stateHolder;

    public final ExecutorService executor;

    public final ActionHandler updateSource;

    public final LegacySpanChecker clock;

    public static ForegroundRefresher instance;

    /**
     * Returns when called on the main looper. On any other thread it throws an illegal-state error
     * through the helper.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
    }

    public static ForegroundRefresher getInstance(Context context) {
        assertMainThread();
        if (instance == null) {
            Application app = (Application) context.getApplicationContext();
            SharedPreferences preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            KeyHolder remoteConfig = new KeyHolder(StringDecoder.decode(new byte[]{}, ""));

            ActionHandler updateSource = new ActionHandler(remoteConfig, (byte) 10);

            instance = new ForegroundRefresher(app, preferences, updateSource);

            // The callbacks are registered inside the constructor, after an activity that is
            // already started has had its onStart. Counting that activity here stops the first
            // real stop from leaving the count out of step.
            if (context instanceof Activity && context instanceof ActivityEvent
                    && ((ActivityEvent) context).getLifecycle().state.compareTo(LifecycleState.STARTED) >= 0) {
                instance.onActivityStarted((Activity) context);
            }
        }
        return instance;
    }

    public ForegroundRefresher(Application app, SharedPreferences preferences, ActionHandler updateSource) {
        this.clock = new LegacySpanChecker();
        assertMainThread();
        this.preferences = preferences;
        this.updateSource = updateSource;
        this.versionCode = 1063;

        this.isMainPackage = expectedPackageName.equals(app.getPackageName());
        this.enabled = true;

        SettingsRecord config = SettingsRecord.EMPTY;

        try {
            // The cooldown is restored only when a cached record exists. Without one,
            // nextAllowedRefresh stays 0 and the first refresh runs at once.
            String json = preferences.getString(KEY_CACHED, null);
            if (json != null) {
                config = SettingsRecord.parse(json);

                // The stored time is wall-clock but the deadline uses elapsedRealtime. The time
                // left is carried over as a duration: a record fetched 6 hours ago leaves 18
                // hours, so the deadline is now plus 18 hours.
                long now = SystemClock.elapsedRealtime();
                long last = preferences.getLong(KEY_LAST_REMOTE_AT, 0);
                long nowWall = System.currentTimeMillis();
                long remaining = 0;
                if (last > 0) {
                    if (nowWall < last) {
                        // Wall clock went backwards: wait a full cooldown
                        remaining = REMOTE_COOLDOWN_MS;
                    } else if (nowWall - last < REMOTE_COOLDOWN_MS) {
                        remaining = REMOTE_COOLDOWN_MS - (nowWall - last);
                    }
                }
                nextAllowedRefresh = now + remaining;
            }
        } catch (IllegalArgumentException | ClassCastException e) {
            Log.w(TAG, StringDecoder.decode(new byte[]{}, ""));
            // Discard the stored values that failed to load
            preferences.edit()
                    .remove(KEY_CACHED)
                    .remove(KEY_CACHED_AT)
                    .apply();
        }

        this.stateHolder = new androidx.lifecycle.MutableLiveData(
            new AsyncResult(config, false, false, 0)
        );

        // enabled is always true, so in practice the executor is always created and the callbacks
        // are always registered.
        this.executor = enabled
            ? Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 3)) : null;

        if (enabled) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Set when a refresh is forced while one is running, or when a queued request is pending, and
     * carried into the next run.
     */
    public boolean pendingRefresh;

    public boolean firstStart = true;

    public int startedActivityCount;

    public final short versionCode;

    public long pendingRequestTime;

    public long nextAllowedRefresh;

    public long lastOfferedVersion = -1;

    /**
     * Passing true skips the cooldown. A call made while a run is in progress never starts a
     * second run; it only keeps the forced flag so it is not lost.
     */
    public void refresh(boolean ignoreCooldown) {
        assertMainThread();

        if (!enabled) return;

        AsyncResult state = currentState();

        if (state.running) {
            pendingRefresh |= ignoreCooldown;
            return;
        }

        if (!ignoreCooldown && SystemClock.elapsedRealtime() < nextAllowedRefresh) {
            return;
        }

        // Becomes true if this call is forced, if pendingRequestTime is non-zero, or if an earlier
        // forced request is still waiting.
        pendingRefresh = ignoreCooldown || pendingRequestTime != 0 || pendingRefresh;

        // Keeps the current record and timestamp and sets the first flag. Observers get this state
        // before the background task is queued.
        AsyncResult newState = new AsyncResult(
            state.record,
            true,
            false,
            state.timestamp
        );

        stateHolder.setValue(newState);

        Runnable task = new DispatchRunnable2(this, (byte) 24);

        executor.execute(task);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        assertMainThread();
        // The floor of 0 guards against a stop that has no counted start.
        startedActivityCount = Math.max(0, startedActivityCount - 1);

        // Rotation and other configuration changes do not re-arm firstStart, so they do not start
        // a refresh when the activity is recreated.
        if (startedActivityCount == 0 && !activity.isChangingConfigurations()) {
            firstStart = true;
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStarted(Activity activity) {
        assertMainThread();
        startedActivityCount++;

        if (firstStart) {
            firstStart = false;
            refresh(false);
        }
    }

    public AsyncResult currentState() {
        assertMainThread();
        return (AsyncResult) this.stateHolder.getValue();
    }
}
