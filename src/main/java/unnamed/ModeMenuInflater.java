/*
 * MenuInflater that keeps its context and a one-element argument array matching
 * ACTION_VIEW_CONSTRUCTOR_SIGNATURE.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MenuInflater;

public final class ModeMenuInflater extends MenuInflater {
    public static final Class[] ACTION_VIEW_CONSTRUCTOR_SIGNATURE = new Class[]{Context.class};
    public final Context context;
    public final Object[] actionViewConstructorArguments;
    public Object realOwner;

    public ModeMenuInflater(Context context) {
        super(context);
        this.context = context;
        this.actionViewConstructorArguments = new Object[]{context};
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a non-wrapper, and returns
     * that object. Example: a wrapper around an Activity yields the Activity, and a non-wrapper
     * argument is returned unchanged.
     */
    public static Object findRealOwner(Object owner) {
        if (owner instanceof Activity) {
            return owner;
        }
        return owner instanceof ContextWrapper ? findRealOwner(((ContextWrapper) owner).getBaseContext()) : owner;
    }
}
