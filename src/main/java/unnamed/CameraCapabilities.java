/*
 * Builds a fixed-layout int summary of one camera from its Camera2 characteristics and checks
 * whether a preview, capture and fps combination fits it. The constructor collects YUV preview
 * sizes and JPEG sizes from the stream configuration map. It drops the preview sizes that
 * SizeFilter rejects. It then fills capabilityData with header slots and one four-int entry per
 * size. isSupportedConfiguration reads that array and the size lists back, so entry i must stay
 * aligned with previewSizes index i.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import java.util.ArrayList;

public final class CameraCapabilities {
	public final ArrayList jpegSizes;
	public final ArrayList previewSizes;
	/**
	 * Slots 0 to 11 are a header: index, front flag, rotation, feature bits, zoom bounds, exposure
	 * compensation and list counts. Preview entries start at 12 and JPEG entries start at 140,
	 * four ints each, so the 268 slots hold 32 entries of each kind.
	 */
	public final int[] capabilityData;
	public final String cameraId;
	public final CameraCharacteristics characteristics;

	public CameraCapabilities(String cameraId, CameraCharacteristics characteristics, int index, int orientation) {
		this.cameraId = cameraId;
		this.characteristics = characteristics;

		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		this.previewSizes = CameraConfigUtils.getSupportedSizes(map, ImageFormat.YUV_420_888, 2073600L);
		this.jpegSizes = CameraConfigUtils.getSupportedSizes(map, ImageFormat.JPEG, 12000000L);

		var fpsRange = CameraConfigUtils.getFpsRange(characteristics, 30);
		// Filtering happens before the counts and entries are written, so slot 10 and the entry
		// positions follow the filtered list.
		this.previewSizes.removeIf(new SizeFilter(fpsRange, map));
		this.capabilityData = new int[268];
		this.capabilityData[0] = index;
		Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
		int facing = lensFacing == null ? -1 : lensFacing;
		// 1 for a front-facing lens
		this.capabilityData[1] = facing == CameraCharacteristics.LENS_FACING_FRONT ? 1 : 0;
		Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		// Adds the device angle to the sensor angle for a front lens and subtracts it otherwise,
		// then wraps the sum into 0 to 359. For example, sensor 90 on a back lens with orientation
		// 270 gives (90 - 270 + 360) % 360 = 180.
		this.capabilityData[2] = ((sensorOrientation == null ? 0 : sensorOrientation)
				+ (this.capabilityData[1] == 1 ? orientation : -orientation) + 360) % 360;
		int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

		// Slot 3 collects flag bits; flash sets two bits at once (6).
		if (CameraConfigUtils.contains(afModes, CameraCharacteristics.CONTROL_AF_MODE_AUTO)) {
			this.capabilityData[3] = this.capabilityData[3] | 1;
		}
		if (CameraConfigUtils.contains(afModes, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) || CameraConfigUtils.contains(afModes, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
			this.capabilityData[3] = this.capabilityData[3] | 0x20;
		}
		if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
			this.capabilityData[3] = this.capabilityData[3] | 6;
		}
		Integer maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
		if ((maxAfRegions == null ? 0 : maxAfRegions) > 0) {
			this.capabilityData[3] = this.capabilityData[3] | 8;
		}
		Integer maxAeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
		if ((maxAeRegions == null ? 0 : maxAeRegions) > 0) {
			this.capabilityData[3] = this.capabilityData[3] | 0x10;
		}
		Range<Float> zoomRatioRange = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			zoomRatioRange = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
		}

        Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		float maxZoom = 1.0f;
		// zoom limits are stored as thousandths
		int minZoom = Math.max(1, Math.round((zoomRatioRange == null ? 1.0F : zoomRatioRange.getLower()) * 1_000.0F));
		this.capabilityData[4] = minZoom;
		if (zoomRatioRange == null) {
			if (maxDigitalZoom != null) {
				maxZoom = maxDigitalZoom;
			}
		} else {
			maxZoom = zoomRatioRange.getUpper();
		}
		// The upper bound comes from the ratio range, else from the max digital zoom, else from
		// 1.0, and it is raised to the minimum if smaller. A max digital zoom of 4.0 gives 4000.
		this.capabilityData[5] = Math.max(minZoom, Math.round(1_000.0F * maxZoom));
		Range<Integer> compensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
		Rational rational = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
		this.capabilityData[6] = compensationRange == null ? 0 : compensationRange.getLower();
		this.capabilityData[7] = compensationRange == null ? 0 : compensationRange.getUpper();
		this.capabilityData[8] = rational == null ? 0 : rational.getNumerator();
		// A missing or zero step denominator is stored as 1, so readers can divide by slot 9.
		this.capabilityData[9] = rational != null && rational.getDenominator() != 0 ? rational.getDenominator() : 1;
		this.capabilityData[10] = this.previewSizes.size();
		this.capabilityData[11] = this.jpegSizes.size();
		// preview sizes from index 12 as width, height, min fps, max fps
		for (int i = 0; i < this.previewSizes.size(); ++i) {
			Size size = (Size)this.previewSizes.get(i);
			long minFrameDuration = map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, size);
			// The rate is capped by the format's minimum frame duration, by 30 and by the range's
			// upper bound. A duration of 50,000,000 ns gives 20, and 33,333,333 ns gives 30 unless
			// the upper bound is lower.
			int maxFps = Math.min(minFrameDuration > 0L ? (int)Math.min(30L, 1_000_000_000L / minFrameDuration) : 30,
					fpsRange.getUpper());
			int[] outPreviewSize = this.capabilityData;
			int offset = i * 4;
			// Taking the smaller of the range's lower bound and maxFps keeps minFps at or below
			// maxFps.
			int minFps = Math.min(fpsRange.getLower(), maxFps);
			outPreviewSize[offset + 12] = size.getWidth();
			outPreviewSize[offset + 13] = size.getHeight();
			outPreviewSize[offset + 14] = minFps;
			outPreviewSize[offset + 15] = maxFps;
		}
		// jpeg sizes from index 140 as width, height, 0, 0
		for (int i = 0; i < this.jpegSizes.size(); ++i) {
			int[] sizeData = this.capabilityData;
			int offset = i * 4;
			Size size = (Size)this.jpegSizes.get(i);
			sizeData[offset + 140] = size.getWidth();
			sizeData[offset + 141] = size.getHeight();
			sizeData[offset + 142] = 0;
			sizeData[offset + 143] = 0;
		}
	}

    /**
     * Scans each preview entry of exactly this width and height, and accepts the first one whose
     * stored fps bounds contain fps; bounds of 15 to 30 reject 60. A 0x0 capture size skips the
     * JPEG check; any other capture size must equal one in jpegSizes. Returns false if no entry
     * qualifies.
     */
    public final boolean isSupportedConfiguration(int previewWidth, int previewHeight, int captureWidth, int captureHeight, int fps) {
        Size captureSize;
        int i = 0;

        while (true) {
            if (i >= this.previewSizes.size()) {
                return false;
			}
            Size previewSize = (Size)this.previewSizes.get(i);
			if (previewSize.getWidth() == previewWidth && previewSize.getHeight() == previewHeight) {
                int baseIndex = i * 4;
                if (fps >= this.capabilityData[baseIndex + 14]) {
                    baseIndex = i * 4;
                    if (fps <= this.capabilityData[baseIndex + 15]) {
                        if (!(captureWidth == 0 && captureHeight == 0)) {
                            captureSize = new Size(captureWidth, captureHeight);
                            if (!this.jpegSizes.contains(captureSize)) {
                                return false;
							}
						}
                        return true;
					}
				}
			}
            ++i;
		}
	}
}
