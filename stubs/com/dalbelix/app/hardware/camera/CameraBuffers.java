// Stand-in for the camera's image buffers: stamps each image that Robolectric's ImageReader hands out with the capture time and fills it with the planes a camera writes (a YUV 4:2:0 test pattern, or that pattern as a JPEG).
package com.dalbelix.app.hardware.camera;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class CameraBuffers extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Image image;

    public static int luma(int x, int y) {
        return (x + 2 * y) & 0xff;
    }

    @Override
    public void setTimeStamp(long frameNumber) {
        // The frame number is ignored; the stamp is elapsedRealtimeNanos at the time of the call,
        // unlike Android, where it comes from the buffer the producer queued.
        super.setTimeStamp(SystemClock.elapsedRealtimeNanos());
    }

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                "android.media.ImageReader$SurfaceImage$SurfacePlane");
        if (image.getFormat() == ImageFormat.JPEG) {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) picture.getRaster().setSample(x, y, 0, luma(x, y));
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpeg", jpeg);
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane(planeClass, 0, 0, ByteBuffer.allocateDirect(jpeg.size()).put(jpeg.toByteArray()).flip()));
            return planes;
        }
        Object planes = Array.newInstance(planeClass, 3);
        for (int p = 0; p < 3; p++) {
            int w = p == 0 ? width : width / 2;
            int h = p == 0 ? height : height / 2;
            ByteBuffer buffer = ByteBuffer.allocateDirect(w * h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) buffer.put((byte) (p == 0 ? luma(x, y) : 128));
            }
            Array.set(planes, p, plane(planeClass, w, 1, buffer.flip()));
        }
        return planes;
    }

    private Object plane(Class<?> planeClass, int rowStride, int pixelStride, ByteBuffer buffer) {
        return ReflectionHelpers.callConstructor(planeClass,
                ClassParameter.from(image.getClass(), image),
                ClassParameter.from(int.class, rowStride),
                ClassParameter.from(int.class, pixelStride),
                ClassParameter.from(ByteBuffer.class, buffer));
    }
}
