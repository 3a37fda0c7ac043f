package unnamed;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/**
 * Every hidden key reads "", so VmManager's constructor always stops in migrateLegacyVms (the files
 * dir is both the legacy folder and its target). Tests enter just below that cut: the manager is
 * made without its constructor, with the fields that the constructor sets before the cut.
 */
public final class VmManagers {

    public static VmManager install(Context context) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        VmManager manager = (VmManager) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, VmManager.class);
        Context app = context.getApplicationContext();
        File vmDir = new File(app.getFilesDir(), StringDecoder.decode(new byte[]{}, ""));
        set(manager, "vms", new LinkedHashMap<String, DeviceProfile>());
        set(manager, "liveData", new androidx.lifecycle.MutableLiveData());
        set(manager, "context", app);
        set(manager, "vmDir", vmDir);
        set(manager, "prefs", app.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), 0));
        VmManager.instance = manager;
        return manager;
    }

    private static void set(VmManager manager, String name, Object value) throws Exception {
        Field field = VmManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(manager, value);
    }
}
