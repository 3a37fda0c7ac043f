package unnamed;

import com.dalbelix.app.MainActivity;

public final class ActivityHolder {
    public final MainActivity hostActivity;
    public final ForegroundRefresher selectedVmName;

    public ActivityHolder(MainActivity hostActivity, ForegroundRefresher selectedVmName) {
        this.hostActivity = hostActivity;
        this.selectedVmName = selectedVmName;
    }
}
