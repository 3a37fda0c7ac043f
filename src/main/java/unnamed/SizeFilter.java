/*
 * Tests camera output sizes against the lower bound of a frame-rate range, using the minimum frame
 * duration for YUV_420_888 output.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.function.Predicate;

public final class SizeFilter implements Predicate<Size> {
    public final Range<Integer> fps;
    public final StreamConfigurationMap map;

    public SizeFilter(Range<Integer> fps, StreamConfigurationMap map) {
        this.fps = fps;
        this.map = map;
    }

    @Override
    public final boolean test(Size size) {
        if (map == null) {
            return true;
        }
        long minFrameDuration = map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, size);
        // The bound is a frame period in nanoseconds: a lower value of 30 gives 33,333,333. Taking
        // the max with 1 avoids dividing by zero, and a null map accepts every size.
        return minFrameDuration > 1_000_000_000L / Math.max(1, fps.getLower());
    }
}
