/*
 * Draws a drawable divider after every RecyclerView item except the last, either below items
 * (vertical) or to their right (any other orientation). It reserves the same thickness in item
 * offsets so the divider never overlaps content. The divider spans the parent's padded width or
 * height, shortened by startPadding at the start and endPadding at the end.
 */
package com.dorvizo.casamiel.main.ui.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线: 用drawable绘制, 可设左右(或上下)缩进
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    /**
     * Insets in pixels along the divider's length, not its thickness.
     */
    private final int startPadding;
    private final int endPadding;

    public CustomDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation, drawableId, 0, 0);
    }

    public CustomDecoration(Context context, int orientation, int drawableId, int startPadding) {
        this(context, orientation, drawableId, startPadding, 0);
    }

    public CustomDecoration(Context context, int orientation, int drawableId, int startPadding, int endPadding) {
        // Resolved once with the context's theme, so theme attributes inside the drawable follow
        // the caller's theme.
        this.divider = context.getResources().getDrawable(drawableId, context.getTheme());
        this.orientation = orientation;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Compares the adapter position with the state's item count, so only the last adapter
            // item gets no divider; getItemOffsets uses the same test, so reserved space and
            // drawing agree.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // Adds the child's bottom margin so the divider sits below the margin, inside the
                // gap that getItemOffsets reserved.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + startPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - endPadding, top + size());
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + startPadding,
                        left + size(), parent.getHeight() - parent.getPaddingBottom() - endPadding);
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) return;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    /**
     * Divider thickness in pixels, never below 1: a drawable with no intrinsic size reports -1,
     * which becomes 1, while a 2px-tall shape gives 2.
     */
    private int size() {
        return Math.max(1, orientation == RecyclerView.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }
}
