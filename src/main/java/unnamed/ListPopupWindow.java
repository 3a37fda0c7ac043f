/*
 * Shows an adapter-backed drop-down list in a popup window anchored to a view. The constructor
 * reads offsets and the background from style attributes. setAdapter keeps a single data observer
 * attached to the current adapter. show builds the list view on first use, measures its height,
 * and then either updates an already-showing popup or configures and shows a new one. dismiss
 * drops the content view and list, so the next show rebuilds them. Sizes use -1 for fill and -2
 * for wrap. On API 28 and below, clip-to-screen and epicenter bounds go through reflected
 * PopupWindow methods resolved once in the static initializer.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class ListPopupWindow implements MenuPopup {
    /**
     * Reflected hidden PopupWindow methods; null on releases above API 28 or when the lookup
     * failed. show checks for null before invoking them.
     */
    public static final Method setClipToScreenEnabledMethod;
    public static final Method setEpicenterBoundsMethod;
    public ListAdapter adapter;
    public AdapterDataObserver adapterDataObserver;
    public View anchorView;
    public final Context context;
    public DropDownListView dropDownList;
    /**
     * Requested list height: -1 takes all available height, -2 uses the measured content height,
     * and any other value is pixels.
     */
    public final int dropDownHeight;
    /**
     * -1 fills the screen width minus background padding, -2 follows the anchor's current width,
     * and other values are pixels. A width set through setWidth already includes background
     * padding.
     */
    public int dropDownWidth;
    public final short windowLayoutType;
    public int dropDownGravity;
    public Rect epicenterBounds;
    public final PopupRunnable hideRunnable;
    public int horizontalOffset;
    public int verticalOffset;
    /**
     * Set once an offset comes from style or setVerticalOffset. Until then, show overwrites
     * verticalOffset with the negated top padding of the background.
     */
    public boolean verticalOffsetSet;
    public final int maxDropDownHeight;
    public boolean modal;
    public AdapterView.OnItemClickListener onItemClickListener;
    public AdapterView.OnItemSelectedListener onItemSelectedListener;
    public boolean overlapAnchor;
    public boolean overlapAnchorSet;
    public final PopupWindowHelper popup;
    public final PopupRunnable dropDownRunnable;
    public final TouchInterceptor touchInterceptor;
    public final PopupScrollListener scrollListener;
    public final Handler handler;
    /**
     * Scratch rect reused for background padding; its contents are only meaningful right after
     * getPadding fills it.
     */
    public final Rect tempRect;

    static {
        // Lookup failures are logged and leave the method null, so the popup still works without
        // that call.
        Method clipToScreenMethod = null;
        Method epicenterMethod = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                clipToScreenMethod = PopupWindow.class.getDeclaredMethod("setClipToScreenEnabled", Boolean.TYPE);
            } catch (NoSuchMethodException e) {
                Log.i("ListPopupWindow", "Could not find method setClipToScreenEnabled() on PopupWindow. Oh well.");
            }
            try {
                epicenterMethod = PopupWindow.class.getDeclaredMethod("setEpicenterBounds", Rect.class);
            } catch (NoSuchMethodException e) {
                Log.i("ListPopupWindow", "Could not find method setEpicenterBounds(Rect) on PopupWindow. Oh well.");
            }
        }
        setClipToScreenEnabledMethod = clipToScreenMethod;
        setEpicenterBoundsMethod = epicenterMethod;
    }

    /**
     * Offsets come from attribute indices 0 and 1 of the list-popup style set. Because only a
     * nonzero vertical offset marks the offset as set, a styled value of 0 counts as unset.
     */
    public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.dropDownHeight = -2;
        this.dropDownWidth = -2;
        this.windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        this.dropDownGravity = 0;
        this.maxDropDownHeight = Integer.MAX_VALUE;
        this.hideRunnable = new PopupRunnable(this, (byte) 1);
        this.touchInterceptor = new TouchInterceptor(this);
        this.scrollListener = new PopupScrollListener(this);
        this.dropDownRunnable = new PopupRunnable(this, (byte) 0);
        this.tempRect = new Rect();
        this.context = context;
        // Runnables such as the drop-down and hide actions are posted to the context's main
        // looper.
        this.handler = new Handler(context.getMainLooper());
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.listPopupWindowAttrs, defStyleAttr, defStyleRes);
        this.horizontalOffset = a.getDimensionPixelOffset(0, 0);
        this.verticalOffset = a.getDimensionPixelOffset(1, 0);
        if (this.verticalOffset != 0) {
            this.verticalOffsetSet = true;
        }
        a.recycle();
        PopupWindowHelper p = new PopupWindowHelper(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a2 = context.obtainStyledAttributes(attrs, StyleAttrs.popupWindowAttrs, defStyleAttr, defStyleRes);
        // Overlap is only applied when the style defines it, leaving the helper's default
        // otherwise.
        if (a2.hasValue(2)) {
            p.setOverlapAnchor(a2.getBoolean(2, false));
        }
        int resourceId;
        // A background given as a nonzero resource id is resolved through DrawableResolver.
        // Otherwise getDrawable(0) is used directly, which yields null when the attribute is
        // absent.
        p.setBackgroundDrawable((!a2.hasValue(0) || (resourceId = a2.getResourceId(0, 0)) == 0) ? a2.getDrawable(0) : DrawableResolver.getDrawable(context, resourceId));
        a2.recycle();
        this.popup = p;
        // With INPUT_METHOD_NEEDED, the inputMethodNotNeeded branches in show are skipped, and the
        // available height is computed without ignoring bottom decorations.
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Before the new adapter is registered, the observer is unregistered from the old one, so it
     * is attached to at most one adapter. The observer is created lazily on the first call, when
     * no earlier registration exists. A null adapter just detaches. An existing list view gets the
     * adapter at once; otherwise show hands it over when it builds the list.
     */
    public void setAdapter(ListAdapter newAdapter) {
        AdapterDataObserver observer = this.adapterDataObserver;
        if (observer == null) {
            this.adapterDataObserver = new AdapterDataObserver(this);
        } else {
            ListAdapter listAdapter = this.adapter;
            if (listAdapter != null) {
                listAdapter.unregisterDataSetObserver(observer);
            }
        }
        this.adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(this.adapterDataObserver);
        }
        DropDownListView dropDownListView = this.dropDownList;
        if (dropDownListView != null) {
            dropDownListView.setAdapter(this.adapter);
        }
    }

    public final Drawable getBackground() {
        return this.popup.getBackground();
    }

    /**
     * Adds the background's left and right padding to the requested width. For example, 200 with
     * 8px padding on each side stores 216. Without a background, the width is stored unchanged.
     */
    public final void setWidth(int width) {
        Drawable background = this.popup.getBackground();
        if (background != null) {
            background.getPadding(this.tempRect);
            Rect rect = this.tempRect;
            this.dropDownWidth = rect.left + rect.right + width;
            return;
        }
        this.dropDownWidth = width;
    }

    public final int getHorizontalOffset() {
        return this.horizontalOffset;
    }

    /**
     * Overridable factory for the list view; show passes !modal as hijackFocus.
     */
    public DropDownListView obtainDropDownList(Context context, boolean hijackFocus) {
        return new DropDownListView(context, hijackFocus);
    }

    public final void setHorizontalOffset(int offset) {
        this.horizontalOffset = offset;
    }

    @Override
    public final boolean isShowing() {
        return this.popup.isShowing();
    }

    @Override
    public final void dismiss() {
        PopupWindow pw = this.popup;
        pw.dismiss();
        pw.setContentView(null);
        this.dropDownList = null;
        // Clearing the content view and list forces the next show to rebuild them; any pending
        // hide runnable is cancelled.
        this.handler.removeCallbacks(this.hideRunnable);
    }

    @Override
    public final void show() {
        int otherSpec;
        int maxHeight;
        int widthSpec;
        DropDownListView dropDownListView = this.dropDownList;
        Context context = this.context;
        PopupWindowHelper popupWindow = this.popup;
        // The list view is built only on the first show after construction or dismiss.
        if (dropDownListView == null) {
            this.dropDownList = obtainDropDownList(context, !this.modal);
            this.dropDownList.setAdapter(this.adapter);
            this.dropDownList.setOnItemClickListener(this.onItemClickListener);
            this.dropDownList.setFocusable(true);
            this.dropDownList.setFocusableInTouchMode(true);
            this.dropDownList.setOnItemSelectedListener(new ItemSelectedListener(this));
            this.dropDownList.setOnScrollListener(this.scrollListener);
            // A client item-selected listener replaces the internal ItemSelectedListener set just
            // above.
            AdapterView.OnItemSelectedListener select = this.onItemSelectedListener;
            if (select != null) {
                this.dropDownList.setOnItemSelectedListener(select);
            }
            popupWindow.setContentView(this.dropDownList);
        } else {
            ViewGroup dropDownView = (ViewGroup) popupWindow.getContentView();
        }
        Drawable background = popupWindow.getBackground();
        Rect rect = this.tempRect;
        int verticalMargin = 0;
        // The background's top plus bottom padding becomes the vertical margin. Without an
        // explicit offset, the popup is shifted up by the top padding; for example, top 4 and
        // bottom 6 give margin 10 and offset -4.
        if (background != null) {
            background.getPadding(rect);
            int top = rect.top;
            verticalMargin = rect.bottom + top;
            if (!this.verticalOffsetSet) {
                this.verticalOffset = -top;
            }
        } else {
            // No background means zero padding for the width specs below.
            rect.setEmpty();
        }
        boolean ignoreBottomDecorations = popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
        int maxAvailableHeight = popupWindow.getMaxAvailableHeight(this.anchorView, this.verticalOffset, ignoreBottomDecorations);
        int height = this.dropDownHeight;
        // Fill mode skips measuring and uses the available height plus the margin.
        if (height == -1) {
            maxHeight = maxAvailableHeight + verticalMargin;
        } else {
            int childWidth = this.dropDownWidth;
            // Integer.MIN_VALUE is the AT_MOST mode bits, so -2 lets the list measure up to the
            // screen width minus horizontal padding. Pixel widths and -1 measure EXACTLY.
            if (childWidth == -2) {
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                widthSpec = View.MeasureSpec.makeMeasureSpec(widthPixels - (rect.left + rect.right), Integer.MIN_VALUE);
            } else if (childWidth != -1) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
            } else {
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                widthSpec = View.MeasureSpec.makeMeasureSpec(widthPixels - (rect.left + rect.right), View.MeasureSpec.EXACTLY);
            }
            // Children are measured up to the available height. List padding and margin are only
            // added when content has height, so an empty list gives 0; for example, content 300,
            // list padding 8+8 and margin 10 give 326.
            int listContent = this.dropDownList.measureHeightOfChildren(widthSpec, maxAvailableHeight);
            if (listContent > 0) {
                int paddingTop = this.dropDownList.getPaddingTop();
                otherSpec = this.dropDownList.getPaddingBottom() + paddingTop + verticalMargin;
            } else {
                otherSpec = 0;
            }
            maxHeight = listContent + otherSpec;
        }
        boolean inputMethodNotNeeded = popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
        popupWindow.setWindowLayoutType(this.windowLayoutType);
        // An already-showing popup is only updated, and only while the anchor is attached;
        // otherwise show returns without touching it.
        if (popupWindow.isShowing()) {
            if (this.anchorView.isAttachedToWindow()) {
                int width;
                int widthSetting = this.dropDownWidth;
                // -2 resolves to the anchor's width at this moment, so a later anchor resize needs
                // another show.
                if (widthSetting == -1) {
                    width = -1;
                } else if (widthSetting == -2) {
                    width = this.anchorView.getWidth();
                } else {
                    width = widthSetting;
                }
                // In fill mode, the measured height is passed to update only when the input method
                // is not needed; otherwise fill is kept. The window's own width is set to fill
                // only for -1 and to 0 otherwise.
                if (height == -1) {
                    if (inputMethodNotNeeded) {
                        height = maxHeight;
                    } else {
                        height = -1;
                    }
                    int currentWidth = this.dropDownWidth;
                    if (inputMethodNotNeeded) {
                        popupWindow.setWidth(currentWidth == -1 ? -1 : 0);
                        popupWindow.setHeight(0);
                    } else {
                        popupWindow.setWidth(currentWidth == -1 ? -1 : 0);
                        popupWindow.setHeight(-1);
                    }
                } else if (height == -2) {
                    height = maxHeight;
                }
                popupWindow.setOutsideTouchable(true);
                // Negative sizes reach update as -1, which PopupWindow.update treats as keeping
                // the current dimension.
                popupWindow.update(this.anchorView, this.horizontalOffset, this.verticalOffset, width < 0 ? -1 : width, height < 0 ? -1 : height);
                return;
            }
            return;
        }
        // First show: -2 height becomes the measured height, -1 stays fill, and pixel values pass
        // through.
        int width;
        int widthSetting = this.dropDownWidth;
        if (widthSetting == -1) {
            width = -1;
        } else if (widthSetting == -2) {
            width = this.anchorView.getWidth();
        } else {
            width = widthSetting;
        }
        if (height == -1) {
            height = -1;
        } else if (height == -2) {
            height = maxHeight;
        }
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Invocation failures are logged and ignored, so the popup still shows without clipping.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Method method = setClipToScreenEnabledMethod;
            if (method != null) {
                try {
                    method.invoke(popupWindow, true);
                } catch (Exception e) {
                    Log.i("ListPopupWindow", "Could not call setClipToScreenEnabled() on PopupWindow. Oh well.");
                }
            }
        } else {
            PopupPositionHelper.setClipToScreen(popupWindow);
        }
        popupWindow.setOutsideTouchable(true);
        // The touch interceptor is installed only on a fresh show, not on updates.
        popupWindow.setTouchInterceptor(this.touchInterceptor);
        // Overlap is only forced when overlapAnchorSet is true; otherwise the styled or default
        // setting stays.
        if (this.overlapAnchorSet) {
            popupWindow.setOverlapAnchor(this.overlapAnchor);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Method method = setEpicenterBoundsMethod;
            if (method != null) {
                try {
                    method.invoke(popupWindow, this.epicenterBounds);
                } catch (Exception e) {
                    Log.e("ListPopupWindow", "Could not invoke setEpicenterBounds on PopupWindow", e);
                }
            }
        } else {
            PopupPositionHelper.setEpicenterBounds(popupWindow, this.epicenterBounds);
        }
        // Shows below the anchor, shifted by both offsets and aligned by dropDownGravity.
        popupWindow.showAsDropDown(this.anchorView, this.horizontalOffset, this.verticalOffset, this.dropDownGravity);
        // Clears any selection after showing. In a non-modal popup or in touch mode, the selection
        // highlight is hidden and a layout pass requested.
        this.dropDownList.setSelection(-1);
        if (!this.modal || this.dropDownList.isInTouchMode()) {
            DropDownListView list = this.dropDownList;
            if (list != null) {
                list.setListSelectionHidden(true);
                list.requestLayout();
            }
        }
        // For non-modal popups, dropDownRunnable is posted rather than run inline, so it executes
        // after the current main-thread message finishes.
        if (!this.modal) {
            this.handler.post(this.dropDownRunnable);
        }
    }

    public final void setVerticalOffset(int offset) {
        this.verticalOffset = offset;
        this.verticalOffsetSet = true;
    }

    public final void setBackgroundDrawable(Drawable drawable) {
        this.popup.setBackgroundDrawable(drawable);
    }

    @Override
    public final DropDownListView getListView() {
        return this.dropDownList;
    }

    /**
     * Reports 0 until an offset is marked set, even if show has already stored the padding-derived
     * offset.
     */
    public final int getVerticalOffset() {
        if (!this.verticalOffsetSet) {
            return 0;
        }
        return this.verticalOffset;
    }
}
