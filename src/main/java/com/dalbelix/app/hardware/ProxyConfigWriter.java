/*
 * Keeps a file in step with a network-derived value and the device's default proxy settings,
 * writing through AssetCacheInstaller only when content changes. scheduleUpdate queues an
 * applyProxy task on the executor, but not while one is already pending. applyProxy writes the
 * value taken from pendingValues or defaultValue. It then validates the default proxy's host, port
 * and exclusion list and writes a config string built from them. stop detaches the static
 * instance, unregisters its receiver and network callback, and stops HostLegacyDns as well. Any
 * object other than the current instance ignores scheduled work.
 */
package com.dalbelix.app.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.system.ErrnoException;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AssetCacheInstaller;
import unnamed.AudioErrorLogger;
import unnamed.ByteStrings;
import unnamed.ConnectivityReceiver;
import unnamed.DispatchRunnable2;
import unnamed.NetworkAddressReader;
import unnamed.ProxyNetworkCallback;
import unnamed.StringDecoder;
import unnamed.WindowInsetsApplier;

public final class ProxyConfigWriter {
    /**
     * Read without locking by scheduleUpdate and applyProxy; volatile makes a stop on another
     * thread visible to them.
     */
    public static volatile ProxyConfigWriter instance;
    public final Context context;
    public final ConnectivityManager connectivityManager;
    public final File file;
    public final Executor executor;
    public final long reportHandle;
    /**
     * Set while an update task is queued, so repeated scheduleUpdate calls do not pile up tasks.
     */
    public final AtomicBoolean updatePending = new AtomicBoolean();
    /**
     * Guarded by its own monitor; applyProxy reads the first value of its map.
     */
    public final NetworkAddressReader pendingValues = new NetworkAddressReader((byte) 0);
    public final ProxyNetworkCallback networkCallback = new ProxyNetworkCallback(this);
    public final ConnectivityReceiver receiver = new ConnectivityReceiver(this, (byte) 2);
    public boolean receiverRegistered;
    public boolean networkCallbackRegistered;
    /**
     * Both caches start null, so the first applyProxy run writes.
     */
    public String lastWrittenValue;
    public String lastWrittenConfig;
    /**
     * Used in place of pendingValues when the network callback is not registered.
     */
    public String defaultValue = StringDecoder.decode(new byte[]{}, "");

    static {
        StringDecoder.decode(new byte[]{}, "");
    }

    public ProxyConfigWriter(Context context, File file, Executor executor, long handle) {
        this.context = context.getApplicationContext();
        this.file = file;
        this.executor = executor;
        this.reportHandle = handle;
        this.connectivityManager =
                this.context.getSystemService(ConnectivityManager.class);
    }

