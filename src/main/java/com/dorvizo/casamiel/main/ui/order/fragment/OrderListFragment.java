/*
 * Shows one paged list of the user's orders for a single status code, fixed at creation, and opens
 * the matching detail or pickup screen when a row is tapped. The first fetch waits until the view
 * is built and the fragment is visible. After that, pull-to-refresh and load-more each start an
 * OrderLoadTask, whose onPostExecute calls reload or requestOrders depending on isRefresh. The
 * request callback merges the page into the orders list that the adapter shares, and finishLoading
 * clears isLoading so the next gesture is accepted. Login and order-tab events clear or reload the
 * list through the same path.
 */
package com.dorvizo.casamiel.main.ui.order.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.modle.event.OrderSelectEvent;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.base.RegisterMode;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.order.activity.OrderDetailActivity;
import com.dorvizo.casamiel.main.ui.order.activity.TakeCodeActivity;
import com.dorvizo.casamiel.main.ui.order.adapter.OrderAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.takeout.activity.WaimaiOrderDetailActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.OrderApi;
import unnamed.SimpleApiCallback;

/**
 * 订单列表：0 待付款, 1 待提货, 2 待发货, 3 待送达, 4 全部订单
 */
public class OrderListFragment extends BaseFragment implements OrderAdapter.OrderActionListener {
    /**
     * Bundle key for the status; the value is stored as a Serializable Integer and cast back in
     * onCreate.
     */
    private static final String ARG_STATUS = "orderlistfragmentstatus";
    /**
     * Sent as pageSize with every request; showOrders never compares a page's length with it.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * The same list instance is handed to OrderAdapter in initView, so it is changed in place with
     * clear and addAll, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<OrderBean> orders = new ArrayList<>();

    private int status;
    /**
     * Next page to fetch, starting at 1; reload resets it and showOrders advances it by one after
     * each non-empty page.
     */
    private long pageIndex = 1;
    /**
     * Set once the first lazy load has started, so loadData does not refetch on every visibility
     * change; reloadWhenVisible clears it to defer a reload until the fragment is shown again.
     */
    private boolean loadedOnce;
    /**
     * Chosen by the refresh or load-more handler and read later in OrderLoadTask.onPostExecute and
     * showOrders, where it decides whether the list is replaced or appended to.
     */
    private boolean isRefresh = true;
    /**
     * Blocks a second request while one is pending; set by onRefresh and onLoadMore and cleared
     * only by finishLoading.
     */
    private boolean isLoading;

