/*
 * A FlowLayout whose children come from a FlowLayoutAdapter and toggle their selection on tap.
 * refresh() rebuilds every child from the adapter and takes the starting selection from the
 * adapter's preset positions. Taps are hit-tested in onTouchEvent and applied in onTagClick, which
 * enforces maxSelectCount and then notifies both listeners.
 */
package com.dorvizo.casamiel.widget.flowlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 可选择的标签流式布局: 点击标签切换选中, 最多选中 maxSelectCount 个 (-1 不限)
 */
public class TagFlowLayout extends FlowLayout {
    private FlowLayoutAdapter adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(FlowLayoutAdapter adapter) {
        this.adapter = adapter;
        // From here on, every notify from the adapter triggers refresh().
        adapter.setOnDataChanged(this::refresh);
        selected.clear();
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        removeAllViews();
        // Any selection made by taps is discarded here; only the adapter's preset positions
        // survive a refresh.
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            addView(view);
            if (adapter.getSelectedList().contains(i)) selected.add(i);
            view.setSelected(selected.contains(i));
        }
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so callers cannot change the internal set.
        return new HashSet<>(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Child bounds are in this layout's coordinates, as is the event, and the first
                // visible child containing the point wins.
                if (child.getVisibility() != GONE && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                        && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                    onTagClick(child, i);
                    break;
                }
            }
        }
        // Returning true for every event, including DOWN, is needed to receive the UP.
        return true;
    }

    private void onTagClick(View child, int position) {
        if (selected.contains(position)) {
            selected.remove(position);
            child.setSelected(false);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            // In single-select mode, a tap on another tag moves the selection instead of being
            // refused.
            int old = selected.iterator().next();
            getChildAt(old).setSelected(false);
            selected.clear();
            selected.add(position);
            child.setSelected(true);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            selected.add(position);
            child.setSelected(true);
        }
        if (onSelectListener != null) onSelectListener.onSelected(getSelectedList());
        // The boolean returned by the tag click listener is ignored.
        if (onTagClickListener != null) onTagClickListener.onTagClick(child, position, this);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
