/*
 * Connects Android location services to a native consumer reached through nativeHandle, keeping
 * all of its state in static fields. updateState reads the location setting, the permissions, the
 * enabled providers and whether a weakly held PermissionRequester is still alive. It publishes a
 * 16-byte status record when any reported value changed. When the wanted sources, permission bits,
 * interval or chosen provider differ from the active request, it removes the old listeners through
 * resetState and registers new ones. Fixes go out through publishLocation as 80-byte records, and
 * each record starts with the header from newBuffer, which stamps the current updateCounter.
 */
package com.dalbelix.app.hardware.location;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Objects;

import unnamed.FeatureFlags;
import unnamed.GnssSatelliteCallback;
import unnamed.DemandTask;
import unnamed.LocationUtils;
import unnamed.NmeaMessageListener;
import unnamed.OpsModeListener;
import unnamed.PermissionRequester;
import unnamed.ProviderStateReceiver;
import unnamed.StringDecoder;
import unnamed.TimedLocationListener;

public final class HostLocationManager {
    public static LocationManager locationManager;
    public static Context appContext;
    public static TimedLocationListener locationListener;
    public static GnssSatelliteCallback gnssCallback;
    public static NmeaMessageListener nmeaListener;
    public static boolean gnssCallbackRegistered;
    public static boolean nmeaRegistered;
    public static final OpsModeListener opsModeListener;
    public static boolean opsWatching;
    /**
     * Captured by each new listener and callback at construction; resetState increments it, so
     * listeners built afterwards carry a different value.
     */
    public static long sessionId;
    /**
     * Source bits of the live location request; zero means no request, and resetState clears it.
     */
    public static int requestedMask;
    public static String lastProvider;
    public static int updateIntervalMs;
    public static WeakReference<PermissionRequester> callbackRef;
    /**
     * Wanted source bits, ANDed with the enabled-provider mask in updateState; stopAll zeroes it.
     */
    public static int allowedMask;
    /**
     * The last published provider mask, flags, status and active mask; the -1 start values make
     * the first updateState always publish.
     */
    public static int lastReportedMask;
    public static int previousFlags;
    public static int statusCode;
    public static int activeSourceMask;
    public static final ProviderStateReceiver providerReceiver;
    public static boolean receiverRegistered;
    public static final Handler mainHandler;
    public static long updateCounter;
    public static int defaultIntervalMs;
    public static long nativeHandle;
    /**
     * Stamped whenever one of flag bits 1, 2 or 4 goes from set to clear.
     */
    public static long lastStateChangeNanos;
    public static long lastRequestTimeNanos;

