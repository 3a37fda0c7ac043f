/*
 * Forwards ImageReader frames of a CameraController to HostCameraManager, and mode chooses the
 * path. Mode 0 streams three-plane frames: it validates the crop, writes per-plane layout into the
 * controller's resultBuffer, drops stale or too-frequent frames and pushes the rest. Any other
 * mode pushes one JPEG per nonzero pendingTimestamp and may then cancel autofocus. Both paths read
 * and write the controller's fields directly and report errors through fail.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.DataSpace;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;

import com.dalbelix.app.hardware.camera.HostCameraManager;

import java.nio.ByteBuffer;

public final class CameraImageListener implements ImageReader.OnImageAvailableListener {

    public final CameraController owner;
    /**
     * 0 selects the frame stream; any other value selects single captures.
     */
    public final byte mode;

    public CameraImageListener(CameraController owner, byte mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(final ImageReader reader) {
        final CameraController owner = this.owner;
        switch (mode) {
            default: {
                // Takes the oldest queued image rather than discarding older ones; the try block
                // closes it on every exit.
                try (Image image = reader.acquireNextImage()) {
                    if (image != null && owner.isActive() && owner.pendingTimestamp != 0) {
                        ByteBuffer plane = image.getPlanes()[0].getBuffer();
                        // Consuming the timestamp means only one image is pushed per request;
                        // images that arrive while it is 0 are closed unsent.
                        final long userTimestamp = owner.pendingTimestamp;
                        owner.pendingTimestamp = 0;
                        final long id = owner.cameraKey;
                        final long timestamp = owner.toTimestampNanos(image.getTimestamp());
                        int[] config = owner.config;
                        // Only plane 0 is sent, from its position for its remaining bytes.
                        HostCameraManager.pushJpeg(id, userTimestamp, timestamp, config[4], config[5], plane, plane.position(), plane.remaining());
                        if (owner.afTriggerNeeded && owner.isActive()) {
                            final CaptureRequest.Builder previewRequest = owner.previewRequest;
                            // The builder is set back to IDLE right after, so later requests built
                            // from it do not repeat the cancel.
                            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                            owner.captureSession.capture(previewRequest.build(), owner.captureCallback, owner.manager.workerHandler);
                            previewRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                        }
                    }
                } catch (CameraAccessException | RuntimeException ignored) {
                    // Errors raised after the controller stops being active are dropped silently.
                    if (owner.isActive()) {
                        owner.fail(-5);
                    }
                }
                break;
            }
            case 0: {
                int[] intBuffer = owner.resultBuffer;
                try (Image image = reader.acquireLatestImage()) {
                    if (image != null && owner.isActive() && owner.previewing) {
                        Rect crop = image.getCropRect();
                        Image.Plane[] planes = image.getPlanes();
                        // Chroma offsets below halve the crop origin, so an odd left or top would
                        // not map exactly; such frames fail with -22.
                        if (planes.length != 3 || (crop.left & 1) != 0 || (crop.top & 1) != 0) {
                            owner.fail(-22);
                            return;
                        }
                        for (int i = 0; i < 3; i++) {
                            ByteBuffer plane = planes[i].getBuffer();
                            final int divisor = i == 0 ? 1 : 2;
                            intBuffer[i * 4] = planes[i].getRowStride();
                            intBuffer[i * 4 + 1] = planes[i].getPixelStride();
                            // Per plane: row stride, pixel stride, byte offset of the crop's
                            // top-left sample, buffer limit. E.g. a chroma plane at position 0
                            // with crop (20,10), row stride 640 and pixel stride 2: 5*640 + 10*2 =
                            // 3220.
                            intBuffer[i * 4 + 2] = (plane.position() + (crop.top / divisor) * planes[i].getRowStride()) + (crop.left / divisor) * planes[i].getPixelStride();
                            intBuffer[i * 4 + 3] = plane.limit();
                        }
                        final long timestamp = owner.toTimestampNanos(image.getTimestamp());
                        // Frames not newer than the last pushed one are dropped; while nothing has
                        // been pushed yet (0), the gap check below is skipped.
                        if (timestamp <= owner.lastFrameTimestamp) {
                            return;
                        }
                        final int framerate = Math.min(owner.config[3], owner.settings[9]); // respect frame rate limit
                        // Minimum gap between pushed frames, 2 ms under the nominal period: at 30
                        // fps, 33,333,333 - 2,000,000 = 31,333,333 ns. A rate of 0 throws
                        // ArithmeticException, handled below as -5.
                        final long diff = 1_000_000_000 / framerate - 2_000_000;
                        if (owner.lastFrameTimestamp == 0 || (timestamp - owner.lastFrameTimestamp) >= diff) {
                            owner.lastFrameTimestamp = timestamp;
                            final long id = owner.cameraKey;
                            final int width = crop.width();
                            final int height = crop.height();
                            final ByteBuffer b0 = planes[0].getBuffer(), b1 = planes[1].getBuffer(), b2 = planes[2].getBuffer();
                            final int aeState = owner.aeState, awbState = owner.awbState, afState = owner.afState;
                            // 1 = full range, 2 = BT.709, 3 = BT.709 full range
                            int colorSpaces = 0;
                            // Color space is read only for API 33+ YUV_420_888 images and stays 0
                            // otherwise; e.g. BT.709 with limited range sends 2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && image.getFormat() == ImageFormat.YUV_420_888) {
                                int dataSpace = image.getDataSpace();
                                boolean full = DataSpace.getRange(dataSpace) == DataSpace.RANGE_FULL;
                                if (full) {
                                    colorSpaces = 1;
                                }
                                if (DataSpace.getStandard(dataSpace) == DataSpace.STANDARD_BT709) {
                                    if (full) {
                                        colorSpaces = 3;
                                    } else {
                                        colorSpaces = 2;
                                    }
                                }
                            }
                            HostCameraManager.pushYuv(id, timestamp, width, height, b0, b1, b2, owner.resultBuffer, aeState, awbState, afState, colorSpaces);
                        }
                    }
                } catch (RuntimeException ignored) {
                    if (owner.isActive()) {
                        owner.fail(-5);
                    }
                }
                break;
            }
        }
    }

}