    public static OrderListFragment newInstance(int status) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_STATUS)) {
            // If the argument is absent, status keeps its default of 0.
            status = (Integer) getArguments().getSerializable(ARG_STATUS);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected int getEventBusMode() {
        return RegisterMode.MODE_CREATE;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        recyclerView = rootView.findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A 10dp gap above every row except the first, in vertical orientation.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        adapter = new OrderAdapter(getActivity(), orders);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        adapter.setListener(this);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    protected void loadData() {
        // Runs only when the base class reports the view built (loaded) and the fragment visible,
        // and only the first time; later visits keep the list already shown.
        if (!loaded || !visible || loadedOnce) {
            return;
        }
        loadedOnce = true;
        startRefresh();
    }

    private void startRefresh() {
        // Skips the call when the view has not been built yet.
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Reloads at once when the user can see this list; otherwise clears loadedOnce so that the
     * next loadData, on becoming visible, performs the refresh instead.
     */
    private void reloadWhenVisible() {
        if (loaded && visible) {
            startRefresh();
        } else {
            loadedOnce = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // A new login makes the previous account's orders invalid, so they are dropped and the
        // list is shown empty before any reload.
        orders.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        reloadWhenVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderSelectEvent(OrderSelectEvent event) {
        // Only the fragment whose status equals the selected index reacts; for example, index 2
        // reloads only the status-2 list.
        if (event.getIndex() == status) {
            reloadWhenVisible();
        }
    }

    /**
     * Pull-to-refresh handler, ignored while a request is pending. Setting isLoading after execute
     * still works because onPostExecute is posted later to the same main thread, after this method
     * returns.
     */
    private void onRefresh(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = true;
            new OrderLoadTask().execute();
            isLoading = true;
        }
    }

    /**
     * Load-more handler with the same guard as onRefresh, but with isRefresh false so the page at
     * the current pageIndex is appended.
     */
    private void onLoadMore(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = false;
            new OrderLoadTask().execute();
            isLoading = true;
        }
    }

    /**
     * Fetches page 1 and marks the result as a replacement for the whole list.
     */
    public void reload() {
        pageIndex = 1;
        isRefresh = true;
        requestOrders();
    }

    /**
     * Called from the request callback's onFinish; clearing isLoading here is what lets the next
     * refresh or load-more start.
     */
    private void finishLoading() {
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private void requestOrders() {
        // status selects this tab's orders; pageIndex and pageSize select the slice.
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        OrderApi.getInstance().getMyOrders(getActivity(), params, new SimpleApiCallback<List<OrderBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(List<OrderBean> list) {
                showOrders(list);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    /**
     * Example: a refresh that returns 20 orders replaces the list and moves pageIndex from 1 to 2;
     * a load-more with 20 more appends them (40 rows, pageIndex 3); a load-more that returns null
     * or an empty list leaves the rows and pageIndex unchanged. A refresh that returns nothing
     * leaves the list empty.
     */
    private void showOrders(List<OrderBean> list) {
        if (isRefresh) {
            orders.clear();
        }
        if (list != null && list.size() > 0) {
            orders.addAll(list);
            pageIndex++;
        } else if (!isRefresh) {
            refreshLayout.f();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks the detail screen by order source: 7 and 8 each have their own activity, and every
     * other source uses the general one; each receives only the order code.
     */
    private void openDetail(OrderBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("orderCode", bean.getOrderCode());
        switch (bean.getSource()) {
            case 7:
                ActivityUtils.startActivityWithBundle(getActivity(), QGSOrderDetailActivity.class, bundle);
                break;
            case 8:
                ActivityUtils.startActivityWithBundle(getActivity(), WaimaiOrderDetailActivity.class, bundle);
                break;
            default:
                ActivityUtils.startActivityWithBundle(getActivity(), OrderDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * Fired by the adapter's empty-state action; it goes through the same refresh path as a pull.
     */
    @Override
    public void onEmptyAction() {
        startRefresh();
    }

    @Override
    public void onOrderSelected(int position, OrderBean bean) {
        openDetail(bean);
    }

    @Override
    public void onOrderAction(int position, OrderBean bean) {
        openDetail(bean);
    }

    /**
     * Example: an order with status 2, source 0 and type 1 opens TakeCodeActivity with the whole
     * OrderBean under "data"; the same order with type 2 goes to openDetail.
     */
    @Override
    public void onOrderDetail(int position, OrderBean bean) {
        // 门店自提的待提货订单：去提货
        if (bean.getOrderStatus() == 2 && bean.getSource() == 0 && bean.getOrderType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            ActivityUtils.startActivityWithBundle(getActivity(), TakeCodeActivity.class, bundle);
        } else {
            openDetail(bean);
        }
    }

    @Override
    public void onOrderCancel(int position, OrderBean bean) {

    }

    // Does no background work; the request is started once the task posts back to the main thread.
    private class OrderLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        /**
         * Reads isRefresh when it runs, not when the task was created; onRefresh and onLoadMore
         * set it before execute, and isLoading keeps another gesture from changing it in the
         * meantime.
         */
        @Override
        protected void onPostExecute(String[] result) {
            if (isRefresh) {
                reload();
            } else {
                requestOrders();
            }
            super.onPostExecute(result);
        }
    }
}
