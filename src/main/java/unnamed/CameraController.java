/*
 * Drives one camera2 capture session for the host camera manager: open() builds the image readers
 * and opens the device, a state callback is expected to call createSession(), and startPreview()
 * then runs a repeating preview request into the YUV reader. applySettings() validates and stores
 * the int settings array, which applyPreviewSettings() turns into AF, AE, flash, zoom and metering
 * keys on every request, preview or still. captureStill() queues a JPEG request, running AF/AE
 * triggers first when needed, and submitPending() sends it. close() tears everything down once and
 * is the end point of every failure via fail().
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

public final class CameraController {
  public final HostCameraManager manager;
  public final long cameraKey;
  public final CameraCapabilities cameraInfo;
  /**
   * Copied in the constructor; indices 1 and 2 size the YUV reader, 3 caps the frame rate, 4 and 5
   * size the JPEG reader (0 width means none), and a nonzero 6 selects video templates and AF
   * modes.
   */
  public final int[] config;
  public final CompletableFuture resultFuture;
  public final CompletableFuture closeFuture = new CompletableFuture();
  public final int[] resultBuffer = new int[12];

  public CameraCaptureSession captureSession;
  public ImageReader yuvReader;
  public ImageReader jpegReader;
  public CameraDevice cameraDevice;

  public boolean cameraOpened;
  public boolean previewing;
  public boolean released;
  public boolean closed;
  public int afState;
  public int aeState;

  /**
   * Empty until applySettings() stores a validated array of 10; applyPreviewSettings() reads up to
   * settings[9], so settings must be applied before preview or capture.
   */
  public int[] settings = {};
  public CaptureRequest.Builder previewRequest;
  public CaptureRequest.Builder pendingRequest;
  /**
   * Zero means no still capture is pending; captureStill() rejects a zero timestamp so this
   * sentinel stays unambiguous.
   */
  public long pendingTimestamp;
  public long captureStartMillis;
  public long lastFrameTimestamp;
  public int awbState;
  public boolean afTriggerNeeded;
  public boolean aePrecaptureNeeded;
  /**
   * Long.MIN_VALUE marks that no frame has yet fixed the offset used by toTimestampNanos() for
   * non-realtime sensor clocks.
   */
  public long timestampBase = Long.MIN_VALUE;

  public final CaptureCallback captureCallback = new CaptureCallback(this);

  public CameraController(HostCameraManager manager, long cameraKey, CameraCapabilities cameraInfo, int[] config, CompletableFuture resultFuture) {
    this.manager = manager;
    this.cameraKey = cameraKey;
    this.cameraInfo = cameraInfo;
    this.config = config.clone();
    this.resultFuture = resultFuture;
  }

  // Region a tenth of the area's size, centred on a point given in 1/10000 units and kept inside the area.
  public static MeteringRectangle meteringRect(Rect activeArea, int normalizedX10000, int normalizedY10000) {
    int regionWidth = Math.max(1, activeArea.width() / 10);
    int regionHeight = Math.max(1, activeArea.height() / 10);

    int minX = activeArea.left;
    int maxX = activeArea.right - regionWidth;
    // For a 4000x3000 area at the origin and x = 5000, the region is 400 wide and its left edge is
    // 2000 - 200 = 1800, clamped to 0..3600 so it stays inside.
    int regionX = Math.max(minX, Math.min(maxX, activeArea.left + activeArea.width() * normalizedX10000 / 10000 - regionWidth / 2));
    int regionY = Math.max(activeArea.top, Math.min(activeArea.bottom - regionHeight, activeArea.top + activeArea.height() * normalizedY10000 / 10000 - regionHeight / 2));

    return new MeteringRectangle(regionX, regionY, regionWidth, regionHeight, MeteringRectangle.METERING_WEIGHT_MAX);
  }

  public boolean isActive() {
    // All four must hold; any later call that sees false treats this controller as stale.
    return manager.activeSession == this && !closed && !manager.released && manager.cameraAllowed;
  }

  public void createSession() throws CameraAccessException {
    ArrayList<Surface> surfaces = new ArrayList<>();
    surfaces.add(yuvReader.getSurface());
    if (jpegReader != null) {
      surfaces.add(jpegReader.getSurface());
    }
    cameraDevice.createCaptureSession(surfaces, new SessionStateCallback(this), manager.workerHandler);
  }

  /**
   * Runs its body once; fail() completes resultFuture first, so the -125 below only lands when
   * close() is called directly, because CompletableFuture keeps the first completion.
   */
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    manager.pendingSession = this;
    if (manager.activeSession == this) {
      manager.activeSession = null;
    }
    resultFuture.complete(-125);

    if (captureSession != null) {
      try {
        captureSession.stopRepeating();
        // Errors from stopping are ignored so that the session and device are still closed.
        captureSession.abortCaptures();
      } catch (CameraAccessException | RuntimeException ignored) {
      }
      manager.runSafely(
        StringDecoder.decode(new byte[]{}, ""),
        new CameraSessionWrapper(captureSession, (byte) 0)
      );
    }
    if (cameraDevice != null) {
      manager.runSafely(
        StringDecoder.decode(new byte[]{}, ""),
        new DeviceCloser(cameraDevice, (byte) 0)
      );
    } else if (!cameraOpened) {
      releaseReaders();
      closeFuture.complete(null);
    }
    manager.workerHandler.postDelayed(
      new DispatchRunnable2(this, (byte) 13),
      2000L
    );
  }

  public void releaseReaders() {
    if (released) {
      return;
    }
    // Set before releasing so a second call does nothing.
    released = true;
    if (yuvReader != null) {
      manager.runSafely(
        StringDecoder.decode(new byte[]{}, ""),
        new DispatchRunnable2(yuvReader, (byte) 14)
      );
    }
    if (jpegReader != null) {
      manager.runSafely(
        StringDecoder.decode(new byte[]{}, ""),
        new DispatchRunnable2(jpegReader, (byte) 14)
      );
    }
  }

  public void open() throws CameraAccessException {
    // Fails with -13 before creating any reader, so close() takes the branch that completes
    // closeFuture directly.
    if (!isActive() || !HostCameraManager.isPermissionGranted(manager.appContext)) {
      fail(-13);
      return;
    }
    Handler handler = manager.workerHandler;
    yuvReader = ImageReader.newInstance(config[1], config[2], ImageFormat.YUV_420_888, 4);
    yuvReader.setOnImageAvailableListener(new CameraImageListener(this, (byte) 0), handler);
    if (config[4] > 0) {
      jpegReader = ImageReader.newInstance(config[4], config[5], ImageFormat.JPEG, 2);
      jpegReader.setOnImageAvailableListener(new CameraImageListener(this, (byte) 1), handler);
    }
    // Set before openCamera() so that close() knows a device callback is outstanding and leaves
    // reader release to that path.
    cameraOpened = true;
    manager.cameraManager.openCamera(cameraInfo.cameraId, new CameraStateCallback(this), handler);
  }

  public void fail(int error) {
    resultFuture.complete(error);
    HostCameraManager.reportFailure(cameraKey, error);
    close();
  }

  public void startPreview() throws CameraAccessException {
    if (captureSession == null || !isActive()) {
      WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    // A nonzero config[6] selects the recording template.
    previewRequest = cameraDevice.createCaptureRequest(
      config[6] != 0 ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW
    );
    previewRequest.addTarget(yuvReader.getSurface());
    applyPreviewSettings(previewRequest);
    captureSession.setRepeatingRequest(previewRequest.build(), captureCallback, manager.workerHandler);
    previewing = true;
  }

  public void applyPreviewSettings(CaptureRequest.Builder b) {
    CameraCharacteristics characteristics = cameraInfo.characteristics;
    int[] capabilityData = cameraInfo.capabilityData;
    b.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

    // The frame rate is the lower of the configured cap and the user's settings[9], which
    // applySettings() bounds to 1..30.
    Range fpsRange = CameraConfigUtils.findFpsRange(characteristics, Math.min(config[3], settings[9]));
    if (fpsRange == null) {
      WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
    b.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, settings[1]);

    int[] availableAfModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
    int desiredAfMode;
    switch (settings[2]) {
      case 2:
        desiredAfMode = CameraCharacteristics.CONTROL_AF_MODE_OFF;
        break;
      case 1:
        desiredAfMode = CameraCharacteristics.CONTROL_AF_MODE_AUTO;
        break;
      default:
        desiredAfMode = config[6] != 0
          ? CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO
          : CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    }

    // With settings[2] 0 (continuous), an unsupported continuous mode is swapped for the other
    // continuous mode before falling back below.
    if (!CameraConfigUtils.contains(availableAfModes, desiredAfMode) && settings[2] == 0) {
      desiredAfMode = config[6] != 0
        ? CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        : CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
    }

    // Last resort for any choice: AUTO if offered, otherwise OFF.
    if (!CameraConfigUtils.contains(availableAfModes, desiredAfMode)) {
      desiredAfMode = CameraConfigUtils.contains(
        availableAfModes, CameraCharacteristics.CONTROL_AF_MODE_AUTO)
        ? CameraCharacteristics.CONTROL_AF_MODE_AUTO
        : CameraCharacteristics.CONTROL_AF_MODE_OFF;
    }

    b.set(CaptureRequest.CONTROL_AF_MODE, desiredAfMode);
    b.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);

    int desiredAeMode;
    int flashMode;
    switch (settings[3]) {
      case 2:
        desiredAeMode = CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        flashMode = CameraMetadata.FLASH_MODE_OFF;
        break;
      case 1:
        desiredAeMode = CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH;
        flashMode = CameraMetadata.FLASH_MODE_OFF;
        break;
      case 3:
        desiredAeMode = CameraCharacteristics.CONTROL_AE_MODE_ON;
        flashMode = CameraMetadata.FLASH_MODE_TORCH;
        break;
      // settings[3] 2 is always-flash, 1 auto-flash and 3 torch; torch uses plain AE with
      // FLASH_MODE_TORCH.
      default:
        desiredAeMode = CameraCharacteristics.CONTROL_AE_MODE_ON;
        flashMode = CameraMetadata.FLASH_MODE_OFF;
    }

    int[] availableAeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
    if (!CameraConfigUtils.contains(availableAeModes, desiredAeMode)) {
      // Only the AE mode falls back; flashMode keeps its choice, so torch still applies.
      desiredAeMode = CameraCharacteristics.CONTROL_AE_MODE_ON;
    }

    b.set(CaptureRequest.CONTROL_AE_MODE, desiredAeMode);
    b.set(CaptureRequest.FLASH_MODE, flashMode);

    Rect activeArea = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    if (activeArea != null) {
      // settings[0] is in thousandths, so 2000 means 2.0x.
      float zoom = settings[0] / 1000.0F;
      Rect cropRegion = new Rect(activeArea);
      Range<Float> zoomRange = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) : null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && zoomRange != null) {
        // The ratio is clamped into the device range; cropRegion stays the full active area in
        // this branch, so metering regions are placed over the whole sensor.
        b.set(CaptureRequest.CONTROL_ZOOM_RATIO, Math.max(zoomRange.getLower(), Math.min(zoom, zoomRange.getUpper())));
      } else {
        // For zoom 2.0 the fraction is 0.5, so a 4000-wide area is inset 1000 per side, leaving
        // the centre 2000; zoom below 1 gives a negative inset, which is clamped to 0.
        float cropFraction = 1.0F - 1.0F / zoom;
        cropRegion.inset(
          Math.max(0, Math.round(activeArea.width() * cropFraction / 2.0F)),
          Math.max(0, Math.round(activeArea.height() * cropFraction / 2.0F))
        );
        b.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
      }

      // Bit 8 of capabilityData[3] enables an AF region at settings[4..5], bit 16 an AE region at
      // settings[6..7], both in 1/10000 of the crop region.
      if ((capabilityData[3] & 8) != 0) {
        b.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
          meteringRect(cropRegion, settings[4], settings[5])
        });
      }
      if ((capabilityData[3] & 16) != 0) {
        b.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{
          meteringRect(cropRegion, settings[6], settings[7])
        });
      }
    }
  }

  public void applySettings(int[] newSettings) throws CameraAccessException {
    // Rejects a wrong length, a zoom outside capabilityData[4..5], exposure compensation outside
    // capabilityData[6..7], or a frame rate outside 1..30.
    if (newSettings.length != 10
      || newSettings[0] < cameraInfo.capabilityData[4]
      || newSettings[0] > cameraInfo.capabilityData[5]
      || newSettings[1] < cameraInfo.capabilityData[6]
      || newSettings[1] > cameraInfo.capabilityData[7]
      || newSettings[9] < 1
      || newSettings[9] > 30) {
      WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    // Any flash mode other than 0 needs bit 2 of capabilityData[3].
    if (newSettings[3] != 0 && (cameraInfo.capabilityData[3] & 2) == 0) {
      WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    settings = newSettings.clone();
    // Before preview starts the settings are only stored; startPreview() applies them later.
    if (previewRequest == null) {
      return;
    }
    applyPreviewSettings(previewRequest);
    // settings[8] is a one-shot AF trigger (2 cancels, other nonzero values start): it goes out on
    // a single capture, is reset to IDLE so the repeating request never retriggers, and is cleared
    // in the stored copy.
    if (settings[8] != 0 && (cameraInfo.capabilityData[3] & 33) != 0) {
      previewRequest.set(
        CaptureRequest.CONTROL_AF_TRIGGER,
        settings[8] == 2 ? CameraMetadata.CONTROL_AF_TRIGGER_CANCEL : CameraMetadata.CONTROL_AF_TRIGGER_START
      );
      captureSession.capture(previewRequest.build(), captureCallback, manager.workerHandler);
      previewRequest.set(
        CaptureRequest.CONTROL_AF_TRIGGER,
        CameraMetadata.CONTROL_AF_TRIGGER_IDLE
      );
      settings[8] = 0;
    }
    captureSession.setRepeatingRequest(previewRequest.build(), captureCallback, manager.workerHandler);
  }

  public void captureStill(long timestamp, int[] output) throws CameraAccessException {
    // Only one still may be pending, and only while previewing with a JPEG reader; output holds
    // the JPEG orientation and quality.
    if (jpegReader == null || !previewing || pendingTimestamp != 0L || output.length != 2 || timestamp == 0L) {
      WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[]{}, ""));
      return;
    }
    pendingTimestamp = timestamp;
    CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
    builder.addTarget(jpegReader.getSurface());
    applyPreviewSettings(builder);
    builder.set(CaptureRequest.JPEG_ORIENTATION, output[0]);
    builder.set(CaptureRequest.JPEG_QUALITY, (byte) output[1]);
    // The timestamp tag lets the result and image be matched to this request.
    builder.setTag(timestamp);
    pendingRequest = builder;
    captureStartMillis = SystemClock.uptimeMillis();
    // AF is triggered only outside video mode and when capabilityData[3] has a bit from mask 33;
    // AE precapture only for auto or always flash.
    afTriggerNeeded = config[6] == 0 && (cameraInfo.capabilityData[3] & 33) != 0;
    aePrecaptureNeeded = settings[3] == 1 || settings[3] == 2;
    if (afTriggerNeeded || aePrecaptureNeeded) {
      if (afTriggerNeeded) {
        previewRequest.set(
          CaptureRequest.CONTROL_AF_TRIGGER,
          CameraMetadata.CONTROL_AF_TRIGGER_START
        );
      }
      if (aePrecaptureNeeded) {
        previewRequest.set(
          CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
          CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START
        );
      }
      captureSession.capture(previewRequest.build(), captureCallback, manager.workerHandler);
      // Both triggers are reset to IDLE after the one-off capture so the repeating preview does
      // not resend them.
      previewRequest.set(
        CaptureRequest.CONTROL_AF_TRIGGER,
        CameraMetadata.CONTROL_AF_TRIGGER_IDLE
      );
      previewRequest.set(
        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE
      );
      // The still request waits 1200 ms after the triggers; without them it is sent at once.
      manager.workerHandler.postDelayed(
        new DelayedCapture(this, timestamp, (byte) 0),
        1200L
      );
    } else {
      submitPending();
    }
    // This second DelayedCapture, with flag 1 after 5000 ms, is posted on both paths.
    manager.workerHandler.postDelayed(
      new DelayedCapture(this, timestamp, (byte) 1),
      5000L
    );
  }

  public void submitPending() {
    if (!isActive() || pendingRequest == null) {
      return;
    }
    CaptureRequest.Builder request = pendingRequest;
    // Cleared before submitting so the same request is sent at most once, even if the delayed path
    // also calls in.
    pendingRequest = null;
    try {
      captureSession.capture(request.build(), captureCallback, manager.workerHandler);
    } catch (CameraAccessException | RuntimeException ignored) {
      // Any submission error ends the whole session through fail().
      fail(-5);
    }
  }

  // Converts a sensor timestamp to the System.nanoTime() time base.
  public long toTimestampNanos(long timestampNanos) {
    Integer timestampSource = cameraInfo.characteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE);
    long elapsedNanos;
    if ((timestampSource == null ? CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN : timestampSource) == CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
      // For a realtime sensor clock, the offset between nanoTime and elapsedRealtimeNanos is added
      // now to move the timestamp onto the nanoTime base.
      elapsedNanos = System.nanoTime() + timestampNanos - SystemClock.elapsedRealtimeNanos();
    } else {
      if (timestampBase == Long.MIN_VALUE) {
        // Otherwise the first frame is pinned to the current nanoTime, and later frames keep their
        // spacing from it.
        timestampBase = System.nanoTime() - timestampNanos;
      }
      elapsedNanos = timestampBase + timestampNanos;
    }
    return Math.max(0L, elapsedNanos);
  }
}
