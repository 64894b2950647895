/*
 * Shows a paged, pull-to-refresh list of expense records for the member's phone number and VIP
 * card, over a date range that ends now. The refresh and load-more listeners set the refreshing
 * flag, mark loading and start an ExpenseLoadTask. Its main-thread callback either resets paging
 * through reload or requests the next page. requestExpenses needs both a stored mobile number and
 * a card number, and otherwise ends loading without sending a request. Its JSON response is parsed
 * with Gson and passed to showExpenses, which replaces or appends the page. loadData starts the
 * first refresh once the fragment is loaded and visible.
 */
package com.dorvizo.casamiel.main.ui.my.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.ExpenseBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.base.RegisterMode;
import com.dorvizo.casamiel.main.ui.my.adapter.ExpenseRecordAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class ExpenseListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String KEY_ARGUMENT = "expenselistfragment";
    /**
     * Sent as pagesize on each request, and also the number of recycled views kept for view type
     * 9.
     */
    private static final int PAGE_SIZE = 20;

    private String TAG = "ExpenseListFragment";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ExpenseRecordAdapter adapter;

    /**
     * Set once loadData has started the first refresh, so later calls to loadData do nothing.
     */
    private boolean loadedOnce;
    /**
     * Next page to ask for, starting at 1; reload resets it and showExpenses raises it only after
     * a non-empty page.
     */
    private long pageIndex = 1;
    /**
     * true makes the next result replace the list, false makes it append.
     */
    private boolean refreshing = true;
    /**
     * Blocks overlapping requests: set as a load task starts and cleared in finishLoading.
     */
    private boolean loading;
    private int currentPage = 1;
    private List<ExpenseBean> expenses;
    /**
     * Chooses whether a card is looked up: only 0 reads the VIP card, and requestExpenses needs
     * that card.
     */
    private int type;

    public static ExpenseListFragment newInstance(int type) {
        ExpenseListFragment fragment = new ExpenseListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ARGUMENT, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type stored by newInstance; here there is no containsKey check.
        if (getArguments() != null) {
            type = ((int) getArguments().getSerializable(KEY_ARGUMENT));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_expense_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View root) {
        refreshLayout = root.findViewById(R.id.mRefreshLayout);
        recyclerView = root.findViewById(R.id.mRecycleView);
        expenses = new ArrayList<>();
        adapter = new ExpenseRecordAdapter(getActivity(), expenses);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A pool private to this list: view types 8 and 10 keep at most one recycled view each,
        // type 9 up to one page.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(pool);
        pool.setMaxRecycledViews(8, 1);
        pool.setMaxRecycledViews(9, PAGE_SIZE);
        pool.setMaxRecycledViews(10, 1);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), 1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setListener(() -> startRefresh());
        refreshLayout.a((OnRefreshListener) event -> refreshExpenses(event));
        refreshLayout.a((OnLoadMoreListener) event -> loadMoreExpenses(event));
    }

    private void refreshExpenses(RefreshLayout event) {
        // Setting loading after execute still comes in time, because onPostExecute runs later on
        // the main thread.
        if (loading) {
            return;
        }
        refreshing = true;
        new ExpenseLoadTask().execute();
        loading = true;
    }

    private void loadMoreExpenses(RefreshLayout event) {
        if (loading) {
            return;
        }
        refreshing = false;
        new ExpenseLoadTask().execute();
        loading = true;
    }

    /**
     * Fetches the first page again; with refreshing true, its results replace the list.
     */
    public void reload() {
        pageIndex = 1;
        refreshing = true;
        currentPage = 1;
        requestExpenses();
    }

    private void requestExpenses() {
        MemberInfoBean memberInfoBean = AppCommon.getMemberInfo(getActivity());
        CardInfoBean cardInfoBean = null;
        // For any type other than 0, cardInfoBean stays null and the card check below ends loading
        // without a request.
        if (type == 0) {
            cardInfoBean = AppCommon.getVipCard(getActivity());
        }
        // Without a member or a mobile number, finishLoading runs here because no callback will.
        if (memberInfoBean == null || TextUtils.isEmpty(memberInfoBean.getMobile())) {
            finishLoading();
            return;
        }
        String phoneNo = memberInfoBean.getMobile();
        String cardNo;
        if (cardInfoBean != null && !TextUtils.isEmpty(cardInfoBean.getCardno())) {
            cardNo = cardInfoBean.getCardno();
        } else {
            finishLoading();
            return;
        }
        // endDate is formatted from the current time, and startDate comes from endDate with an
        // offset of -3 passed to DateUtils.
        String endDate = DateUtils.formatNow(Calendar.MONTH);
        String startDate = DateUtils.formatAfterMonths(endDate, -3, Calendar.MONTH);

        Map<String, Object> params = new HashMap<>();
        params.put("phoneno", phoneNo);
        params.put("cardno", cardNo);
        params.put("startdate", startDate);
        params.put("enddate", endDate);
        params.put("pageindex", pageIndex);
        params.put("pagesize", PAGE_SIZE);
        CardApi.getInstance().getIcRecord(getActivity(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getActivity(), code, message);
            }

            @Override
            public void onSuccess(String data) {
                // An empty response string becomes null, which showExpenses treats like an empty
                // page; otherwise the string is parsed as a JSON array of ExpenseBean.
                List<ExpenseBean> expenseList = TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, new TypeToken<List<ExpenseBean>>() {
                }.getType());
                showExpenses(expenseList);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    /**
     * Called from onFinish and from the early returns in requestExpenses, so the loading guard is
     * released on every path.
     */
    private void finishLoading() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * Example: a load-more that returns 20 records appends them and moves pageIndex from 2 to 3;
     * an empty or null load-more result adds nothing and calls f on the refresh layout, while an
     * empty refresh just leaves the list cleared.
     */
    private void showExpenses(List<ExpenseBean> expenseList) {
        if (expenses == null) {
            expenses = new ArrayList<>();
        }
        if (refreshing) {
            expenses.clear();
        }
        if (expenseList != null && !expenseList.isEmpty()) {
            expenses.addAll(expenseList);
            pageIndex++;
        } else {
            if (!refreshing) {
                refreshLayout.f();
            }
        }
        adapter.notifyDataSetChanged();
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

    private void startRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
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

    // Runs an empty background step, then issues the request on the main thread.
    private class ExpenseLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... aVoid) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] users) {
            handleResult(users);
        }

        protected void handleResult(String[] users) {
            // refreshing is read when the task finishes, so it holds the value set by the most
            // recent listener call.
            if (refreshing) {
                reload();
            } else {
                requestExpenses();
            }
            super.onPostExecute(users);
        }
    }

}
