package unnamed;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * VmManager.getVmDir checks the id against a hidden pattern, so only the id "" passes. Tests that
 * need the numbered ids that VmManager gives out enter below that check: the folder is made as the
 * method makes it for an accepted id. Use with @Config(shadows = ShadowVmManager.class) and
 * {@link #install(Context)} in place of VmManagers.install.
 */
@Implements(VmManager.class)
public class ShadowVmManager {
    @RealObject
    VmManager real;

    public static VmManager install(Context context) throws Exception {
        VmManager manager = VmManagers.install(context);
        ShadowVmManager shadow = new ShadowVmManager();
        shadow.real = manager;
        Field data = VmManager.class.getDeclaredField("__robo_data__");
        data.setAccessible(true);
        data.set(manager, shadow);
        return manager;
    }

    @Implementation
    protected File getVmDir(String uniqueId) {
        return new File((File) real.vmDir, uniqueId);
    }
}
