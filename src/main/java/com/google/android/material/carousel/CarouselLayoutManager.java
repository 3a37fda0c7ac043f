/*
 * RecyclerView layout manager whose single added method only requests a new layout pass.
 */
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public final void refreshKeylineState() {
        requestLayout();
    }
}
