package unnamed;

import android.view.MenuInflater;
import android.view.View;

public abstract class ToolbarHost {
    public boolean titleVisible;
    public Object tag;

    public abstract View getCustomView();

    public abstract CharSequence getSubtitleText();

    public abstract CharSequence getTitle();

    public abstract MenuBuilder getMenu();

    public abstract MenuInflater getMenuInflater();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setTitle(CharSequence charSequence);

    public abstract boolean isShowing();

    public abstract void setIcon(int i);

    public abstract void setDisplayHomeAsUp(boolean z);

    public abstract void dismiss();

    public abstract void invalidateMenu();

    public abstract void setLogo(int i);
}
