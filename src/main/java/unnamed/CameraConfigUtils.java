/*
 * Selects up to two cameras, at most one front-facing and one facing any other way, that support
 * YUV_420_888 output and have preview sizes. It packs their capability data into a fixed int
 * array. Static helpers choose output sizes under a pixel limit and pick target frame-rate ranges
 * from a camera's advertised auto-exposure ranges.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;

public final class CameraConfigUtils {
    public final ArrayList cameras = new ArrayList();

    public CameraConfigUtils(CameraManager cameraManager, int displayRotation) throws CameraAccessException {
        boolean backFound = false;
        boolean frontFound = false;
        for (String id : cameraManager.getCameraIdList()) {
            // Scanning stops after two cameras, which is all the packed array in listCameras has
            // room for.
            if (this.cameras.size() >= 2) {
                break;
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A missing facing value counts as not front-facing, as does any facing other than
            // front.
            boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            if (front ? frontFound : backFound) {
                continue;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null || !map.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                continue;
            }
            // The current list size becomes the camera's index, so the first accepted camera gets
            // 0 and the second gets 1.
            CameraCapabilities capabilities = new CameraCapabilities(id, characteristics, this.cameras.size(), displayRotation);
            if (capabilities.previewSizes.isEmpty()) {
                continue;
            }
            this.cameras.add(capabilities);
            if (front) {
                frontFound = true;
            } else {
                backFound = true;
            }
        }
    }

    public final int[] listCameras(boolean allowed) {
        // The array holds a two-int header plus two 268-int slots, 2 + 2 × 268 = 538; camera i
        // starts at 2 + 268i, so the second camera starts at 270. Each capabilityData must
        // therefore be at most 268 ints long.
        int[] data = new int[538];
        data[0] = this.cameras.size();
        // The header holds the camera count, then 1 or 0 for the allowed flag.
        data[1] = allowed ? 1 : 0;
        for (int i = 0; i < this.cameras.size(); i++) {
            int[] capabilityData = ((CameraCapabilities) this.cameras.get(i)).capabilityData;
            System.arraycopy(capabilityData, 0, data, 2 + 268 * i, capabilityData.length);
        }
        return data;
    }

    public static ArrayList<Size> getSupportedSizes(StreamConfigurationMap map, int format, long maxPixels) {
        ArrayList<Size> sizes = new ArrayList<>();
        if (map == null) {
            return sizes;
        }
        Size[] outputs = map.getOutputSizes(format);
        if (outputs == null) {
            return sizes;
        }
        for (Size size : outputs) {
            // Sizes over maxPixels and repeated sizes are dropped; multiplying as long keeps large
            // width-height products from overflowing int.
            if ((long) size.getWidth() * size.getHeight() <= maxPixels && !sizes.contains(size)) {
                sizes.add(size);
            }
        }
        // Sorts largest area first, so trimming the tail below keeps the 32 largest sizes.
        sizes.sort((a, b) -> Long.compare((long) b.getWidth() * b.getHeight(), (long) a.getWidth() * a.getHeight()));
        while (sizes.size() > 32) {
            sizes.remove(sizes.size() - 1);
        }
        return sizes;
    }

    public static Range<Integer> getFpsRange(CameraCharacteristics characteristics, int maxFps) {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> best = null;
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                // Ranges topping above maxFps are skipped; among the rest the highest top wins,
                // with ties going to the lower bottom. With maxFps 30 and ranges [15,30], [30,30],
                // [24,60], the result is [15,30].
                if (range.getUpper() > maxFps) {
                    continue;
                }
                if (best == null || range.getUpper() > best.getUpper()
                        || (range.getUpper().equals(best.getUpper()) && range.getLower() < best.getLower())) {
                    best = range;
                }
            }
        }
        // When nothing fits, a new range from min(15, maxFps) to maxFps is returned, such as
        // [15,30] for 30 or [10,10] for 10.
        return best != null ? best : new Range<>(Math.min(15, maxFps), maxFps);
    }

    public static Range findFpsRange(CameraCharacteristics characteristics, int fps) {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges == null) {
            return null;
        }
        Range<Integer> exact = null;
        Range<Integer> containing = null;
        for (Range<Integer> range : ranges) {
            // Comparing the Integer top with the int fps unboxes it, so this is a numeric
            // comparison.
            if (range.getUpper() == fps) {
                // An exact top match is preferred, picking the lowest bottom; otherwise the first
                // range that contains fps is used, and null if none does. For fps 30 with [15,30],
                // [30,30], [10,60], the result is [15,30].
                if (exact == null || range.getLower() < exact.getLower()) {
                    exact = range;
                }
            } else if (containing == null && range.contains(fps)) {
                containing = range;
            }
        }
        return exact != null ? exact : containing;
    }

    public static boolean contains(int[] values, int value) {
        // A null array is treated as not containing the value.
        if (values == null) {
            return false;
        }
        for (int item : values) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
