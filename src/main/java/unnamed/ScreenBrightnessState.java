/*
 * Holds display settings for one activity: a weak reference to it, a tag, the window brightness
 * captured at construction, and flags for keep-screen-on, auto brightness, override and
 * fullscreen.
 */
package unnamed;

import com.dalbelix.app.DisplayActivity;

import java.lang.ref.WeakReference;

public final class ScreenBrightnessState {
    public final WeakReference activityRef;
    public final String tag;
    public final float originalBrightness;
    public boolean keepScreenOn;
    public boolean autoBrightness;
    public boolean brightnessOverridden;
    public boolean fullscreen;

    public ScreenBrightnessState(DisplayActivity activity, String tag) {
        activityRef = new WeakReference(activity);
        this.tag = tag;
        originalBrightness = activity.getWindow().getAttributes().screenBrightness;
    }
}
