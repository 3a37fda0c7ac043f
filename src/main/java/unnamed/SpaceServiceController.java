package unnamed;

import android.content.Intent;
import android.os.BaseBundle;

import com.dalbelix.app.runtime.DalbelixService;

import java.util.LinkedHashMap;

public final class SpaceServiceController {
    public boolean autoStartEnabled;
    public Object registration;
    public final Object onReady;
    public final Object host;

    public SpaceServiceController(HostActivity hostActivity, Runnable runnable) {
        this.host = hostActivity;
        this.onReady = runnable;
        AppComponent appComponent = hostActivity.appComponent;
        BaseBundle savedState = ((ActivityStateHolder) appComponent.stateHolder).getSavedState(StringDecoder.decode(new byte[]{}, ""));
        if (savedState != null) {
            this.autoStartEnabled = savedState.getBoolean(StringDecoder.decode(new byte[]{}, ""));
        }
        ((ActivityStateHolder) appComponent.stateHolder).registerListener(StringDecoder.decode(new byte[]{}, ""), new ChangeListener(this, (byte) 4));
        ByteTagHolder byteTagHolder = new ByteTagHolder((byte) 4);
        this.registration = hostActivity.registerCallback(new ZipExportTask(this, runnable, (byte) 5), byteTagHolder);
    }

    public void startServiceIfNeeded() {
        HostActivity hostActivity = (HostActivity) this.host;
        if (GuestRuntimeManager.getInstance(hostActivity).isGuestRunning()) {
            DalbelixService.startServiceSafely(hostActivity, new Intent(hostActivity, DalbelixService.class).setAction(StringDecoder.decode(new byte[]{}, "")));
        }
    }

    public SpaceServiceController(String str) {
        this.registration = "";
        this.onReady = new LinkedHashMap();
        this.host = str;
    }
}
