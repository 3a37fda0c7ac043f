/*
 * Guards a one-time launch through a registered result handler for the host activity, keeping the
 * flag in the app component's state registry so it survives restoration. It also starts
 * DalbelixService while a guest runtime is running. request launches once. If launching throws, it
 * clears the flag and runs the onReady runnable immediately.
 */
package unnamed;

import android.content.Intent;
import android.os.BaseBundle;

import com.dalbelix.app.runtime.DalbelixService;

import java.util.LinkedHashMap;

public final class SpaceServiceController {
    /**
     * Set before launching so that repeated request calls launch at most once. It is restored from
     * saved state in the constructor.
     */
    public boolean autoStartEnabled;
    public Object registration;
    public final Object onReady;
    public final Object host;

    public SpaceServiceController(HostActivity hostActivity, Runnable runnable) {
        this.host = hostActivity;
        this.onReady = runnable;
        AppComponent appComponent = hostActivity.appComponent;
        BaseBundle savedState = appComponent.registry.consumeRestoredState(StringDecoder.decode(new byte[]{}, ""));
        // With no restored state, the flag keeps its default of false.
        if (savedState != null) {
            this.autoStartEnabled = savedState.getBoolean(StringDecoder.decode(new byte[]{}, ""));
        }
        appComponent.registry.registerProvider(StringDecoder.decode(new byte[]{}, ""), new ChangeListener(this, (byte) 4));
        ByteTagHolder byteTagHolder = new ByteTagHolder((byte) 4);
        this.registration = hostActivity.registerForResult(new ZipExportTask(this, runnable, (byte) 5), byteTagHolder);
    }

    public void startServiceIfNeeded() {
        HostActivity hostActivity = (HostActivity) this.host;
        // The service is started only while a guest runtime is running; otherwise the call does
        // nothing.
        if (GuestRuntimeManager.getInstance(hostActivity).isGuestRunning()) {
            DalbelixService.startServiceSafely(hostActivity, new Intent(hostActivity, DalbelixService.class).setAction(StringDecoder.decode(new byte[]{}, "")));
        }
    }

    public void request() {
        if (this.autoStartEnabled) {
            return;
        }
        this.autoStartEnabled = true;
        try {
            ((PermissionHost) this.registration).launch(StringDecoder.decode(new byte[]{}, ""));
        } catch (RuntimeException e) {
            // Clearing the flag lets a later request try again, and onReady runs in place of the
            // launch result.
            this.autoStartEnabled = false;
            ((Runnable) this.onReady).run();
        }
    }

    /**
     * This form registers nothing: host holds the given string, registration an empty string and
     * onReady a map.
     */
    public SpaceServiceController(String str) {
        this.registration = "";
        this.onReady = new LinkedHashMap();
        this.host = str;
    }
}
