package unnamed;

import android.util.Log;

import com.dalbelix.app.hardware.HardwareManager;

/**
 * Logging helpers keyed by a native handle. isEnabled accepts only a non-zero handle equal to
 * HardwareManager.sessionHandle, so 0 never counts. log and logEvent append the handle in hex to
 * the message.
 */
public final class AudioErrorLogger {
    public static boolean isEnabled(long handle) {
        return handle != 0 && handle == HardwareManager.sessionHandle;
    }

    public static void log(long handle, String message, Throwable error) {
        Log.w(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(message).append(Long.toHexString(handle)).toString(), error);
    }

    public static void logEvent(long handle, String key, String value) {
        Log.i(StringDecoder.decode(new byte[]{}, ""), new StringBuilder(key).append(value).append(Long.toHexString(handle)).toString());
    }
}
