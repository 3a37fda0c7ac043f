/*
 * Looks up framework internals by reflection once, at class load: the ActivityThread class, two
 * private Activity fields and three ActivityThread methods, plus a main-thread Handler. Every
 * lookup that fails yields null instead of throwing, so callers must null-check each member before
 * use.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectHolder {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must stay declared before the method fields: static initializers run in textual order, and
     * findMethod returns null while this is still unset.
     */
    public static final Class activityThreadClass = findClass();
    public static final Field mainThreadField = findField("mMainThread");
    public static final Field tokenField = findField("mToken");
    public static final Method performStopActivity3ParamsMethod = findMethod("performStopActivity", IBinder.class, Boolean.TYPE, String.class);
    public static final Method performStopActivity2ParamsMethod = findMethod("performStopActivity", IBinder.class, Boolean.TYPE);
    public static final Method relaunchMethod = findMethod("requestRelaunchActivity", IBinder.class, java.util.List.class, java.util.List.class,
            Integer.TYPE, Boolean.TYPE, android.content.res.Configuration.class, android.content.res.Configuration.class, Boolean.TYPE, Boolean.TYPE);

    public static Class findClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable e) {
            return null;
        }
    }

    public static Field findField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            // setAccessible allows reading the private field; if it fails, the catch below returns
            // null as well.
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Searches only methods declared on ActivityThread itself, not inherited ones, and returns
     * null when the class was not found or no method matches the given signature.
     */
    public static Method findMethod(String name, Class... parameterTypes) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
