/*
 * Implements an action mode whose title, subtitle and custom view live on the host's context bar.
 * Its menu is flagged as action-mode and reports back to this object. Menu selections go to the
 * callback's onItemClicked, and invalidate rebuilds the menu through the callback's onDismiss.
 * finish calls the callback's onFinished immediately, or hands the callback to the host if the
 * host is starting or finishing. After finish, the callback is null and the host no longer points
 * here, which turns invalidate and onMenuChanged into no-ops.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ToolbarActionMode extends ToolbarHost implements MenuCallback {
	public final BootController actionBarHost;
    public final Context context;
	public final MenuBuilder menu;
    public ActionModeCallback callback;
	
	/**
	 * Held weakly so the mode does not keep its custom view alive. getCustomView returns null once
	 * the view is collected or if none was set.
	 */
	public WeakReference customViewRef;

    public ToolbarActionMode(BootController actionBarHost, Context context, ActionModeCallback callback) {
        this.actionBarHost = actionBarHost;
		this.context = context;
		this.callback = callback;
		var newMenu = new MenuBuilder(context);
        newMenu.isActionMode = true;
		this.menu = newMenu;
        this.menu.callback = this;
	}
	
	@Override
	public final CharSequence getTitle() {
		var toolbar = this.actionBarHost.contextView;
		return toolbar.getTitle();
	}
	
	@Override
	public final boolean onItemSelected(MenuBuilder menu, MenuItem item) {
		var callback = this.callback;
        if (callback != null) return callback.onItemClicked(this, item);
        return false;
	}
	
	@Override
	public final void setTitleOptionalHint(boolean titleOptional) {
		this.titleOptionalHint = titleOptional;
		var toolbar = this.actionBarHost.contextView;
		toolbar.setTitleOptional(titleOptional);
	}
	
	@Override
	public final MenuBuilder getMenu() {
		return this.menu;
	}
	
	@Override
	public final void finish() {
		var host = this.actionBarHost;
		if (host.currentMode != this) return;
		var finishing = host.isFinishing;
		var starting = host.isStarting;
		// While the host is starting or finishing, the mode and its callback are parked on the
		// host instead of being notified now.
		if (finishing || starting) {
			host.finishingMode = this;
			host.finishingCallback = this.callback;
		} else this.callback.onFinished(this);
		
		this.callback = null;
		host.setUiVisible(false);
		ActionBarContextView toolbar = host.contextView;
		if (toolbar.close == null) toolbar.killMode();
		host.overlayLayout.setHideOnContentScrollEnabled(host.hideOnContentScroll);
		host.currentMode = null;
	}
	
	@Override
	public final void setSubtitle(CharSequence subtitle) {
		var toolbar = this.actionBarHost.contextView;
		toolbar.setSubtitle(subtitle);
	}
	
	@Override
	public final View getCustomView() {
		var ref = this.customViewRef;
        if (ref != null) return (View)ref.get();
        return null;	
	}
	
	@Override
	public final void setTitle(int resId) {
		// Resolves the string through the host's context, not through this mode's own context.
		var str = this.actionBarHost.context.getResources().getString(resId);
		this.setTitle(str);
	}
	
	@Override
	public final void setSubtitle(int resId) {
		var str = this.actionBarHost.context.getResources().getString(resId);
        this.setSubtitle(str);
	}
	
	@Override
	public final MenuInflater getMenuInflater() {
		return new ModeMenuInflater(this.context);
	}
	
	@Override
	public final void onMenuChanged(MenuBuilder menu) {
		if (this.callback == null) return;
        // Refreshes the menu through invalidate, then opens the overflow menu when the context bar
        // has a presenter.
        this.invalidate();
		var menuPresenter = this.actionBarHost.contextView.actionMenuPresenter;
        if (menuPresenter != null) menuPresenter.showOverflowMenu();
	}
	
	@Override
	public final CharSequence getSubtitle() {
		var toolbar = this.actionBarHost.contextView;
		return toolbar.getSubtitle();
	}
	
	@Override
	public final boolean isTitleOptional() {
		return this.actionBarHost.contextView.titleOptional;
	}
	
	@Override
	public final void setCustomView(View view) {
		var toolbar = this.actionBarHost.contextView;
		toolbar.setCustomView(view);
		this.customViewRef = new WeakReference(view);
	}
	
	@Override
	public final void invalidate() {
		var host = this.actionBarHost;
		if (host.currentMode != this) return;
		var currentMenu = this.menu;
		// Updates are paused during onDismiss so its menu changes are applied together. They are
		// resumed in the finally block even if the callback throws.
		currentMenu.pauseUpdates();
		try {
			this.callback.onDismiss(this, currentMenu);
		} finally {
			currentMenu.resumeUpdates();
		}
	}
	
	@Override
	public final void setTitle(CharSequence title) {
		var toolbar = this.actionBarHost.contextView;
		toolbar.setTitle(title);
	}
}
