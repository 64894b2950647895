/*
 * Stacks the children vertically, each the full size of the layout, and switches between the first
 * two by scrolling the layout itself: scrollY 0 shows the first child and scrollY equal to the
 * height shows the second. Interception claims a vertical drag only when the active child cannot
 * scroll any further. onTouchEvent then follows the finger, and on release the Scroller settles on
 * one page through computeScroll.
 */
package com.dorvizo.casamiel.widget.slidedetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上拉查看详情布局: 第一个子视图为商品页, 滑到底部继续上拉显示第二个子视图(详情), 详情顶部下拉返回
 */
public class SlideDetailsLayout extends ViewGroup {
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * True while the second child is the settled page; it is flipped only on release in
     * onTouchEvent, and onLayout reads it to restore the offset.
     */
    private boolean open;
    private boolean dragging;
    private float downY;
    private int startScrollY;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * getHeight(), getWidth(), (i + 1) * getHeight());
        }
        // Snapping while the Scroller is still running would cut the settle animation short, so a
        // relayout during it keeps the current offset.
        if (!scroller.isFinished()) return;
        scrollTo(0, open ? getHeight() : 0);
    }

    /**
     * Direction -1 asks whether content can still move toward its top and 1 toward its bottom;
     * visible descendants are checked recursively, so a nested scrollable list counts.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                startScrollY = getScrollY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // When open, the layout claims a downward drag past the touch slop once the second
                // child is already at its top; when closed, it claims an upward drag once the
                // first child is at its bottom.
                dragging = open ? dy > touchSlop && !canScroll(getChildAt(1), -1)
                        : dy < -touchSlop && !canScroll(getChildAt(0), 1);
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The finger offset is subtracted from the start position and clamped to [0,
                // height]; with a height of 1000 and the layout closed, dragging up 300 px gives
                // scrollY 300.
                int y = startScrollY - (int) (event.getY() - downY);
                scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Moving more than a fifth of the height flips the page: 300 px out of 1000
                // exceeds 200, so the scroller animates from 300 to 1000 in 300 ms.
                if (Math.abs(getScrollY() - startScrollY) > getHeight() / 5) open = !open;
                scroller.startScroll(0, getScrollY(), 0, (open ? getHeight() : 0) - getScrollY(), 300);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
