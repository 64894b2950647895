/*
 * Shows a pull-to-refresh list of GrouponBean items for the listType given to newInstance, reusing
 * GrouponAdapter and the group-buy list layout. A pull passes through onRefresh and RefreshTask to
 * reload or requestData. requestData here only calls stopRefreshing, so a pull ends by clearing
 * loading without a network call. onDataLoaded takes a JSON string, parses it with Gson, and
 * replaces or appends adapter data. loadData calls autoRefresh when the inherited loaded and
 * visible flags are set.
 */
package com.dorvizo.casamiel.main.ui.groupon.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SeckillListFragment extends BaseFragment {

    /**
     * The only argument key; newInstance and onCreate must both use this value.
     */
    private static final String SOURCE_KEY = "seckilllistfragment";
    private boolean loadedOnce;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GrouponAdapter adapter;
    private static final int PAGE_SIZE = 20;
    private long pageCount = 1;
    private boolean loading;
    private boolean refreshing = true;

    private int pageIndex = 1;

    /**
     * Stays 0 when the argument is missing.
     */
    private int listType = 0;

    /**
     * Stored as a boxed Integer Serializable, which onCreate casts back.
     */
    public static SeckillListFragment newInstance(int listType) {
        SeckillListFragment fragment = new SeckillListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOURCE_KEY, listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(SOURCE_KEY)) {
                listType = (Integer) getArguments().getSerializable(SOURCE_KEY);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_groupon_list;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.mRefreshLayout);
        recyclerView = view.findViewById(R.id.mRecycleView);
        adapter = new GrouponAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无相关活动");
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initListener() {
        // Only the pull listener is registered; there are no item click or countdown handlers.
        refreshLayout.b(false);
        refreshLayout.a((OnRefreshListener) r -> onRefresh(r));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onViewClick(View view) {

    }

    private void onRefresh(RefreshLayout e) {
        // One RefreshTask at a time, until stopRefreshing clears loading.
        if (!loading) {
            refreshing = true;
            new RefreshTask().execute();
            loading = true;
        }
    }

    public void reload() {
        pageCount = 1;
        refreshing = true;
        pageIndex = 1;
        requestData();
    }

    private void stopRefreshing() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            afterLoad(strings);
        }

        /**
         * Either branch ends in requestData, directly or through reload.
         */
        protected void afterLoad(String[] data) {
            if (refreshing) {
                reload();
            } else {
                requestData();
            }
            super.onPostExecute(data);
        }
    }

    /**
     * Ends the cycle at once: clears loading and calls c() and d() on the layout.
     */
    private void requestData() {
        stopRefreshing();
    }

    private void onDataLoaded(String result) {
        // The anonymous TypeToken subclass keeps the generic List<GrouponBean> type, so Gson
        // builds GrouponBean elements rather than maps.
        List<GrouponBean> list = new Gson().fromJson(result, new TypeToken<List<GrouponBean>>() {
        }.getType());

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                GrouponBean item = list.get(i);
                item.setLastRequestMillis(System.currentTimeMillis());
            }

            if (refreshing) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }

            // Goes up by one per non-empty result and is set back to 1 by reload.
            pageCount++;

        } else {
            // On refresh, an empty or null result leaves the current rows in place, unlike
            // GrouponListFragment, which clears them; when appending, f() is called on the layout.
            if (!refreshing) {
                refreshLayout.f();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // adapter is null before initView; loadedOnce is set each time both flags hold.
        if (loaded && visible) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadedOnce = true;
            autoRefresh();
        }
    }
    private void autoRefresh() {
        // Null until initView runs, so an early call does nothing.
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
