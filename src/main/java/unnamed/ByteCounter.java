package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class ByteCounter implements InsetsHelper {
    public final byte kind;

    public ByteCounter(byte kind) {
        this.kind = kind;
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
