/*
 * Checks a permission for this app's own process id and user id.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public final class PermissionHelper {
    public static int checkSelfPermission(Context context, String permission) {
        // The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
