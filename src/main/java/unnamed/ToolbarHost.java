/*
 * Abstract toolbar host: subclasses supply the title, subtitle, custom view and menu access, plus
 * invalidate and finish.
 */
package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ToolbarHost {
    /**
     * Stored only. isTitleOptional and setTitleOptionalHint are abstract and do not use this field
     * here.
     */
    public boolean titleOptionalHint;
    public Object tag;

    public abstract View getCustomView();

    public abstract CharSequence getSubtitle();

    public abstract CharSequence getTitle();

    public abstract MenuBuilder getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitle(CharSequence title);

    public abstract boolean isTitleOptional();

    public abstract void setTitle(int resId);

    public abstract void setTitleOptionalHint(boolean titleOptional);

    public abstract void invalidate();

    public abstract void finish();

    public abstract void setSubtitle(int resId);
}
