/*
 * Computes, for each capability index 0 to 6, whether the device offers it and whether the app
 * holds what it needs, then turns that into a status string for the user. detect is the entry
 * point. It probes system features, system services, the SDK level and permissions, and packs the
 * results into two bit masks where bit n stands for capability n. It also records the
 * location-services switch and one of the location permissions. The query methods combine the
 * masks, and describe chooses a message from them. permissionsFor lists what to request, and the
 * static helpers log and swallow runtime failures so a failing probe counts as absent.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.dalbelix.app.R;

public final class CapabilityStatus {

    /**
     * Whether location services were on when detect ran; it stays false when no LocationManager
     * was found or the check threw.
     */
    public boolean locationActive;
    /**
     * True when the first of the two location permissions checked in detect is held; describe then
     * picks the precise-location wording.
     */
    public boolean backgroundLocation;

    /**
     * Impact message per capability, indexed by capability number, so this order fixes the bit
     * numbering of both masks; describe indexes it directly, so capability must be 0 to 6.
     */
    public static final int[] impactStringIds = {
            R.string.capability_microphone_impact,
            R.string.capability_camera_impact,
            R.string.capability_location_impact,
            R.string.capability_clipboard_impact,
            R.string.capability_sensors_impact,
            R.string.capability_notifications_impact,
            R.string.capability_local_network_impact
    };

    /**
     * Bit n is set when capability n exists on this device; only detect fills it.
     */
    public int availableMask;

    /**
     * Bit n is set when capability n needs no permission or its permission is held; detect always
     * sets bits 3 and 4.
     */
    public int grantedMask;

    public boolean isAvailable(int capability) {
        return (availableMask & (1 << capability)) != 0;
    }

    public boolean isGranted(int capability) {
        return (grantedMask & (1 << capability)) != 0;
    }

    /**
     * Example: available 0x17 (bits 0,1,2,4) AND granted 0x1C (bits 2,3,4) gives 0x14; with
     * location services off, bit 2 is cleared, leaving 0x10, so only capability 4 is usable.
     */
    public int getEffectiveMask() {
        int mask = availableMask & grantedMask;
        // location is only usable while location services are switched on
        if (!locationActive) {
            mask &= ~(1 << 2);
        }
        return mask;
    }

    public boolean isUsable(int capability) {
        return (getEffectiveMask() & (1 << capability)) != 0;
    }

    /**
     * The checks run in priority order: missing hardware, then location switched off, then missing
     * permission, then the caller's enabled flag. Only when all of these pass is the ready or
     * precision message chosen.
     */
    public String describe(Context context, int capability, boolean enabled) {
        String state;
        if (!isAvailable(capability)) {
            state = context.getString(R.string.capability_unavailable);
        } else if (capability == 2 && !locationActive) {
            state = context.getString(R.string.capability_location_disabled);
        } else if (!isGranted(capability)) {
            state = context.getString(R.string.capability_permission_required);
        } else if (!enabled) {
            state = context.getString(R.string.capability_off);
        } else if (capability == 2) {
            state = backgroundLocation
                    ? context.getString(R.string.capability_location_precise)
                    : context.getString(R.string.capability_location_approximate);
        } else {
            state = context.getString(R.string.capability_ready);
        }
        // Both conditions are needed, so an enabled but unusable capability, or a usable one the
        // caller turned off, still gets the impact text appended through the status-impact format.
        if (enabled && isUsable(capability)) {
            return state;
        }
        return context.getString(
                R.string.capability_status_impact,
                state,
                context.getString(impactStringIds[capability])
        );
    }

    /**
     * Builds a fresh snapshot on every call; nothing is cached between calls.
     */
    public static CapabilityStatus detect(Context context) {
        int available = 0;
        if (hasSystemFeature(context, StringDecoder.decode(new byte[]{}, ""))) {
            available |= 1;
        }
        if (hasSystemFeature(context, StringDecoder.decode(new byte[]{}, ""))) {
            available |= 2;
        }
        boolean locationActive = false;
        // Bit 2 counts as available when any provider exists, even while location is switched off;
        // an exception skips the rest of the try block and leaves locationActive false.
        LocationManager locationManager = (LocationManager) getSystemServiceSafe(context, LocationManager.class);
        try {
            if (locationManager != null && !locationManager.getAllProviders().isEmpty()) {
                available |= 4;
            }
            locationActive = locationManager != null && LocationUtils.isLocationEnabled(locationManager);
        } catch (RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
        }
        if (getSystemServiceSafe(context, ClipboardManager.class) != null) {
            available |= 8;
        }
        if (getSystemServiceSafe(context, SensorManager.class) != null) {
            available |= 0x10;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            available |= 0x20;
        }
        // Bit 6 is gated on API level 37, compared as a raw number.
        if (Build.VERSION.SDK_INT >= 37) {
            available |= 0x40;
        }

        int granted = 0;
        if (hasPermission(context, StringDecoder.decode(new byte[]{}, ""))) {
            granted |= 1;
        }
        if (hasPermission(context, StringDecoder.decode(new byte[]{}, ""))) {
            granted |= 2;
        }
        boolean backgroundLocation = hasPermission(context, StringDecoder.decode(new byte[]{}, ""));
        // Either location permission sets bit 2, so location counts as granted with only the
        // second one held.
        if (backgroundLocation || hasPermission(context, StringDecoder.decode(new byte[]{}, ""))) {
            granted |= 4;
        }
        // clipboard and sensors need no permission
        granted |= 0x18;
        // Below TIRAMISU, bit 5 counts as granted without a check; permissionsFor returns an empty
        // array for that case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasPermission(context, StringDecoder.decode(new byte[]{}, ""))) {
            granted |= 0x20;
        }
        if (Build.VERSION.SDK_INT < 37
                || hasPermission(context, StringDecoder.decode(new byte[]{}, ""))) {
            granted |= 0x40;
        }

        CapabilityStatus status = new CapabilityStatus();
        status.availableMask = available;
        status.grantedMask = granted;
        status.locationActive = locationActive;
        status.backgroundLocation = backgroundLocation;
        return status;
    }

    /**
     * Capabilities 3 and 4, any index outside 0 to 6, and 5 or 6 below their SDK thresholds all
     * get an empty array, so callers must handle having nothing to request; location returns two
     * entries.
     */
    public static String[] permissionsFor(int capability) {
        switch (capability) {
            case 0:
                return new String[]{StringDecoder.decode(new byte[]{}, "")};
            case 1:
                return new String[]{StringDecoder.decode(new byte[]{}, "")};
            case 2:
                return new String[]{
                        StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, "")
                };
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return new String[]{StringDecoder.decode(new byte[]{}, "")};
                }
                return new String[0];
            case 6:
                if (Build.VERSION.SDK_INT >= 37) {
                    return new String[]{StringDecoder.decode(new byte[]{}, "")};
                }
                return new String[0];
            default:
                return new String[0];
        }
    }

    /**
     * A RuntimeException from the check is logged and treated as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return ColorResolver.permissionState(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return false;
        }
    }

    /**
     * Returns false when there is no PackageManager or the query throws.
     */
    public static boolean hasSystemFeature(Context context, String feature) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager != null && packageManager.hasSystemFeature(feature);
        } catch (RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), exception);
            return false;
        }
    }

    /**
     * Returns null when the service is absent or the lookup throws; the logged message has the
     * class's simple name appended.
     */
    public static Object getSystemServiceSafe(Context context, Class serviceClass) {
        try {
            return context.getSystemService(serviceClass);
        } catch (RuntimeException exception) {
            Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "").concat(serviceClass.getSimpleName()), exception);
            return null;
        }
    }
}
