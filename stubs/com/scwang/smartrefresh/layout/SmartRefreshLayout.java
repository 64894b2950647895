// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout) 1.1: only what this app calls, under the names it calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(this::dispatchRefresh);
        getViewTreeObserver().addOnScrollChangedListener(() -> {
            View target = getContent();
            if (target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1)) j();
        });
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void dispatchRefresh() {
        noMoreData = false;
        if (refreshListener != null) refreshListener.onRefresh(this);
        else setRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop * 3) {
            View target = getContent();
            if (target != null && !target.canScrollVertically(1)) j();
        }
        return super.dispatchTouchEvent(ev);
    }

    public SmartRefreshLayout a(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout a(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout b(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout c(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    /**
     * Only two ids are used, the spinner background and then the spinner colour, where the library
     * takes them as theme colours for its header and footer.
     */
    public SmartRefreshLayout b(int... colorIds) {
        if (colorIds.length > 0) setProgressBackgroundColorSchemeResource(colorIds[0]);
        if (colorIds.length > 1) setColorSchemeResources(colorIds[1]);
        return this;
    }

    public SmartRefreshLayout c() {
        setRefreshing(false);
        return this;
    }

    public SmartRefreshLayout d() {
        loading = false;
        return this;
    }

    public SmartRefreshLayout f() {
        loading = false;
        noMoreData = true;
        return this;
    }

    public void h() {
        if (isRefreshing()) return;
        setRefreshing(true);
        post(this::dispatchRefresh);
    }

    public void j() {
        if (loading || noMoreData || !enableLoadMore || loadMoreListener == null || isRefreshing()) return;
        loading = true;
        post(() -> loadMoreListener.onLoadMore(this));
    }
}
