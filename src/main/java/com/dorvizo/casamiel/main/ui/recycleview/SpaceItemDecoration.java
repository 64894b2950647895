/*
 * Adds a fixed gap between consecutive RecyclerView items by offsetting every item except the
 * first.
 */
package com.dorvizo.casamiel.main.ui.recycleview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目间距 (orientation: 0 水平, 1 垂直)
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The first adapter item gets no offset, so n items get n-1 gaps and there is no gap
        // before the list. Any orientation other than VERTICAL is treated as horizontal.
        if (parent.getChildAdapterPosition(view) == 0) return;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.top = space;
        } else {
            outRect.left = space;
        }
    }
}
