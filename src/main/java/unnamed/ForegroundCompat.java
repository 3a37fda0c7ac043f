/*
 * Moves a service to the foreground under notification id 1, either with an explicit service type
 * or with the type declared in the manifest.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
    public static void startWithType(Service service, Notification notification, int type) {
        service.startForeground(1, notification, type);
    }

    public static void startLegacy(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
}
