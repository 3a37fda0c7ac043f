/*
 * Static helpers grouped by need: opening a URL in a Custom Tab with a plain-intent fallback,
 * building a display name for the device from build properties, finding the system locale, and
 * looking up a check state by key.
 */
package unnamed;

import android.app.LocaleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * General utility class with helper methods.
 */
public abstract class WebLinkUtils {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Tries a Custom Tabs launch first; if no activity handles it or the start is refused, it logs
     * and tries a second intent built from the URL, returning true on the first successful start
     * and false only when both throw.
     */
    public static boolean openCustomTab(final HostActivity activity, final Uri url) {
        try {
            final CustomTabsBuilder builder = new CustomTabsBuilder();
            Intent builderIntent = builder.intent;
            // Title visibility 1 and a false share menu item are Custom Tabs extras; shareState is
            // read later by build.
            builderIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            builder.shareState = 2;
            builderIntent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
            final ValuePair built = builder.build();
            // built.first is the launch intent and built.second its start options bundle; the URL
            // is set as data only after building.
            Intent launchIntent = (Intent) built.first;
            launchIntent.setData(url);
            activity.startActivity(launchIntent, (Bundle) built.second);
            return true;
        } catch (ActivityNotFoundException | SecurityException ex) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    ex);
        }

        try {
            activity.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""), url)
                    .addCategory(StringDecoder.decode(new byte[]{},
                            "")));
            return true;
        } catch (ActivityNotFoundException nf) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    nf);
        } catch (SecurityException se) {
            Log.w(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    se);
        }

        return false;
    }

    /**
     * Returns the trimmed model alone when its normalized form starts with the normalized vendor
     * prefix, otherwise the vendor prefix, a separator and the model joined and trimmed.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String vendorPrefix = FeatureFlags.getVendorPrefix();
        // A null MODEL becomes an empty string so trim and normalize are never called on null.
        String normalizedModel = model == null ? "" : model.trim();
        String normalizedName = FeatureFlags.normalize(normalizedModel);

        if (normalizedName.startsWith(FeatureFlags.normalize(vendorPrefix))) {
            return normalizedModel;
        } else {
            return (vendorPrefix + StringDecoder.decode(new byte[]{}, "") + normalizedModel).trim();
        }
    }

    /**
     * Prefers LocaleManager's system locales on API 33 and later, falls back to the system
     * Resources configuration when that list is missing or empty, and lastly to Locale.getDefault;
     * returns the first locale of the list chosen.
     */
    public static Locale getSystemLocale(Context context) {
        LocaleList locales = null;
        // LocaleManager exists only from API 33, so older levels skip straight to the Resources
        // lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager m = context.getSystemService(
                    LocaleManager.class);
            if (m != null) {
                locales = m.getSystemLocales();
            }
        }
        if (locales == null || locales.isEmpty()) {
            locales = Resources.getSystem().getConfiguration().getLocales();
        }
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        return Locale.getDefault();
    }

    /**
     * Linear scan returning the state of the first CheckItem whose id equals key.key, so with
     * duplicate ids the earliest wins; an empty list or no match gives CheckState.none.
     */
    public static CheckState findMatchingEntry(
            final List items, final DialogType key) {
        // The unchecked cast means any element that is not a CheckItem throws ClassCastException
        // during iteration.
        for (CheckItem entry : (List<CheckItem>) items) {
            if (key.key.equals(entry.id)) {
                return entry.state;
            }
        }
        return CheckState.none;
    }
}
