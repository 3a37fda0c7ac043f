package unnamed;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * The update check stops at two hidden keys: expectedPackageName reads "" (so no package is the
 * main one) and the KeyHolder's address reads "". Tests enter below them: the key is set to the
 * app's package and the refresher is made with a KeyHolder that points at the stand-in server.
 */
public final class UpdateChecks {

    public static void mainPackage(String name) throws Exception {
        if (name.equals(ForegroundRefresher.expectedPackageName)) return;
        Field field = ForegroundRefresher.class.getDeclaredField("expectedPackageName");
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Class<?> type = unsafe.getClass();
        Object base = type.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
        long offset = (Long) type.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
        type.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, name);
    }

    public static ForegroundRefresher install(Context context, String url) {
        Application app = (Application) context.getApplicationContext();
        ForegroundRefresher.instance = new ForegroundRefresher(app,
                app.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE),
                new ActionHandler(new KeyHolder(url), (byte) 10));
        return ForegroundRefresher.instance;
    }

    public static UpdateServer serve(Context context, String record) throws Exception {
        UpdateServer server = new UpdateServer();
        server.record = record;
        mainPackage(context.getPackageName());
        install(context, server.url());
        return server;
    }

    public static void stop(UpdateServer server) throws Exception {
        reset();
        server.close();
    }

    public static void finish(ForegroundRefresher refresher) throws Exception {
        refresher.executor.submit(() -> { }).get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    public static void reset() throws Exception {
        if (ForegroundRefresher.instance != null) ForegroundRefresher.instance.executor.shutdownNow();
        ForegroundRefresher.instance = null;
        mainPackage(StringDecoder.decode(new byte[]{}, ""));
    }
}
