/*
 * Shows a paged, pull-to-refresh list of coupons for the stored VIP card, filtered by a state
 * value. The refresh and load-more listeners set the refreshing flag, mark loading and start a
 * CouponLoadTask. That task's main-thread callback either resets paging through reload or simply
 * requests the next page. requestCoupons sends the card number, state, page index and page size,
 * and showCoupons replaces or appends the returned page. finishLoading, run when every request
 * ends, releases the loading guard. loadData starts the first refresh once the fragment is loaded
 * and visible, and setState either refreshes at once or re-arms that first load.
 */
package com.dorvizo.casamiel.main.ui.my.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponAllBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.base.RegisterMode;
import com.dorvizo.casamiel.main.ui.my.adapter.CouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class CouponListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the state and onCreate reads it back.
     */
    private static final String KEY_ARGUMENT = "couponlistfragment";
    /**
     * Sent as pagesize on each request, and also the number of recycled views kept for view type
     * 9.
     */
    private static final int PAGE_SIZE = 20;

    private String TAG = "CouponListFragment";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;

    /**
     * Set once loadData has started the first refresh, so later calls to loadData do nothing;
     * setState clears it when it cannot refresh right away.
     */
    private boolean loadedOnce;
    /**
     * Next page to ask for, starting at 1; reload resets it to 1 and showCoupons raises it only
     * after a non-empty page, so after two non-empty pages it is 3.
     */
    private long pageIndex = 1;
    /**
     * true makes the next result replace the list, false makes it append; the load task reads it
     * when it finishes.
     */
    private boolean refreshing = true;
    /**
     * Blocks overlapping requests: set as a load task starts and cleared in finishLoading when the
     * API call ends.
     */
    private boolean loading;
    private int currentPage = 1;
    private List<CouponBean> coupons;
    /**
     * Coupon state sent to the API and to the adapter; stays 2 when no argument was given.
     */
    private int state = 2;

    /**
     * The state goes into the arguments Bundle, so onCreate can read it back when the fragment is
     * created again.
     */
    public static CouponListFragment newInstance(int state) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ARGUMENT, state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check keeps the default of 2 when the fragment was built without
        // newInstance.
        if (getArguments() != null && getArguments().containsKey(KEY_ARGUMENT)) {
            state = ((int) getArguments().getSerializable(KEY_ARGUMENT));
        }
    }

    public void setState(int state) {
        this.state = state;
        // adapter is still null before initView, hence the null check.
        if (adapter != null) adapter.setStatus(this.state);
        // If loaded and visible, refresh now with the new state; otherwise clearing loadedOnce
        // lets the next loadData do it.
        if (loaded && visible) {
            startRefresh();
        } else {
            loadedOnce = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View root) {
        refreshLayout = root.findViewById(R.id.mRefreshLayout);
        recyclerView = root.findViewById(R.id.mRecycleView);
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(getActivity(), coupons, state);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A pool private to this list: view type 8 keeps at most one recycled view, type 9 up to
        // one page.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(pool);
        pool.setMaxRecycledViews(8, 1);
        pool.setMaxRecycledViews(9, PAGE_SIZE);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setListener(() -> startRefresh());
        refreshLayout.a((OnRefreshListener) event -> refreshCoupons(event));
        refreshLayout.a((OnLoadMoreListener) event -> loadMoreCoupons(event));
    }

    private void refreshCoupons(RefreshLayout event) {
        // Setting loading after execute still comes in time, because onPostExecute is posted to
        // the main thread and runs only after this method returns.
        if (loading) {
            return;
        }
        refreshing = true;
        new CouponLoadTask().execute();
        loading = true;
    }

    private void loadMoreCoupons(RefreshLayout event) {
        if (loading) {
            return;
        }
        refreshing = false;
        new CouponLoadTask().execute();
        loading = true;
    }

    /**
     * Fetches the first page again; with refreshing true, its results replace the whole list.
     */
    public void reload() {
        pageIndex = 1;
        refreshing = true;
        currentPage = 1;
        requestCoupons();
    }

    private void startRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    @Override
    protected void loadData() {
        // Proceeds only on the first call made while the fragment is loaded and visible.
        if (!loaded || !visible || loadedOnce) {
            return;
        }
        loadedOnce = true;
        startRefresh();
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    protected int getEventBusMode() {
        return RegisterMode.MODE_NONE;
    }

    /**
     * Called from every request's onFinish, on success or error, so the loading guard is always
     * released.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private void requestCoupons() {
        CardInfoBean cardInfoBean = AppCommon.getVipCard(getActivity());
        // With no stored card or card number, an empty card number is sent and the request still
        // goes out.
        String cardNo = "";
        if (cardInfoBean != null && !TextUtils.isEmpty(cardInfoBean.getCardno())) {
            cardNo = cardInfoBean.getCardno();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cardno", cardNo);
        params.put("state", state);
        params.put("pageindex", pageIndex);
        params.put("pagesize", PAGE_SIZE);
        CardApi.getInstance().getTicket(getActivity(), params, false, new SimpleApiCallback<CouponAllBean>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getActivity(), code, message);
            }

            @Override
            public void onSuccess(CouponAllBean couponAllBean) {
                // A null body leaves the list as it was; onFinish still ends loading.
                if (couponAllBean != null) {
                    showCoupons(couponAllBean.getTickets());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }


    /**
     * Example: a refresh that returns 20 coupons clears the list, adds the 20 and moves pageIndex
     * from 1 to 2; a load-more that returns an empty list adds nothing, keeps pageIndex and calls
     * f on the refresh layout.
     */
    private void showCoupons(List<CouponBean> couponList) {
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        if (refreshing) {
            coupons.clear();
        }
        if (couponList != null && couponList.size() > 0) {
            coupons.addAll(couponList);
            pageIndex++;
        } else {
            if (!refreshing) {
                refreshLayout.f();
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Runs an empty background step, then issues the request on the main thread.
    private class CouponLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... aVoid) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] users) {
            handleResult(users);
        }

        protected void handleResult(String[] users) {
            // refreshing is read when the task finishes, not when it was started.
            if (refreshing) {
                reload();
            } else {
                requestCoupons();
            }
            super.onPostExecute(users);
        }
    }

}
