/*
 * Function whose behavior depends on kind. It can copy int arrays, turn addresses into text, or
 * give codecs 0 or 1 by hardware or vendor status. It can also create LockState objects, or map
 * copy items to a non-directory flag or a lowercase name.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.net.InetAddress;
import java.util.Locale;
import java.util.function.Function;

public final class CodecSortKey implements Function {
    public final byte kind;

    public CodecSortKey(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 1:
                return ((int[]) value).clone();
            case 2:
                return ((InetAddress) value).getHostAddress();
            case 3:
                // Below Android 10 every codec gets 0. From Android 10, software codecs get 1 and
                // hardware ones 0.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !((MediaCodecInfo) value).isHardwareAccelerated() ? 1 : 0;
            case 4:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !((MediaCodecInfo) value).isVendor() ? 1 : 0;
            case 7:
            case 8:
                return new LockState();
            case 9:
                // Directories map to false and files to true, so an ascending order lists
                // directories first.
                return !((CopyItem) value).isDirectory;
            default:
                // Lowercasing with Locale.ROOT keeps name keys independent of the device language.
                return ((CopyItem) value).name.toLowerCase(Locale.ROOT);
        }
    }
}
