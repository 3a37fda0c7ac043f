/*
 * Holds the attribute values read for one menu item and copies them onto a MenuItem in
 * applyToItem. That method sets the basic state first, then resolves an onClick handler by
 * reflection on an owner object cached on the inflater. It then marks exclusive checking, attaches
 * an action view built from a class name or a layout, and sends the remaining attributes through
 * either MenuItemImpl or the platform MenuItem setters. The inflater's context, its cached
 * realOwner and its action-view constructor arguments are shared across every item it applies.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.ActionProvider;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class MenuItemAttributes {

    /**
     * Tag used both for failed action-view instantiation and for the ignored-layout warning.
     */
    private static final String LOG_TAG = "SupportMenuInflater";
    public ActionProvider actionProvider;
    public String actionViewClass;
    public int actionViewLayout;
    public int alphabeticModifiers;
    public char alphabeticShortcut;
    /**
     * Used as a level rather than a flag: 0 means not checkable, 1 means checkable, 2 or more
     * means exclusively checkable.
     */
    public int checkable;
    public boolean checked;
    public boolean enabled;
    public int groupId;
    public int icon;
    public ColorStateList iconTintList;
    public PorterDuff.Mode iconTintMode;
    public final ModeMenuInflater inflater;
    public boolean itemAdded;
    public int itemId;
    public final Menu menu;
    public int itemOrder;
    public CharSequence title;
    public int numericModifiers;
    public char numericShortcut;
    public String onClickMethodName;
    public CharSequence contentDescription;
    public int ordering;
    public boolean iconVisible;
    public int showAsAction;
    public CharSequence titleCondensed;
    public CharSequence tooltipText;
    public boolean visible;
    public boolean titleVisible;
    public int order;
    public int groups;

    /**
     * Group and order fields start at zero, and title and icon visibility start true; every other
     * field keeps the Java default (false, 0 or null) until it is assigned.
     */
    public MenuItemAttributes(ModeMenuInflater inflater, Menu menu) {
        this.inflater = inflater;
        iconTintList = null;
        iconTintMode = null;
        this.menu = menu;
        this.groupId = 0;
        this.groups = 0;
        this.order = 0;
        this.ordering = 0;
        titleVisible = true;
        iconVisible = true;
    }

    /**
     * The class is loaded without being initialized and through the context's class loader, and
     * only a public constructor matching parameterTypes is found. Any failure is logged and null
     * is returned instead of throwing.
     */
    public final Object instantiateClass(String className, Class[] parameterTypes, Object[] arguments) {
        try {
            Class type = Class.forName(className, false, inflater.context.getClassLoader());
            Constructor constructor;
            constructor = type.getConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cannot instantiate class: " + className, e);
        }
        return null;
    }

    public final void applyToItem(MenuItem menuitem) {
        Context context = inflater.context;
        // With checkable=2, setCheckable receives true here and the exclusive flag is added
        // further down.
        menuitem.setChecked(checked).setVisible(visible).setEnabled(enabled).setCheckable(checkable >= 1).setTitleCondensed(titleCondensed).setIcon(icon);
        // A negative showAsAction counts as unset and leaves the item's own value in place.
        if (showAsAction >= 0) {
            menuitem.setShowAsAction(showAsAction);
        }
        if (onClickMethodName != null) {
            // The return after the throw helper runs only if that helper returns normally.
            if (context.isRestricted()) {
                WindowInsetsApplier.throwIllegalState("The android:onClick attribute cannot be used within a restricted context");
                return;
            }
            // The owner is looked up once and cached on the inflater, so later items with onClick
            // reuse it.
            Object clickOwner = inflater.realOwner;
            if (clickOwner == null) {
                clickOwner = ModeMenuInflater.findRealOwner(context);
                inflater.realOwner = clickOwner;
            }
            MenuClickListener listener = new MenuClickListener();
            listener.target = clickOwner;
            Class ownerClass = clickOwner.getClass();
            try {
                // The handler must be a public method with the PARAM_TYPES signature; a lookup
                // failure becomes an InflateException carrying the original cause.
                listener.method = ownerClass.getMethod(onClickMethodName, MenuClickListener.PARAM_TYPES);
            } catch (Exception e) {
                InflateException exception = new InflateException("Couldn't resolve menu item onClick handler "
                        + onClickMethodName + " in class " + ownerClass.getName());
                exception.initCause(e);
                throw exception;
            }
            menuitem.setOnMenuItemClickListener(listener);
        }
        if (checkable >= 2) {
            if ((menuitem instanceof MenuItemImpl)) {
                // Clearing and then setting bit 4 leaves the other bits untouched; for example,
                // flags 1 becomes 5.
                MenuItemImpl itemImpl = (MenuItemImpl) menuitem;
                // set the exclusive-checkable flag bit
                itemImpl.flags = itemImpl.flags & ~4 | 4;
            } else if ((menuitem instanceof MenuWrapper)) {
                MenuWrapper wrapper = (MenuWrapper) menuitem;
                MenuItem wrapped = wrapper.wrapped;
                try {
                    // The Method is looked up on first use and cached on the wrapper.
                    // getDeclaredMethod finds only methods declared on the wrapped item's own
                    // class, and any error is logged, not thrown.
                    Method method = wrapper.setExclusiveCheckableMethod;
                    if (method == null) {
                        method = wrapped.getClass().getDeclaredMethod("setExclusiveCheckable", boolean.class);
                        wrapper.setExclusiveCheckableMethod = method;
                    }
                    method.invoke(wrapped, Boolean.TRUE);
                } catch (Exception e) {
                    Log.w("MenuItemWrapper", "Error while calling setExclusiveCheckable", e);
                }
            }
        }
        boolean actionViewSpecified = false;
        if (actionViewClass != null) {
            // If instantiation fails, null is passed to setActionView, and actionViewSpecified
            // still becomes true, so the layout below is skipped.
            View view = (View) instantiateClass(actionViewClass, ModeMenuInflater.ACTION_VIEW_CONSTRUCTOR_SIGNATURE, inflater.actionViewConstructorArguments);
            menuitem.setActionView(view);
            actionViewSpecified = true;
        }
        // When both a class and a layout are given, the class wins and the layout is only logged.
        if (actionViewLayout > 0) {
            if (!actionViewSpecified) {
                menuitem.setActionView(actionViewLayout);
            } else {
                Log.w(LOG_TAG, "Ignoring attribute 'itemActionViewLayout'. Action view already specified.");
            }
        }
        // An action provider is applied only to MenuItemImpl items; other items get a log entry.
        if (actionProvider != null) {
            if ((menuitem instanceof MenuItemImpl)) {
                ((MenuItemImpl) menuitem).setActionProvider(actionProvider);
            } else {
                Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
            }
        }
        // These paired branches call the same setter, either on the concrete MenuItemImpl or on
        // the platform MenuItem interface.
        if ((menuitem instanceof MenuItemImpl)) {
            ((MenuItemImpl) menuitem).setContentDescription(contentDescription);
        } else {
            menuitem.setContentDescription(contentDescription);
        }
        if ((menuitem instanceof MenuItemImpl)) {
            ((MenuItemImpl) menuitem).setTooltipText(tooltipText);
        } else {
            menuitem.setTooltipText(tooltipText);
        }
        if ((menuitem instanceof MenuItemImpl)) {
            ((MenuItemImpl) menuitem).setAlphabeticShortcut(alphabeticShortcut, alphabeticModifiers);
        } else {
            menuitem.setAlphabeticShortcut(alphabeticShortcut, alphabeticModifiers);
        }
        if ((menuitem instanceof MenuItemImpl)) {
            ((MenuItemImpl) menuitem).setNumericShortcut(numericShortcut, numericModifiers);
        } else {
            menuitem.setNumericShortcut(numericShortcut, numericModifiers);
        }
        // Tint mode and tint list are applied only when set, so a null value keeps the item's
        // existing tint.
        if (iconTintMode != null) {
            if ((menuitem instanceof MenuItemImpl)) {
                ((MenuItemImpl) menuitem).setIconTintMode(iconTintMode);
            } else {
                menuitem.setIconTintMode(iconTintMode);
            }
        }
        if (iconTintList != null) {
            if ((menuitem instanceof MenuItemImpl)) {
                ((MenuItemImpl) menuitem).setIconTintList(iconTintList);
            } else {
                menuitem.setIconTintList(iconTintList);
            }
        }
    }
}
