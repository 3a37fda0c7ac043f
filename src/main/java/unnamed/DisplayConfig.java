/*
 * Holds a validated set of display settings (scaling mode, orientation, size, density, refresh
 * rate) and turns it into launch parameters for the current device. load reads the six values from
 * private SharedPreferences and falls back to fixed defaults when they are unusable.
 * createRenderParams optionally rescales the size to the real default display, picks render mode
 * and frame rate, draws a random launch token and computes inset metrics rotated to the requested
 * orientation, bundling everything into a ProcessRecord.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;

public final class DisplayConfig {

    /**
     * Kept ascending because pickRefreshRate keeps the last entry not above the panel rate; the
     * constructor's loop bound of 4 must match this length.
     */
    public final static int[] refreshRates = { 30, 60, 90, 120 };
    /**
     * 0 keeps the stored width and height; any other value is the target short side that
     * createRenderParams scales the real display towards. The constructor's loop bound of 5 must
     * match this length.
     */
    public final static int[] knownModes = { 0, 480, 540, 720, 1080 };

    public final int mode;
    public final int orientation;
    public final int width;
    public final int height;
    public final int densityDpi;
    public final int refreshRate;

    public DisplayConfig(int mode, int orientation, int width, int height, int densityDpi, int refreshRate) {
        boolean knownMode = false;
        for (int i = 0; i < 5; i++)
            knownMode |= knownModes[i] == mode;
        boolean knownRate = false;
        for (int i = 0; i < 4; i++)
            knownRate |= refreshRates[i] == refreshRate;
        // Unknown mode or refresh rate, or orientation other than 0 or 1, ends construction here:
        // either the helper throws or the following throw null does.
        if (!knownMode || !knownRate || orientation < 0 || orientation > 1) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[] {}, ""));
            throw null;
        }
        // The pixel count may not exceed 4194304 (2048 x 2048) even when both sides are in range,
        // so 2560 x 1640 = 4198400 is rejected.
        if (width < 320 || width > 2560 || height < 320 || height > 2560 || (long) width * (long) height > 4194304L || densityDpi < 120 || densityDpi > 640) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[] {}, ""));
            throw null;
        }
        this.mode = mode;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.refreshRate = refreshRate;
    }

    /**
     * The missing-key defaults 720, 0, 720, 1280, 320 and 30 pass every constructor check; a
     * stored value of another type makes getInt throw ClassCastException, which, like an
     * IllegalArgumentException, leads to the same defaults after logging.
     */
    public static DisplayConfig load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(new byte[] {}, ""), Context.MODE_PRIVATE);
        try {
            return new DisplayConfig(preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 720),
                    preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 0),
                    preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 720),
                    preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 1280),
                    preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 320),
                    preferences.getInt(StringDecoder.decode(new byte[] {}, ""), 30));
        } catch (IllegalArgumentException | ClassCastException ex) {
            Log.e(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""), ex);
            return new DisplayConfig(720, 0, 720, 1280, 320, 30);
        }
    }

    /**
     * Takes the highest rate among modes sharing the current mode's physical resolution, then the
     * display's own rate if none is above 0, or 60 without a display. It snaps down with 1 Hz
     * tolerance: 59.94 gives 60, 144 gives 120, and under 29 still gives 30.
     */
    public static int pickRefreshRate(Context context) {
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        Display display = dm == null ? null : dm.getDisplay(Display.DEFAULT_DISPLAY);
        float rate = 60F;
        if (display != null) {
            rate = 0F;
            Display.Mode cur = display.getMode();
            for (Display.Mode mode : display.getSupportedModes())
                if (mode.getPhysicalWidth() == cur.getPhysicalWidth() && mode.getPhysicalHeight() == cur.getPhysicalHeight())
                    rate = Math.max(rate, mode.getRefreshRate());
            if (rate <= 0F)
                rate = display.getRefreshRate();
        }
        int best = 30;
        for (int r : refreshRates)
            if ((float) r <= rate + 1F)
                best = r;
        return best;
    }

    /**
     * Uses the stored size and density directly when mode is 0; otherwise derives them from the
     * real display, which must then be valid. graphicsMode reaches the result unchanged; only
     * renderMode is adjusted.
     */
    public final ProcessRecord createRenderParams(Context context, int graphicsMode, boolean softwareRendering) {
        int width = this.width;
        int height = this.height;
        int dpi = this.densityDpi;
        DisplayManager disp = context.getSystemService(DisplayManager.class);
        Display display = (disp == null) ? null : disp.getDisplay(Display.DEFAULT_DISPLAY);
        if (mode != 0) {
            if (display == null || !display.isValid()) {
                WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[] {}, ""));
                return null;
            }
            Point point = new Point();
            display.getRealSize(point);
            int min = Math.min(point.x, point.y);
            int max = Math.max(point.x, point.y);
            if (min < 320) {
                WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[] {}, ""));
                return null;
            }
            // Scale the real display size towards the requested short side, capped at 2560 px and 4194304 pixels.
            double scale = Math.min(Math.min(1.0, Math.min((double) mode / (double) min, (double) 2560 / (double) max)), Math.sqrt(4194304.0 / ((long) min * max)));
            // Flooring and clearing the low bit make both sides even; a 1440 x 3200 panel with
            // mode 720 gets scale min(1, 0.5, 0.8, about 0.954) = 0.5, giving 720 x 1600.
            width = ((int) Math.floor((double) min * scale)) & ~1;
            height = ((int) Math.floor((double) max * scale)) & ~1;
            Context dpy = context.createDisplayContext(display);
            try {
                int swdp = dpy.getResources().getConfiguration().smallestScreenWidthDp;
                // Width times 160 over 360 dp on TV or at least 600 dp elsewhere, clamped to
                // 120..640; width 720 with smallestScreenWidthDp 411 gives 720 * 160 / 600 = 192.
                dpi = Math.max(120, Math.min(640, Math.round((float) width * DisplayMetrics.DENSITY_DEFAULT / (float) (BuildInfo.getDeviceType(context) == BuildInfo.TV ? 360 : Math.max(600, swdp)))));
            } catch (IOException e) {
                throw new IllegalStateException(StringDecoder.decode(new byte[] {}, ""), e);
            }
        }
        int minDim = Math.min(width, height);
        int maxDim = Math.max(width, height);
        int requestedMode;
        // Below API 30 the request is forced to mode 2, which also forces renderMode 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            requestedMode = 2;
        } else {
            requestedMode = graphicsMode;
        }
        int renderMode;
        if (requestedMode == 2 || softwareRendering) {
            renderMode = 2;
        } else {
            renderMode = 1;
        }
        // A stored 120 on a 90 Hz panel gives 90, and renderMode 2 caps that at 60; software
        // rendering always uses 30.
        int newRefreshRate = softwareRendering ? 30 : Math.min(refreshRate, pickRefreshRate(context));
        int frameRate = renderMode != 2 ? newRefreshRate : Math.min(newRefreshRate, 60);
        long launchToken;
        // The sign bit is cleared and zero is redrawn, so the token lies in 1..Long.MAX_VALUE.
        do {
            launchToken = new SecureRandom().nextLong() & Long.MAX_VALUE;
        } while (launchToken == 0L);
        // Orientation 0 puts the short side in width, orientation 1 in height.
        int guestWidth = orientation == 0 ? minDim : maxDim;
        int guestHeight = orientation == 0 ? maxDim : minDim;
        DisplayInsetsUtils metrics;
        if (display == null) {
            metrics = DisplayInsetsUtils.fallback();
        } else {
            PixelGrid cached = DisplayInsetsUtils.cachedGrid;
            SafeInsets noInsets = SafeInsets.NONE;
            computeInsets: {
                try {
                    Point point = new Point();
                    display.getRealSize(point);
                    int rot = display.getRotation();
                    PixelGrid full;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DisplayCutout cutout = display.getCutout();
                        full = DisplayInsetsUtils.computeGrid(point, rot,
                                cutout != null ? SafeInsets.of(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()) : noInsets,
                                cutout == null ? Collections.EMPTY_LIST : cutout.getBoundingRects());
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        // On API 28 a cached grid is reused only if its width, height and depth
                        // match the real size and rotation; otherwise the labeled block exits with
                        // fallback metrics.
                        full = DisplayInsetsUtils.cachedGrid;
                        if (full == null || full.width != point.x || full.height != point.y || full.depth != rot) {
                            metrics = DisplayInsetsUtils.fallback();
                            break computeInsets;
                        }
                    } else {
                        full = DisplayInsetsUtils.computeGrid(point, rot, noInsets, Collections.EMPTY_LIST);
                    }
                    // Rotations of 90 or 270 degrees swap the real size back to the natural width
                    // and height.
                    boolean sideways = (rot & 1) != 0;
                    int naturalWidth = sideways ? point.y : point.x;
                    int naturalHeight = sideways ? point.x : point.y;
                    int identifier = context.getResources().getIdentifier(StringDecoder.decode(new byte[] {}, ""),
                            StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
                    // An identifier of 0 means the resource was not found, so reversed stays
                    // false.
                    boolean reversed = identifier != 0 && context.getResources().getBoolean(identifier);
                    // Rotation that brings the natural display geometry into the requested orientation.
                    int rotAdapt;
                    if (naturalWidth <= naturalHeight) {
                        if (orientation != 0) {
                            rotAdapt = reversed ? 3 : 1;
                        } else {
                            rotAdapt = 0;
                        }
                    } else if (orientation != 1) {
                        rotAdapt = reversed ? 1 : 3;
                    } else {
                        rotAdapt = 0;
                    }
                    // Adding 4 keeps the delta in 0..3 because Java's remainder keeps the sign;
                    // rot 3 with rotAdapt 1 gives (1 - 3 + 4) % 4 = 2.
                    metrics = DisplayInsetsUtils.create(DisplayInsetsUtils.rotate(full, (rotAdapt - rot + 4) % 4), guestWidth, guestHeight);
                } catch (RuntimeException e) {
                    Log.w(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""), e);
                    metrics = DisplayInsetsUtils.fallback();
                }
            }
        }

        return new ProcessRecord(guestWidth, guestHeight, dpi, frameRate, orientation, launchToken, graphicsMode, renderMode, metrics);
    }
}
