/*
 * Builds a plain-text device report into a StringBuilder. collect writes a manufacturer/model
 * field and a release/SDK field, then creates one DeviceInfoReporter per section number 0 through
 * 4 and hands each one, as a Runnable, to FeatureFlags.appendGuarded together with that same
 * builder. run reads kind, queries the matching system service (ActivityManager, StatFs,
 * DisplayManager or PowerManager) or the Context, and appends each value through the FeatureFlags
 * helpers. Every reporter holds the builder that collect later turns into its return value.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

public final class DeviceInfoReporter implements Runnable {
    /**
     * Section selector read once by run; every value other than 0 to 3 falls through to the
     * context branch.
     */
    public final byte kind;
    public final Context context;
    /**
     * The caller's builder; run only appends to it and never clears it.
     */
    public final StringBuilder output;

    public DeviceInfoReporter(Context context, StringBuilder output, byte kind) {
        this.kind = kind;
        this.context = context;
        this.output = output;
    }

    public static String collect(Context context) {
        StringBuilder report = new StringBuilder();
        // Manufacturer and model joined by a single space; the char concatenates as text because
        // the left operand is already a String.
        FeatureFlags.appendField(report, StringDecoder.decode(new byte[]{}, ""), Build.MANUFACTURER + ' ' + Build.MODEL);
        // Release string and numeric SDK level, for example release 14 with level 34 gives "14
        // 34".
        FeatureFlags.appendField(report, StringDecoder.decode(new byte[]{}, ""), Build.VERSION.RELEASE + ' ' + Build.VERSION.SDK_INT);
        // The byte counter runs 0 to 4: four named sections plus section 4, which reaches the
        // context branch.
        for (byte section = 0; section <= 4; section++) {
            FeatureFlags.appendGuarded(report, StringDecoder.decode(new byte[]{}, ""), new DeviceInfoReporter(context, report, section));
        }
        return report.toString();
    }

    // kind selects the section: 0 memory, 1 storage, 2 display, 3 power, anything else the context checks
    @Override
    public final void run() {
        Context context;
        StringBuilder stringBuilder;
        String format;
        ActivityManager am;
        DisplayManager dm;
        PowerManager pm;
        byte section = kind;
        if (section != 0) {
            if (section != 1) {
                if (section == 2) {
                    context = this.context;
                    dm = context.getSystemService(DisplayManager.class);
                    // A missing DisplayManager or a missing default display both lead to one
                    // placeholder field and an early return.
                    Display d = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
                    stringBuilder = output;
                    if (d == null) {
                        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                        return;
                    }
                    Display.Mode currentMode = d.getMode();
                    DisplayMetrics metrics = new DisplayMetrics();
                    // getRealMetrics reports the full display size, including system decoration
                    // areas, rather than the app window.
                    d.getRealMetrics(metrics);
                    // Width and height are joined by a separator string, for example 1080 and 2400
                    // on either side of it.
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), metrics.widthPixels + StringDecoder.decode(new byte[]{}, "") + metrics.heightPixels);
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), metrics.densityDpi);
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), context.getResources().getConfiguration().fontScale);
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), d.getRotation());
                    // The refresh rate is a float and is formatted through FeatureFlags.formatRate
                    // rather than appended raw.
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), FeatureFlags.formatRate(d.getRefreshRate()));
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), FeatureFlags.describeMode(currentMode));
                    StringBuilder modes = new StringBuilder();
                    for (Display.Mode mode : d.getSupportedModes()) {
                        // The separator goes only between entries: three modes give two
                        // separators, and an empty mode array leaves the field empty.
                        if (modes.length() > 0) {
                            modes.append(StringDecoder.decode(new byte[]{}, ""));
                        }
                        modes.append(FeatureFlags.describeMode(mode));
                    }
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), modes);
                    // This closing field is written only when a default display exists.
                    FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    return;
                } else if (section == 3) {
                    context = this.context;
                    pm = context.getSystemService(PowerManager.class);
                    stringBuilder = output;
                    // Without a PowerManager the section is one placeholder field.
                    if (pm == null) {
                        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    } else {
                        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), pm.isPowerSaveMode());
                        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), pm.isDeviceIdleMode());
                        // Battery-optimization exemption is checked for this app's own package
                        // name.
                        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), pm.isIgnoringBatteryOptimizations(context.getPackageName()));
                        // getCurrentThermalStatus needs API level Q; below it the power section
                        // ends after three fields.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int thermalStatus = pm.getCurrentThermalStatus();
                            // Seven names, indexed by status values 0 to 6, which are
                            // PowerManager's THERMAL_STATUS_NONE through THERMAL_STATUS_SHUTDOWN.
                            String[] thermalNames = new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")};
                            String thermalKey = StringDecoder.decode(new byte[]{}, "");
                            // statuses outside the known table are reported by their raw value
                            format = (thermalStatus < 0 || thermalStatus >= 7) ? ByteStrings.appendDecoded(new byte[]{71}, "", new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(thermalStatus)) : thermalNames[thermalStatus];
                            FeatureFlags.appendField(stringBuilder, thermalKey, format);
                            return;
                        }
                        return;
                    }
                } else {
                    String key = StringDecoder.decode(new byte[]{}, "");
                    String value = StringDecoder.decode(new byte[]{}, "");
                    context = this.context;
                    stringBuilder = output;
                    // The number of context fields depends on the API level: four below 33, five
                    // on 33 to 36, and six on 37 and above.
                    FeatureFlags.appendContextField(context, stringBuilder, key, value);
                    FeatureFlags.appendContextField(context, stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    FeatureFlags.appendContextField(context, stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    FeatureFlags.appendContextField(context, stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                        FeatureFlags.appendContextField(context, stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                    if (sdk >= 37) {
                        FeatureFlags.appendContextField(context, stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    }
                }
                return;
            }
            context = this.context;
            // StatFs measures the volume that holds the app's files directory, so both sizes
            // describe that volume.
            StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
            format = StringDecoder.decode(new byte[]{}, "");
            String formatShortFileSize = Formatter.formatShortFileSize(context, stat.getTotalBytes());
            stringBuilder = output;
            FeatureFlags.appendField(stringBuilder, format, formatShortFileSize);
            // Available bytes come from the same StatFs snapshot as the total.
            FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), Formatter.formatShortFileSize(context, stat.getAvailableBytes()));
            return;
        }
        context = this.context;
        am = context.getSystemService(ActivityManager.class);
        stringBuilder = output;
        // Without an ActivityManager the memory section is one placeholder field.
        if (am == null) {
            FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills outInfo in place, so it must run before any of its fields are read.
        am.getMemoryInfo(outInfo);
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), Formatter.formatShortFileSize(context, outInfo.totalMem));
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), Formatter.formatShortFileSize(context, outInfo.availMem));
        // lowMemory is the system's current low-memory state; isLowRamDevice on the next line is a
        // fixed trait of the device.
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), outInfo.lowMemory);
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), am.isLowRamDevice());
        // getMemoryClass is in megabytes; casting to long before multiplying by 1048576 avoids int
        // overflow, for example 4096 times 1048576 is 2^32, past the int range.
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), Formatter.formatShortFileSize(context, ((long) am.getMemoryClass()) * 1048576));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API level P and above, a DispatchRunnable of kind 7 gets the same builder and
            // ActivityManager and goes through appendGuarded like a section.
            FeatureFlags.appendGuarded(stringBuilder, StringDecoder.decode(new byte[]{}, ""), new DispatchRunnable(stringBuilder, am, (byte) 7));
        }
        // The steps from here run on every API level, after the optional P-only field.
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        format = StringDecoder.decode(new byte[]{}, "");
        // A null ConfigurationInfo yields a fallback string instead of a GLES version.
        String glEsVersion = configurationInfo == null ? StringDecoder.decode(new byte[]{}, "") : configurationInfo.getGlEsVersion();
        stringBuilder = output;
        FeatureFlags.appendField(stringBuilder, format, glEsVersion);
        // The last memory field is a boolean from hasSystemFeature, checked against a feature name
        // returned by StringDecoder.
        FeatureFlags.appendField(stringBuilder, StringDecoder.decode(new byte[]{}, ""), context.getPackageManager().hasSystemFeature(StringDecoder.decode(new byte[]{}, "")));
    }
}
