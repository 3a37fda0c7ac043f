/*
 * Captures device build fields, total memory and a display type, and writes them as one text
 * summary into a runtime directory. The display type is computed once by DisplayTypeSupplier from
 * the application context and cached in a volatile static, so later calls through init,
 * getDeviceType and forContext reuse it. forContext reads total memory through ActivityManager.
 * writeTo stores the summary through AssetCacheInstaller.writeFileAtomically.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class BuildInfo {
    public static final DisplayType TV = DisplayType.TV;
    /**
     * Shared cached type, null until the first getDeviceType call stores one.
     */
    public static volatile DisplayType deviceType;
    public final String manufacturer;
    public final String brand;
    public final String model;
    public final String product;
    public final String device;
    public final String release;
    public final int sdk;
    public final long totalMemory;
    public final DisplayType type;

    public BuildInfo(DisplayType type, long totalMemory) {
        this.manufacturer = Build.MANUFACTURER;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.product = Build.PRODUCT;
        this.device = Build.DEVICE;
        this.release = Build.VERSION.RELEASE;
        this.sdk = Build.VERSION.SDK_INT;
        this.totalMemory = totalMemory;
        this.type = type;
    }

    public static void init(Context context) throws IOException {
        getDeviceType(context);
    }

    public static DisplayType getDeviceType(Context context) throws IOException {
        DisplayType type = deviceType;
        // Because the field is volatile, a type stored by one thread is seen by later callers on
        // other threads, which then skip the supplier.
        if (type == null) {
            type = (DisplayType) new DisplayTypeSupplier(context.getApplicationContext()).get();
            deviceType = type;
        }
        return type;
    }

    public static BuildInfo forContext(Context context) throws IOException {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager manager = context.getSystemService(ActivityManager.class);
        // If the ActivityManager service is missing, memory info keeps its default values and
        // totalMemory is recorded as 0.
        if (manager != null) manager.getMemoryInfo(memory);
        return new BuildInfo(getDeviceType(context), memory.totalMem);
    }

    public final String summary() {
        // Fields are appended in a fixed order, each after a piece from StringDecoder.decode, and
        // the type is written as its ordinal number rather than its name.
        return new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(manufacturer)
                .append(StringDecoder.decode(new byte[]{}, "")).append(brand)
                .append(StringDecoder.decode(new byte[]{}, "")).append(model)
                .append(StringDecoder.decode(new byte[]{}, "")).append(product)
                .append(StringDecoder.decode(new byte[]{}, "")).append(device)
                .append(StringDecoder.decode(new byte[]{}, "")).append(release)
                .append(StringDecoder.decode(new byte[]{}, "")).append(sdk)
                .append(StringDecoder.decode(new byte[]{}, "")).append(totalMemory)
                .append(StringDecoder.decode(new byte[]{}, "")).append(type.ordinal())
                .append(StringDecoder.decode(new byte[]{}, "")).toString();
    }

    public final void writeTo(File runtimeDir) throws ErrnoException, IOException {
        // The file name also comes from StringDecoder.decode, and the summary is written as UTF-8
        // bytes.
        AssetCacheInstaller.writeFileAtomically(runtimeDir, StringDecoder.decode(new byte[]{}, ""),
                summary().getBytes(StandardCharsets.UTF_8));
    }
}
