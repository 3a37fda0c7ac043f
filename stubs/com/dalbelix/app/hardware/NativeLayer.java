// Stand-in for the guest's native layer behind the hardware bridges: shadows of their native methods that record each call and answer as the native side does.
package com.dalbelix.app.hardware;

import com.dalbelix.app.hardware.audio.HostAudioManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.hardware.clipboard.HostClipboardManager;
import com.dalbelix.app.hardware.codec.HostVideoEncoder;
import com.dalbelix.app.hardware.location.HostLocationManager;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class NativeLayer {
    public static final List<Object[]> calls = new ArrayList<>();

    public static void record(Object... call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) found.add(call);
            }
        }
        return found;
    }

    public static Object[] last(String name) {
        List<Object[]> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
    }

    public static byte[] copy(ByteBuffer buffer, int offset, int length) {
        byte[] bytes = new byte[length];
        ByteBuffer view = buffer.duplicate();
        view.position(offset);
        view.get(bytes);
        return bytes;
    }

    @Implements(value = HostAudioManager.class, isInAndroidSdk = false)
    public static final class Audio {
        @Implementation
        protected static void nativeCaptureAllowed(long handle, boolean allowed) {
            record("nativeCaptureAllowed", handle, allowed);
        }

        @Implementation
        protected static void nativeFocus(long handle, long timestamp, int state) {
            record("nativeFocus", handle, timestamp, state);
        }
    }

    @Implements(value = HostCameraManager.class, isInAndroidSdk = false)
    public static final class Camera {
        @Implementation
        protected static void nativeAllowed(long handle, boolean allowed) {
            record("nativeAllowed", handle, allowed);
        }

        @Implementation
        protected static boolean nativeAwaitClosed(long handle, int timeoutMs) {
            record("nativeAwaitClosed", handle, timeoutMs);
            Object[] allowed = null;
            for (Object[] call : calls("nativeAllowed")) {
                if (call[1].equals(handle)) allowed = call;
            }
            return allowed != null && !(Boolean) allowed[2];
        }

        @Implementation
        protected static void nativeFailure(long handle, int reason) {
            record("nativeFailure", handle, reason);
        }

        @Implementation
        protected static void nativeYuv(long handle, long ts, int width, int height, ByteBuffer y, ByteBuffer u,
                ByteBuffer v, int[] info, int aeState, int awbState, int afState, int colorSpace) {
            record("nativeYuv", handle, ts, width, height, copy(y, info[2], width), info.clone(), colorSpace);
        }

        @Implementation
        protected static void nativeJpeg(long handle, long id, long ts, int width, int height, ByteBuffer jpeg,
                int position, int length) {
            record("nativeJpeg", handle, id, ts, width, height, copy(jpeg, position, length));
        }
    }

    @Implements(value = HostVideoEncoder.class, isInAndroidSdk = false)
    public static final class Encoder {
        @Implementation
        protected static boolean nativeCopyInput(ByteBuffer i420, int width, int height, ByteBuffer y, ByteBuffer u,
                ByteBuffer v, int[] layout) {
            record("nativeCopyInput", width, height, layout.clone());
            ByteBuffer[] planes = {y, u, v};
            int source = i420.position();
            if (i420.remaining() < width * height * 3 / 2) return false;
            for (int p = 0; p < 3; p++) {
                int w = p == 0 ? width : width / 2;
                int h = p == 0 ? height : height / 2;
                for (int row = 0; row < h; row++) {
                    for (int col = 0; col < w; col++) {
                        int at = layout[p * 4 + 2] + row * layout[p * 4] + col * layout[p * 4 + 1];
                        if (at >= layout[p * 4 + 3]) return false;
                        planes[p].put(at, i420.get(source++));
                    }
                }
            }
            return true;
        }

        @Implementation
        protected static int nativeOutput(long handle, ByteBuffer output, int offset, int size, long ptsNs, int flags) {
            record("nativeOutput", handle, copy(output, offset, size), ptsNs, flags);
            return 0;
        }
    }

    @Implements(className = "com.dalbelix.app.hardware.HostLegacyDns", isInAndroidSdk = false)
    public static final class Dns {
        @Implementation
        protected static void nativeConfigure(long networkHandle, String[] servers, boolean privateDns) {
            record("nativeConfigure", networkHandle, servers.clone(), privateDns);
        }
    }

    @Implements(value = HostClipboardManager.class, isInAndroidSdk = false)
    public static final class Clipboard {
        @Implementation
        protected static void nativeComplete(long handle, long requestId, long generation, long changeCount,
                long listenStartNanos, int operation, int metadata, byte[] text, int result) {
            record("nativeComplete", handle, requestId, generation, changeCount, listenStartNanos, operation,
                    metadata, text.clone(), result);
        }
    }

    @Implements(value = HostLocationManager.class, isInAndroidSdk = false)
    public static final class Location {
        @Implementation
        protected static void nativePublish(long handle, byte[] data) {
            record("nativePublish", handle, data.clone());
        }
    }

    @Implements(value = HostSensorManager.class, isInAndroidSdk = false)
    public static final class Sensors {
        @Implementation
        protected static void nativeCatalog(long session, byte[] payload) {
            record("nativeCatalog", session, payload.clone());
        }

        @Implementation
        protected static void nativeEvent(long session, long handle, long baseTime, long sequence, long timestamp,
                int sensorId, int accuracy, int rotation, float proximity, float[] values) {
            record("nativeEvent", session, handle, baseTime, sequence, timestamp, sensorId, accuracy, rotation,
                    proximity, values == null ? null : values.clone());
        }

        @Implementation
        protected static void nativeState(long session, long handle, long baseTime, long sequence, int activeMask,
                int failedMask, boolean suspended, boolean commit) {
            record("nativeState", session, handle, baseTime, sequence, activeMask, failedMask, suspended, commit);
        }
    }
}
