/*
 * Classifies the device display as TV, tablet or unknown each time get() is called. It checks a
 * system feature first, then measures the default display's real pixel size and density. Nothing
 * is cached, so every call queries the package and display managers again.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.function.Supplier;

public final class DisplayTypeSupplier implements Supplier {
    public final Context context;

    public DisplayTypeSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        DisplayType displayType = DisplayType.UNKNOWN;
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        // If the package manager reports the decoded feature, the result is TV before any display
        // is measured.
        if (packageManager != null && packageManager.hasSystemFeature(StringDecoder.decode(new byte[]{}, ""))) {
            return DisplayType.TV;
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = null;
        Display defaultDisplay = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (defaultDisplay != null && defaultDisplay.isValid()) {
            display = defaultDisplay;
        }
        // With no valid default display, the result stays UNKNOWN.
        if (display == null) {
            return displayType;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;
        // Non-positive metrics also yield UNKNOWN. Otherwise the short side times 160 is compared
        // with dpi times 600, using long arithmetic so the products cannot overflow int. For
        // example, 1200x1920 at 320 dpi gives 192000 against 192000, which is exactly 600dp and
        // counts as a tablet.
        if (widthPixels <= 0 || heightPixels <= 0 || densityDpi <= 0) {
            return displayType;
        }
        // Smallest side of at least 600dp counts as a tablet
        return ((long) Math.min(widthPixels, heightPixels)) * DisplayMetrics.DENSITY_DEFAULT >= ((long) densityDpi) * 600 ? DisplayType.TABLET : displayType;
    }
}