    /**
     * resetState runs first, while locationManager is still set, so the listeners are removed
     * before the manager and context are dropped.
     */
    public static void stopAll() {
        resetState();
        if (appContext != null) {
            try {
                if (receiverRegistered) {
                    appContext.unregisterReceiver(providerReceiver);
                }
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
            try {
                if (opsWatching) {
                    appContext.getSystemService(AppOpsManager.class).stopWatchingMode(opsModeListener);
                }
            } catch (RuntimeException e2) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e2);
            }
        }
        // Cleared whether or not the unregister calls above threw, since those failures are only
        // logged.
        opsWatching = false;
        receiverRegistered = false;
        requestedMask = 0;
        allowedMask = 0;
        nativeHandle = 0L;
        locationManager = null;
        appContext = null;
    }

    private static native void nativePublish(long handle, byte[] data);

    public static void updateState() {
        if (nativeHandle != 0L && appContext != null) {
            // A requester that has been garbage-collected counts as absent and clears flag bit 16.
            PermissionRequester callback = callbackRef.get();
            boolean callbackReady = callback != null;
            boolean supported = FeatureFlags.isEnabled(2);
            // When feature flag 2 is off, both permission results are false, which later forces
            // the active mask to zero.
            boolean primaryGranted = supported && hasPrimaryPermission(appContext);
            // Granted when the primary pair passes or a second permission and app-op pair passes.
            boolean hasAppOpsPermission = supported && (primaryGranted || hasAppOpPermission(appContext,
                    StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")));
            String fallbackProvider = null;
            int providerMask = 0;
            boolean hasLocationSettingsEnabled = false;
            try {
                LocationManager manager = locationManager;
                if (manager != null) {
                    hasLocationSettingsEnabled = LocationUtils.isLocationEnabled(manager);
                    List<String> providerTags = locationManager.getProviders(true);
                    // All four source bits become available only when the first decoded provider
                    // name is among the enabled providers.
                    providerMask = providerTags.contains(StringDecoder.decode(new byte[]{}, "")) ? 15 : 0;
                    // The fallback is the first of two names in order of preference; either one
                    // adds bits 1 and 2.
                    if (providerTags.contains(StringDecoder.decode(new byte[]{}, ""))) {
                        fallbackProvider = StringDecoder.decode(new byte[]{}, "");
                    } else if (providerTags.contains(StringDecoder.decode(new byte[]{}, ""))) {
                        fallbackProvider = StringDecoder.decode(new byte[]{}, "");
                    }
                    if (fallbackProvider != null) {
                        providerMask = providerMask | 1 | 2;
                    }
                }
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
            // Example: allowedMask 5 and providerMask 3 give 1, but only if location is enabled,
            // permission is held and a requester is present.
            int curProvidersMask = (hasLocationSettingsEnabled && hasAppOpsPermission && callbackReady) ? allowedMask & providerMask : 0;
            if (!primaryGranted) {
                // Without primary permission only bits 1 and 2 survive, and only when a fallback
                // provider exists.
                curProvidersMask &= fallbackProvider == null ? 0 : 3;
            }
            // Bits 4 and 8 are never kept on their own; a mask of 12 becomes 0.
            if ((curProvidersMask & 3) == 0) {
                curProvidersMask = 0;
            }
            // Bits: 1 location enabled, 2 permission, 4 primary permission, 8 active sources, 16 callback present
            int flags = ((hasLocationSettingsEnabled ? 1 : 0) | (hasAppOpsPermission ? 2 : 0) | (primaryGranted ? 4 : 0) | (curProvidersMask != 0 ? 8 : 0)) | (callbackReady ? 16 : 0);
            // -19 if location is off; -13 without permission; otherwise 0 when no bit of 3 is
            // wanted or one is active. Example: allowedMask 1, providerMask 3, curProvidersMask 0
            // because the requester is gone, gives 1 & 3 & 3 = 1, so -13.
            int status = !hasLocationSettingsEnabled ? -19 : hasAppOpsPermission ? ((allowedMask & 3) == 0 || (curProvidersMask & 3) != 0) ? 0 : (allowedMask & providerMask & 3) == 0 ? -19 : -13 : -13;
            // Only bits 1, 2 and 4 count here; a change in bit 8 or 16 alone does not force a new
            // request.
            boolean flagsChanged = ((flags ^ previousFlags) & 7) != 0;
            // The check on previousFlags >= 0 skips the initial -1 value.
            if (previousFlags >= 0 && (previousFlags & ~flags & 7) != 0) {
                lastStateChangeNanos = SystemClock.elapsedRealtimeNanos();
            }
            if (flagsChanged) {
                lastRequestTimeNanos = 0L;
            }
            if (!(providerMask == lastReportedMask && flags == previousFlags && status == statusCode && curProvidersMask == activeSourceMask)) {
                // The counter is incremented before newBuffer, so the header carries the new
                // count.
                updateCounter++;
                lastReportedMask = providerMask;
                previousFlags = flags;
                statusCode = status;
                activeSourceMask = curProvidersMask;
                ByteBuffer buf = newBuffer(1, 16);
                buf.putInt(providerMask).putInt(flags).putInt(status).putInt(curProvidersMask);
                publish(buf);
                Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(flags).append(StringDecoder.decode(new byte[]{}, "")).append(curProvidersMask).append(StringDecoder.decode(new byte[]{}, "")).append(status).toString());
            }
            // A new request is needed when the permission bits change, the wanted sources change,
            // or an active request has a stale interval or provider.
            if (flagsChanged || curProvidersMask != requestedMask || (curProvidersMask != 0 && (defaultIntervalMs != updateIntervalMs || !Objects.equals(fallbackProvider, lastProvider)))) {
                resetState();
                requestedMask = curProvidersMask;
                updateIntervalMs = defaultIntervalMs;
                lastProvider = fallbackProvider;
                if (curProvidersMask != 0) {
                    // Read after resetState has incremented the session, so the new listener gets
                    // the current value.
                    long session = sessionId;
                    locationListener = new TimedLocationListener(session);
                    boolean requestedOne = fallbackProvider != null && requestProvider(fallbackProvider);
                    // True only when the fallback succeeded and is one particular decoded name.
                    boolean requestedKnownProvider = requestedOne && StringDecoder.decode(new byte[]{}, "").equals(fallbackProvider);
                    // If the fallback failed, a second provider is tried unless the fallback
                    // already was that name.
                    if (!requestedOne && !StringDecoder.decode(new byte[]{}, "").equals(fallbackProvider)) {
                        requestedOne = requestProvider(StringDecoder.decode(new byte[]{}, ""));
                    }
                    // With primary permission, a third provider is also tried when nothing has
                    // started yet, or when bit 1 is wanted and the known provider was not
                    // obtained; an earlier success keeps requestedOne true.
                    if (hasPrimaryPermission(appContext) && (!requestedOne || ((requestedMask & 1) != 0 && !requestedKnownProvider))) {
                        if (requestProvider(StringDecoder.decode(new byte[]{}, "")) || requestedOne) {
                            requestedOne = true;
                        } else {
                            requestedOne = false;
                        }
                    }
                    // If every request fails, status -19 is published with bit 8 cleared (-9 is
                    // ~8) and an active mask of 0. resetState also zeroes requestedMask, so the
                    // next updateState with a nonzero mask tries again.
                    if (!requestedOne) {
                        resetState();
                        statusCode = -19;
                        activeSourceMask = 0;
                        previousFlags &= -9;
                        updateCounter++;
                        ByteBuffer buf2 = newBuffer(1, 16);
                        buf2.putInt(lastReportedMask).putInt(previousFlags).putInt(statusCode).putInt(0);
                        publish(buf2);
                    } else {
                        try {
                            // 5 means bits 1 and 4 together, and 9 means bits 1 and 8; the stored
                            // return values let resetState unregister only what actually
                            // registered.
                            if ((requestedMask & 5) == 5) {
                                gnssCallback = new GnssSatelliteCallback(session);
                                gnssCallbackRegistered = locationManager.registerGnssStatusCallback(gnssCallback, mainHandler);
                            }
                            if ((requestedMask & 9) == 9) {
                                nmeaListener = new NmeaMessageListener(session);
                                nmeaRegistered = locationManager.addNmeaListener(nmeaListener, mainHandler);
                            }
                        } catch (RuntimeException e) {
                            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                        }
                    }
                }
            }
            // A permission prompt is started only when permission is missing, a requester exists,
            // bit 1 or 2 is wanted, and the requester reports neither an earlier nor a pending
            // request.
            if (!hasAppOpsPermission && callbackReady && (allowedMask & 3) != 0) {
                PermissionRequester cb = callbackRef.get();
                if (cb != null && !cb.wasRequestedBefore() && !cb.requested) {
                    cb.requestPermission();
                }
            }
        }
    }

    /**
     * Both the runtime permission and the app op must pass; MODE_ALLOWED, MODE_FOREGROUND and
     * MODE_DEFAULT count as granted, while any other mode, a missing AppOpsManager or any
     * RuntimeException gives false.
     */
    public static boolean hasAppOpPermission(Context context, String framework, String appops) {
        try {
            boolean platformGranted = context.checkSelfPermission(framework) == PackageManager.PERMISSION_GRANTED;
            if (!platformGranted) {
                return false;
            }
            AppOpsManager aom = context.getSystemService(AppOpsManager.class);
            if (aom != null) {
                int mode;
                // From Q on, unsafeCheckOpNoThrow takes the string op name; older releases use
                // checkOpNoThrow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mode = aom.unsafeCheckOpNoThrow(appops, android.os.Process.myUid(), context.getPackageName());
                } else {
                    mode = aom.checkOpNoThrow(appops, android.os.Process.myUid(), context.getPackageName());
                }
                if (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND || mode == AppOpsManager.MODE_DEFAULT) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean hasPrimaryPermission(Context context) {
        return hasAppOpPermission(context, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Posts the work to the main thread and returns before it runs.
     */
    public static void demand(long targetMask, int flags, int intervalMs) {
        DemandTask demandTask = new DemandTask(targetMask, flags, intervalMs);
        mainHandler.post(demandTask);
    }

    // 16-byte header: message type, payload size, update counter
    public static ByteBuffer newBuffer(int type, int payloadSize) {
        // Sized exactly to header plus payload; for example, type 2 with payload 80 gives 96
        // bytes. Callers append the payload after the position left at 16.
        ByteBuffer buf = ByteBuffer.allocate(payloadSize + 16).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(type).putInt(payloadSize).putLong(updateCounter);
        return buf;
    }

    public static void publish(ByteBuffer buf) {
        if (nativeHandle != 0) {
            // The whole backing array is sent whatever the buffer position; records are dropped
            // while no handle is set.
            nativePublish(nativeHandle, buf.array());
        }
    }

    /**
     * With allow false the reference is cleared only if cb is the current requester, so an old
     * requester cannot clear a newer one. updateState then re-evaluates with the change.
     */
    public static void setCallback(PermissionRequester cb, boolean allow) {
        if (allow) {
            callbackRef = new WeakReference(cb);
        } else if (callbackRef.get() == cb) {
            callbackRef.clear();
        }
        updateState();
    }

    public static void publishLocation(Location loc, int source) {
        boolean hasAlt = loc.hasAltitude();
        boolean hasSpeed = loc.hasSpeed();
        boolean hasBearing = loc.hasBearing();
        boolean hasVertAcc = loc.hasVerticalAccuracy();
        boolean hasSpeedAcc = loc.hasSpeedAccuracy();
        boolean hasBearingAcc = loc.hasBearingAccuracy();
        // Bits 1 and 16 are always set; the other bits mark which optional fields of the fix are
        // present.
        int flags = 1 | 16;
        if (hasAlt) {
            flags |= 2;
        }
        if (hasSpeed) {
            flags |= 4;
        }
        if (hasBearing) {
            flags |= 8;
        }
        if (hasVertAcc) {
            flags |= 32;
        }
        if (hasSpeedAcc) {
            flags |= 64;
        }
        if (hasBearingAcc) {
            flags |= 128;
        }
        // 80 bytes of payload: three doubles (24), six floats (24), three longs (24) and two ints
        // (8).
        ByteBuffer buf = newBuffer(2, 80);
        buf.putDouble(loc.getLatitude()).putDouble(loc.getLongitude()).putDouble(loc.getAltitude());
        buf.putFloat(loc.getSpeed()).putFloat(loc.getBearing()).putFloat(loc.getAccuracy());
        buf.putFloat(loc.getVerticalAccuracyMeters()).putFloat(loc.getSpeedAccuracyMetersPerSecond()).putFloat(loc.getBearingAccuracyDegrees());
        // The uncertainty is used only from Q on and when present; it is cut to a long and
        // negative values are clamped to 0.
        buf.putLong(loc.getTime()).putLong(loc.getElapsedRealtimeNanos()).putLong(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && loc.hasElapsedRealtimeUncertaintyNanos() ? Math.max(0L, (long) loc.getElapsedRealtimeUncertaintyNanos()) : 0L);
        buf.putInt(source).putInt(flags);
        publish(buf);
    }

    /**
     * Each removal sits in its own try block, so one failure does not skip the others; the fields
     * are cleared even when no manager exists.
     */
    public static void resetState() {
        sessionId++;
        lastRequestTimeNanos = 0L;
        if (locationManager != null) {
            try {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            } catch (RuntimeException e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
            }
            try {
                if (gnssCallbackRegistered) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                }
            } catch (RuntimeException e2) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e2);
            }
            try {
                if (nmeaRegistered) {
                    locationManager.removeNmeaListener(nmeaListener);
                }
            } catch (RuntimeException e22) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e22);
            }
        }
        locationListener = null;
        gnssCallback = null;
        nmeaListener = null;
        nmeaRegistered = false;
        gnssCallbackRegistered = false;
        requestedMask = 0;
    }

    public static boolean isSourceActive(int mask) {
        // Needs a context, a handle, overlap with the live request and permission bit 2 in the
        // last flags. The initial -1 flags have bit 2 set, but a zero requestedMask still gives
        // false.
        if (!(appContext == null || nativeHandle == 0 || (mask & requestedMask) == 0 || (previousFlags & 2) == 0)) {
            try {
                if (callbackRef.get() != null && locationManager != null && LocationUtils.isLocationEnabled(locationManager)) {
                    return true;
                }
                return false;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Precondition: locationListener must already be built. From S on, bit 1 of requestedMask
     * selects high accuracy and otherwise balanced power; older releases request a minimum
     * distance of 0. A disabled provider or any RuntimeException gives false.
     */
    public static boolean requestProvider(String provider) {
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int quality = (requestedMask & 1) != 0 ? LocationRequest.QUALITY_HIGH_ACCURACY : LocationRequest.QUALITY_BALANCED_POWER_ACCURACY;
                LocationRequest request = new LocationRequest.Builder((long) updateIntervalMs).setQuality(quality).build();
                locationManager.requestLocationUpdates(provider, request, appContext.getMainExecutor(), locationListener);
            } else {
                locationManager.requestLocationUpdates(provider, (long) updateIntervalMs, 0.0f, locationListener, Looper.getMainLooper());
            }
            Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(provider).append(StringDecoder.decode(new byte[]{}, "")).append(updateIntervalMs).toString());
            return true;
        } catch (RuntimeException e) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "").concat(provider), e);
            return false;
        }
    }

    static {
        StringDecoder.decode(new byte[]{}, "");
        mainHandler = new Handler(Looper.getMainLooper());
        // The counter starts at 1 and only grows, so every published status record has a distinct
        // header.
        updateCounter = 1;
        // The default update interval is 1000 ms, copied into updateIntervalMs whenever a new
        // request is made.
        defaultIntervalMs = 1000;
        lastReportedMask = -1;
        previousFlags = -1;
        callbackRef = new WeakReference(null);
        opsModeListener = new OpsModeListener();
        providerReceiver = new ProviderStateReceiver();
    }
}
