package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public class MenuWrapper {
    public final MenuItem wrapped;
    public Method setExclusiveCheckableMethod;

    public MenuWrapper(MenuItem wrapped) {
        this.wrapped = wrapped;
    }

    public final MenuItem wrapMenuItem(MenuItem item) {
        return item;
    }
}
