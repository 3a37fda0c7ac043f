/*
 * Returns a package's signatures by querying PackageManager with GET_SIGNATURES; an unknown
 * package name raises NameNotFoundException.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class ByteCounter implements InsetsHelper {
    public ByteCounter(byte kind) {
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
