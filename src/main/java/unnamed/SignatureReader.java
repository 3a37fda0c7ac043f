/*
 * Reads a package's signing signatures through PackageManager. It throws NameNotFoundException
 * when the package is not installed.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureReader extends ByteCounter {
    @Override
    public final Signature[] getSignatures(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }

    public SignatureReader(byte kind) {
        super(kind);
    }
}
