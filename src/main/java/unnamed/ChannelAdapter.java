/*
 * Serves two roles. For kind 5 it is a page holder that builds the about view from MainActivity.
 * It is also a ViewModel-style factory that keeps instances in the owner's ResourceRegistry, keyed
 * by class name, and creates missing ones by reflection.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.View;

import com.dalbelix.app.MainActivity;

public final class ChannelAdapter implements PageLifecycle {
    /**
     * Joined with a class's canonical name, so class a.B is stored under DEFAULT_KEY + ":a.B".
     */
    public static final String DEFAULT_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey";

    public final Object owner;
    public final Context context;
    public final Object typedArray;
    public View view;

    public ChannelAdapter(HostActivity owner, byte kind) {
        this.owner = owner;
        this.context = owner;
        this.typedArray = null;
        if (kind == 5) {
            this.view = OptionsPage.buildAbout((MainActivity) owner);
        }
    }

    public final View getView() {
        return view;
    }

    public ChannelAdapter(Object status, Object phase, Object endpoint, Object exclusions) {
        this.owner = null;
        this.context = null;
        this.typedArray = null;
    }

    public final Object get(Class modelClass) {
        String name = modelClass.getCanonicalName();
        // Local and anonymous classes have no canonical name, so no stable key can be built for
        // them.
        if (name == null) {
            WindowInsetsApplier.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
        }
        return get(DEFAULT_KEY + ":" + name, modelClass);
    }

    public final Object get(String key, Class modelClass) {
        ResourceRegistry store = ((ProviderHolder) owner).getProvider();
        Object existing = store.resources.get(key);
        // A stored instance is reused only if it is of the requested class. Otherwise a new one
        // replaces it.
        if (modelClass.isInstance(existing)) return existing;
        ResourceHolder model;
        try {
            try {
                // Tries a constructor taking the Application first, then the no-argument one.
                // Other reflection failures are wrapped in RuntimeException.
                model = (ResourceHolder) modelClass.getConstructor(Application.class).newInstance(((Context) owner).getApplicationContext());
            } catch (NoSuchMethodException e) {
                model = (ResourceHolder) modelClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        ResourceHolder previous = (ResourceHolder) store.resources.put(key, model);
        // The replaced entry gets onCleared before it is dropped.
        if (previous != null) previous.onCleared();
        return model;
    }

    public final ColorStateList getColorStateList(int index) {
        return CompatUtils.getColorStateListCompat(context, (TypedArray) typedArray, index);
    }
}
