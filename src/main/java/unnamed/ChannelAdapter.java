package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.View;

import com.dalbelix.app.MainActivity;

public final class ChannelAdapter implements PageLifecycle {
    public static final String DEFAULT_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey";

    public final byte kind;
    public final Object owner;
    public final Context context;
    public final Object typedArray;
    public final Object status;
    public final Object phase;
    public final Object endpoint;
    public final Object exclusions;
    public View view;

    public ChannelAdapter(HostActivity owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = owner;
        this.typedArray = null;
        this.status = null;
        this.phase = null;
        this.endpoint = null;
        this.exclusions = null;
        if (kind == 5) {
            this.view = OptionsPage.buildAbout((MainActivity) owner);
        }
    }

    public final View getView() {
        return view;
    }

    public ChannelAdapter(Context context, TypedArray typedArray) {
        this.kind = 0;
        this.owner = null;
        this.context = context;
        this.typedArray = typedArray;
        this.status = null;
        this.phase = null;
        this.endpoint = null;
        this.exclusions = null;
    }

    public ChannelAdapter(Object status, Object phase, Object endpoint, Object exclusions) {
        this.kind = 1;
        this.owner = null;
        this.context = null;
        this.typedArray = null;
        this.status = status;
        this.phase = phase;
        this.endpoint = endpoint;
        this.exclusions = exclusions;
    }

    public final Object get(Class modelClass) {
        String name = modelClass.getCanonicalName();
        if (name == null) {
            WindowInsetsApplier.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
        }
        return get(DEFAULT_KEY + ":" + name, modelClass);
    }

    public final Object get(String key, Class modelClass) {
        ResourceRegistry store = ((ProviderHolder) owner).getProvider();
        Object existing = store.resources.get(key);
        if (modelClass.isInstance(existing)) return existing;
        ResourceHolder model;
        try {
            try {
                model = (ResourceHolder) modelClass.getConstructor(Application.class).newInstance(((Context) owner).getApplicationContext());
            } catch (NoSuchMethodException e) {
                model = (ResourceHolder) modelClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        ResourceHolder previous = (ResourceHolder) store.resources.put(key, model);
        if (previous != null) previous.onCleared();
        return model;
    }

    public final ColorStateList getColorStateList(int index) {
        TypedArray array = (TypedArray) typedArray;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = ColorResolver.getColorStateList(context, resourceId);
                if (value != null) return value;
            }
        }
        return array.getColorStateList(index);
    }
}