    public static synchronized void stop() {
        // The DNS side is stopped even when no writer instance exists; the HostLegacyDns lock is
        // taken while this class's lock is held.
        HostLegacyDns.stop();
        ProxyConfigWriter previous = instance;
        instance = null;
        if (previous == null) {
            return;
        }
        // Each unregistration sits in try/finally, so its flag is cleared even if the platform
        // call throws, and a failure in one does not skip the other.
        if (previous.receiverRegistered) {
            try {
                previous.context.unregisterReceiver(previous.receiver);
            } catch (RuntimeException runtimeException) {
                Log.w(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        runtimeException);
            } finally {
                previous.receiverRegistered = false;
            }
        }
        if (previous.networkCallbackRegistered) {
            try {
                previous.connectivityManager.unregisterNetworkCallback(
                        previous.networkCallback);
            } catch (RuntimeException runtimeException) {
                Log.w(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""),
                        runtimeException);
            } finally {
                previous.networkCallbackRegistered = false;
            }
        }
    }

    // Accepts only printable ASCII without spaces and without '='.
    public static boolean isPrintableAscii(String value) {
        // Null fails, but an empty string passes because the loop never runs, so callers must
        // check emptiness themselves. Example: "a=b" fails on '=', and "a b" fails on the space,
        // which is below '!'.
        if (value == null) {
            return false;
        }
        for (int position = 0; position < value.length(); ++position) {
            char current = value.charAt(position);
            if (current < '!' || current > '~' || current == '=') {
                return false;
            }
        }
        return true;
    }

    public final void scheduleUpdate() {
        // Only the current instance schedules, and compareAndSet lets just one caller through
        // while a task is pending.
        if (instance != this || !this.updatePending.compareAndSet(false, true)) return;
        try {
            this.executor.execute(new DispatchRunnable2(this, (byte) 16));
        } catch (RejectedExecutionException rejectedExecutionException) {
            // Reset on rejection so that a later call can try again.
            this.updatePending.set(false);
            AudioErrorLogger.log(
                    this.reportHandle,
                    StringDecoder.decode(new byte[]{}, ""),
                    rejectedExecutionException);
        }
    }

    public final void applyProxy() throws ErrnoException, IOException {
        if (instance != this) {
            return;
        }
        String localValue;
        // With the callback registered, the value comes from the first map entry, or from a
        // decoded fallback when the map is empty.
        if (this.networkCallbackRegistered) {
            synchronized (this.pendingValues) {
                localValue =
                        this.pendingValues.entries.isEmpty()
                                ? StringDecoder.decode(new byte[]{}, "")
                                : (String) this.pendingValues.entries.values().iterator().next();
            }
        } else {
            localValue = this.defaultValue;
        }
        // Skips the write when the value is unchanged. lastWrittenValue is updated only after the
        // write returns, so a failed write is attempted again on the next run.
        if (!localValue.equals(this.lastWrittenValue)) {
            AssetCacheInstaller.writeFileAtomically(
                    this.file,
                    StringDecoder.decode(new byte[]{}, ""),
                    localValue.getBytes(StandardCharsets.US_ASCII));
            this.lastWrittenValue = localValue;
            Log.i(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""));
        }
        ProxyInfo proxy = this.connectivityManager.getDefaultProxy();
        String host = "";
        int port = 0;
        String exclusions = "";
        // A missing proxy, a null host or a port of 0 or less means no proxy: host "", port 0 and
        // no exclusions go into the config.
        if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
            host = proxy.getHost();
            port = proxy.getPort();
            // The host must be 1 to 255 printable characters and the port at most 65535; otherwise
            // the run ends through throwIOException.
            if (host.isEmpty() || host.length() > 255 || !ProxyConfigWriter.isPrintableAscii(host) || port > 65535) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            String[] rawExclusions = proxy.getExclusionList();
            if (rawExclusions != null) {
                // A list with more than 256 entries is rejected outright.
                if (rawExclusions.length > 256) {
                    WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                    return;
                }
                ArrayList<String> values = new ArrayList<String>();
                for (String exclusion : rawExclusions) {
                    // Each entry must be printable, at most 255 characters long and free of
                    // commas, and a null entry fails isPrintableAscii. Empty entries pass the
                    // check but are then dropped, so ["a.com", "", "b.org"] joins to two items.
                    if (!ProxyConfigWriter.isPrintableAscii(exclusion) || exclusion.length() > 255 || exclusion.indexOf(',') >= 0) {
                        WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                        return;
                    }
                    if (exclusion.isEmpty()) continue;
                    values.add(exclusion);
                }
                exclusions = String.join(StringDecoder.decode(new byte[]{}, ""),
                        values.toArray(new CharSequence[0]));
            }
        }
        StringBuilder builder = new StringBuilder(StringDecoder.decode(new byte[]{}, ""))
                .append(host)
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append(port)
                .append(StringDecoder.decode(new byte[]{}, ""))
                .append(exclusions);
        String config = ByteStrings.appendDecoded(new byte[]{94}, "", builder);
        if (config.equals(this.lastWrittenConfig)) return;
        // Configs longer than 65536 characters are refused before writing; an unchanged config has
        // already returned above.
        if (config.length() > 65536) {
            WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        AssetCacheInstaller.writeFileAtomically(
                this.file,
                StringDecoder.decode(new byte[]{}, ""),
                config.getBytes(StandardCharsets.US_ASCII));
        // Recorded only after the write succeeds, so a failed write is attempted again next time;
        // the log reports whether a proxy host was set.
        this.lastWrittenConfig = config;
        Log.i(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")
                        + !host.isEmpty());
    }
}
