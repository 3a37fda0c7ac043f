/*
 * Static helpers: a bit test against a shared flag word, builders for key-value report lines, and
 * small formatters and normalizers for display modes, colors and manufacturer names.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

import java.util.Locale;

public abstract class FeatureFlags {
    public static volatile int activeFlags;

    public static boolean isEnabled(int feature) {
        // feature is a bit index. For feature 3 the mask is 8, so activeFlags 12 reports it as
        // enabled. Java masks the shift distance to its low five bits.
        return (activeFlags & (1 << feature)) != 0;
    }

    public static void appendField(StringBuilder builder, String key, Object value) {
        // Each field ends with a newline. The value goes through StringBuilder.append, so a null
        // value prints as null.
        builder.append(key).append(StringDecoder.decode(new byte[]{}, "")).append(value).append('\n');
    }

    public static void appendGuarded(StringBuilder builder, String key, Runnable section) {
        // Only RuntimeExceptions are caught. The exception is written under key, and anything the
        // section had already appended stays.
        try {
            section.run();
        } catch (RuntimeException e) {
            appendField(builder, key, e);
        }
    }

    public static void appendContextField(Context context, StringBuilder builder, String key, String permission) {
        // Writes true or false, depending on whether this app holds the permission.
        appendField(builder, key, context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static String formatRate(float rate) {
        // Rounds to two decimals: 59.9412 becomes 5994 / 100 = 59.94.
        return Float.toString(Math.round(rate * 100f) / 100f);
    }

    public static String describeMode(Display.Mode mode) {
        return new StringBuilder().append(mode.getPhysicalWidth()).append(StringDecoder.decode(new byte[]{}, ""))
                .append(mode.getPhysicalHeight()).append(StringDecoder.decode(new byte[]{}, ""))
                .append(formatRate(mode.getRefreshRate())).toString();
    }

    public static ColorStateList resolveColorStateList(Context context, TypedValue value) {
        // A resource id takes priority. Otherwise the raw data is used as one color for every
        // state.
        return value.resourceId != 0 ? context.getColorStateList(value.resourceId) : ColorStateList.valueOf(value.data);
    }

    public static String getVendorPrefix() {
        String name = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        // Trims the name and uppercases only its first character, leaving the rest unchanged. A
        // null or blank manufacturer gives an empty string.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static String normalize(String value) {
        // Lowercases in the root locale and removes everything except ASCII letters and digits, so
        // " Pixel-7 Pro " becomes pixel7pro. Null gives an empty string.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
