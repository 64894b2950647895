/*
 * Shows a paged list of the user's group-buy orders for one type and status, both given as
 * fragment arguments, with rows bound by MyGrouponAdapter. Refresh and load-more gestures reach
 * onRefresh or onLoadMore, which check isLoading and start an OrderLoadTask. Its onPostExecute
 * calls reload or requestOrders on the main thread. requestOrders fetches page pageIndex from
 * GroupPurchaseApi, showOrders replaces or appends the orders and advances the page, and onFinish
 * clears the loading state. A row's detail button opens the order's detail screen, and a row
 * countdown reaching zero calls autoRefresh.
 */
package com.dorvizo.casamiel.main.ui.groupon.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.annotation.GrouponOrderStatus;
import com.dorvizo.casamiel.annotation.GrouponType;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderListBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.adapter.MyGrouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GroupPurchaseApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class GouponOrderListFragment extends BaseFragment {

    private static final String ARG_TYPE = "grouponorderlistfragmenttype";
    private static final String ARG_STATUS = "grouponorderlistfragmentstatus";

    /**
     * -1 marks a missing type argument. No request is sent for it, and loading simply ends.
     */
    @GrouponType
    private int orderType = -1;

    /**
     * Stays 99 unless the arguments supply a status.
     */
    @GrouponOrderStatus
    private int orderStatus = 99;

    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;

    private MyGrouponAdapter adapter;

    /**
     * The page to request next, starting at 1. It moves forward only when a page returns orders.
     */
    private long pageIndex = 1;
    /**
     * Guards against overlapping loads. It is set when a task starts and cleared in finishLoading.
     */
    private boolean isLoading;
    /**
     * True makes the next result replace the list; false appends it.
     */
    private boolean isRefresh = true;
    private int pageNo = 1;

    public static GouponOrderListFragment newInstance(@GrouponType int orderType, @GrouponOrderStatus int orderStatus) {
        GouponOrderListFragment fragment = new GouponOrderListFragment();
        Bundle args = new Bundle();
        // Stored as serializable Integers, then cast back and unboxed in onCreate.
        args.putSerializable(ARG_TYPE, orderType);
        args.putSerializable(ARG_STATUS, orderStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_TYPE)) {
                orderType = (Integer) getArguments().getSerializable(ARG_TYPE);
            }

            if (getArguments().containsKey(ARG_STATUS)) {
                orderStatus = (Integer) getArguments().getSerializable(ARG_STATUS);
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        recyclerView = rootView.findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), 1));

        // Inflated against the list for layout params but not attached; the adapter displays it
        // when there are no orders. The retry button is hidden, and the message says there are no
        // orders of this kind.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        View refreshCallView = emptyView.findViewById(R.id.tv_refresh);
        refreshCallView.setVisibility(View.GONE);
        TextView textView = emptyView.findViewById(R.id.tv_no_msg);
        textView.setText("暂无该类订单");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goupon_order_list;
    }

    @Override
    protected void initData() {

        adapter = new MyGrouponAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
        // When a row's countdown reaches zero, the whole list refreshes through autoRefresh, so
        // the order's new state is fetched again.
        adapter.setFinishListener(this::onCountdownFinish);

        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                GrouponOrderListBean order = (GrouponOrderListBean) GouponOrderListFragment.this.adapter.getItem(position);

                // Only the detail button opens the detail screen. Other child clicks are ignored,
                // and a null item opens nothing.
                if (view.getId() == R.id.tv_detail) {
                    if (order != null) {
                        GrouponOrderDetailActivity.start(getActivity(), order.getOrderCode());
                    }
                }
            }
        });
    }

    @Override
    protected void onViewClick(View view) {

    }

    /**
     * The finished view, order and position are not used. Any countdown ending triggers the same
     * refresh.
     */
    private void onCountdownFinish(CountDownTimeTextView textView, GrouponOrderListBean order, int position) {
        autoRefresh();
    }

    @Override
    protected void initListener() {

        refreshLayout.a((OnRefreshListener) this::onRefresh);

        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    @Override
    protected void loadData() {
        // Nothing happens until the base fragment marks the view as loaded and visible. Existing
        // rows are rebound before autoRefresh.
        if (!loaded || !visible) {
            return;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        autoRefresh();
    }

    private void onRefresh(RefreshLayout event) {
        // Setting isLoading after execute is enough, because onPostExecute is posted to the main
        // thread and cannot run before this method returns.
        if (!isLoading) {
            isRefresh = true;
            new GouponOrderListFragment.OrderLoadTask().execute();

            isLoading = true;
        }
    }

    private void onLoadMore(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = false;
            new GouponOrderListFragment.OrderLoadTask().execute();

            isLoading = true;
        }
    }

    private void autoRefresh() {
        // Skipped if called before initView has found the refresh layout, for example by a
        // countdown finishing early.
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    public void reload() {
        // Paging starts over: page 1 is requested and its result replaces the current rows.
        pageIndex = 1;
        isRefresh = true;
        pageNo = 1;

        requestOrders();
    }

    private void finishLoading() {
        isLoading = false;
        // Called from onFinish, so it runs after both successful and failed requests.
        refreshLayout.c();
        refreshLayout.d();
    }

    private void requestOrders() {
        if (orderType == -1) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // Request body: page index, a fixed page size of 20, the group-buy type and the order
        // status.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        params.put("grouponType", orderType);
        params.put("orderStatus", orderStatus);

        GroupPurchaseApi.getInstance().getMyOrderList(getActivity(), params, new SimpleApiCallback<List<GrouponOrderListBean>>() {
            @Override
            public void onError(int code, String msg) {
                // Failures keep the current rows, and onFinish still ends the loading state.
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(List<GrouponOrderListBean> list) {
                showOrders(list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    private void showOrders(List<GrouponOrderListBean> list) {
        if (list != null) {
            for (GrouponOrderListBean bean : list) {
                // Every returned order records the time this response arrived.
                bean.setLastRequestMillis(System.currentTimeMillis());
            }
        }

        // Example: a refresh at pageIndex 1 returning 20 orders replaces the rows and moves to 2.
        // A load-more returning 20 appends and moves to 3. A later empty load-more keeps pageIndex
        // at 3 and calls f on the layout.
        if (list != null && list.size() > 0) {
            if (isRefresh) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }

            pageIndex++;
        } else if (isRefresh) {
            // An empty refresh still replaces the previous rows with the empty result.
            adapter.setNewData(list);
        } else {
            refreshLayout.f();
        }
    }

    // Does no background work; the request is started once the task posts back to the main thread.
    private class OrderLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // isRefresh comes from the gesture that started this task. A refresh resets paging
            // through reload, and a load-more asks for the current pageIndex.
            if (isRefresh) {
                reload();
            } else {
                requestOrders();
            }

            super.onPostExecute(result);
        }
    }
}
