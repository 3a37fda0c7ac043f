/*
 * Flag computed once at class load, true on API level P and later.
 */
package unnamed;

import android.os.Build;

public abstract class VersionChecks {

    public static final boolean SDK_AT_LEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
}
