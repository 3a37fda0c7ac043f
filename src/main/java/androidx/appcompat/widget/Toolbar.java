/*
 * A horizontal toolbar built in code: an optional navigation button, a weighted title/subtitle
 * column and a menu strip. The title and navigation icon are read from styled attributes. getMenu
 * creates the menu lazily, pointing the menu builder's callback at MenuView and registering
 * MenuView's presenter. inflateMenu fills the menu in one batch and then asks the presenter to
 * refresh. Item selections travel from the builder to MenuView, which offers them to the toolbar's
 * click listener first and to the toolbar's menu callback second.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbelix.app.R;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ExpandedActionView;
import unnamed.MenuBuilder;
import unnamed.MenuCallback;
import unnamed.ToolbarMenuCallback;
import unnamed.ToolbarMenuState;

public class Toolbar extends LinearLayout {
    public final MenuView menuView;
    public final MenuHost menuHostHelper = new MenuHost();
    public ToolbarMenuState expandedMenuPresenter;
    public final ImageButton navButton;
    public final LinearLayout titleContainer;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ToolbarMenuCallback menuCallback = new ToolbarMenuCallback(this);
    public MenuBuilder menu;
    public android.widget.Toolbar.OnMenuItemClickListener onMenuItemClickListener;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Minimum height of 56dp in pixels, so the bar keeps its height even with no title or
        // menu.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics()));
        // Base padding of 4dp. The title column gets three times this at its start and one unit at
        // its end; at density 2.0 that is 24px and 8px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        navButton = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        // Hidden until either a navigation icon or a click listener is set.
        navButton.setVisibility(GONE);
        addView(navButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(VERTICAL);
        titleContainer.setPaddingRelative(padding * 3, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine(true);
        subtitleView = new TextView(context);
        subtitleView.setSingleLine(true);
        subtitleView.setVisibility(GONE);
        titleContainer.addView(titleView);
        titleContainer.addView(subtitleView);
        addView(titleContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        menuView = new MenuView(context, this);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Attributes are read into locals and the TypedArray is recycled before the setters run,
        // so the array is not held while the views update.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Toolbar);
        CharSequence title = a.getText(R.styleable.Toolbar_android_title);
        Drawable navigationIcon = a.getDrawable(R.styleable.Toolbar_navigationIcon);
        a.recycle();
        // A missing title attribute gives null here, which setTitle turns into a hidden title
        // view.
        setTitle(title);
        setNavigationIcon(navigationIcon);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null and empty titles both hide the view, so the subtitle moves up into the freed space.
        titleView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setNavigationIcon(Drawable icon) {
        navButton.setImageDrawable(icon);
        // The button stays visible without an icon if a click listener is present. Clearing the
        // icon alone therefore does not hide it.
        navButton.setVisibility(icon != null || navButton.hasOnClickListeners() ? VISIBLE : GONE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navButton.setOnClickListener(listener);
        // Mirrors setNavigationIcon: the button shows if either a listener or a drawable remains.
        navButton.setVisibility(listener != null || navButton.getDrawable() != null ? VISIBLE : GONE);
    }

    public Menu getMenu() {
        // Built once on first use. Later calls return the same builder, which the state object
        // also references.
        if (menu == null) {
            menu = new MenuBuilder(getContext());
            menu.callback = menuView;
            menu.addMenuPresenter(menuView.presenter, getContext());
            expandedMenuPresenter = new ToolbarMenuState();
            expandedMenuPresenter.menu = menu;
        }
        return menu;
    }

    public void inflateMenu(int resId) {
        Menu target = getMenu();
        MenuBuilder builder = (MenuBuilder) target;
        // Inflation runs between pauseUpdates and resumeUpdates on the builder; the presenter is
        // then told to update its menu view.
        builder.pauseUpdates();
        new MenuInflater(getContext()).inflate(resId, target);
        builder.resumeUpdates();
        menuView.presenter.updateMenuView(true);
    }

    public void setOnMenuItemClickListener(android.widget.Toolbar.OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * Receives menu builder callbacks for the toolbar and owns the presenter that getMenu
     * registers with the builder.
     */
    public static final class MenuView extends LinearLayout implements MenuCallback {
        public final Toolbar toolbar;
        public final ExpandedActionView presenter;

        public MenuView(Context context, Toolbar toolbar) {
            super(context);
            this.toolbar = toolbar;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            presenter = new ExpandedActionView(context);
            // The presenter uses this strip as its fallback anchor.
            presenter.fallbackAnchor = this;
        }

        @Override
        public final boolean onItemSelected(MenuBuilder menu, MenuItem item) {
            // A listener that returns true consumes the selection; otherwise, or with no listener,
            // the toolbar's menu callback decides.
            if (toolbar.onMenuItemClickListener != null && toolbar.onMenuItemClickListener.onMenuItemClick(item)) {
                return true;
            }
            return toolbar.menuCallback.onItemSelected(menu, item);
        }

        @Override
        public final void onMenuChanged(MenuBuilder menu) {
            toolbar.menuCallback.onMenuChanged(menu);
        }
    }

    /**
     * Holds menu providers in a copy-on-write list, so iteration sees a snapshot even if providers
     * are added or removed meanwhile.
     */
    public static final class MenuHost {
        public final CopyOnWriteArrayList menuProviders = new CopyOnWriteArrayList();
    }
}
