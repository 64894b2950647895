/*
 * Shows a pull-to-refresh list of group-buy activities for the source and type given to
 * newInstance. A pull goes to onRefresh, which is blocked while loading is set, and starts a
 * RefreshTask. Its onPostExecute runs on the main thread and calls reload or requestData, and
 * requestData asks GroupPurchaseApi for the list. The callback's onSuccess passes results to
 * onDataLoaded, which replaces or appends adapter data depending on refreshing, and its onFinish
 * calls stopRefreshing to clear loading. loadData calls autoRefresh once the inherited loaded and
 * visible flags are both set, and so does a row whose countdown has finished.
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
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.GroupPurchaseApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class GrouponListFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; if they ever differ, onCreate keeps the
     * zero defaults.
     */
    private static final String SOURCE_KEY = "grouplistfragmentsource";
    private static final String TYPE_KEY = "grouplistfragmenttype";
    private boolean lazyLoaded;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GrouponAdapter adapter;
    private static final int PAGE_SIZE = 20;
    /**
     * Starts at 1, is set back to 1 by reload, and goes up by one for each non-empty result in
     * onDataLoaded.
     */
    private long pageCount = 1;
    /**
     * Set when onRefresh starts a RefreshTask and cleared in stopRefreshing; while it is true,
     * further pulls are ignored.
     */
    private boolean loading;
    /**
     * In onDataLoaded, true replaces the adapter data and false appends to it; in RefreshTask,
     * true picks reload and false picks requestData.
     */
    private boolean refreshing = true;

    private int pageIndex = 1;

    /**
     * Stays 0 when the argument is absent, and is passed unchanged to getActivityList.
     */
    private int source = 0;
    private int type = 0;

    /**
     * The ints are boxed to Integer and stored as Serializable, so onCreate must cast them back;
     * for example, newInstance(2, 1) gives source 2 and type 1 after onCreate.
     */
    public static GrouponListFragment newInstance(int source, int type) {
        GrouponListFragment fragment = new GrouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOURCE_KEY, source);
        bundle.putSerializable(TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if it is present, so a fragment built without newInstance keeps
        // source and type at 0.
        if (getArguments() != null) {
            if (getArguments().containsKey(SOURCE_KEY)) {
                source = (Integer) getArguments().getSerializable(SOURCE_KEY);
            }
            if (getArguments().containsKey(TYPE_KEY)) {
                type = (Integer) getArguments().getSerializable(TYPE_KEY);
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
        // Inflated with the RecyclerView as parent for layout params but not attached; the adapter
        // shows it while it holds no items.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无相关活动");
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        refreshLayout.b(false);
        // The cast selects the OnRefreshListener overload of a(...), so every pull goes to
        // onRefresh.
        refreshLayout.a((OnRefreshListener) r -> onRefresh(r));

        // The adapter calls this when a row's countdown ends.
        adapter.setListener((tv, item, position) -> onCountdownFinished(tv, item, position));

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the fragment's own adapter field, not from the parameter that shadows
                // it; openDetail returns early on a null item.
                openDetail((GrouponBean) GrouponListFragment.this.adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the tv_join child opens the detail; a click on any other child id does
                // nothing.
                switch (view.getId()) {
                    case R.id.tv_join:
                        openDetail((GrouponBean) GrouponListFragment.this.adapter.getItem(position));
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

    }

    @Override
    protected void onViewClick(View view) {

    }

    private void onRefresh(RefreshLayout e) {
        // Ignores the pull while a request is still running; loading is set right after execute
        // and cleared by stopRefreshing.
        if (!loading) {
            refreshing = true;
            new RefreshTask().execute();
            loading = true;
        }
    }

    /**
     * Whichever row's countdown ended, the whole list goes through autoRefresh.
     */
    private void onCountdownFinished(final CountDownTimeTextView tv, GrouponBean goodsBean, int position) {
        autoRefresh();
    }

    private void openDetail(GrouponBean item) {
        if (item == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Only the activity id, under the key "groupid", is passed to GrouponDetailActivity.
        bundle.putInt("groupid", item.getGrouponId());
        ActivityUtils.startActivityWithBundle(getActivity(), GrouponDetailActivity.class, bundle);
    }

    /**
     * Resets paging to the first page and marks the next result as a replacement, then requests.
     */
    public void reload() {
        pageCount = 1;
        refreshing = true;
        pageIndex = 1;
        requestData();
    }

    /**
     * Runs from the request callback's onFinish, so loading is cleared and c() and d() are called
     * on the layout however the request ended.
     */
    private void stopRefreshing() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * doInBackground does no work and returns null, so onPostExecute receives null and starts the
     * request on the main thread.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            afterLoad(strings);
        }

        protected void afterLoad(String[] data) {
            if (refreshing) {
                reload();
            } else {
                requestData();
            }
            super.onPostExecute(data);
        }
    }

    private void requestData() {
        GroupPurchaseApi.getInstance().getActivityList(this.getActivity(), source, type, new SimpleApiCallback<List<GrouponBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(List<GrouponBean> data) {
                onDataLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                stopRefreshing();
            }
        });
    }

    private void onDataLoaded(List<GrouponBean> list) {
        // A null or empty result takes this branch. When refreshing, it replaces the adapter data
        // with that list. Otherwise f() is called on the layout and the current items are kept.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                GrouponBean item = list.get(i);
                // Each item is stamped with the time it was received.
                item.setLastRequestMillis(System.currentTimeMillis());
            }

            if (refreshing) {
                adapter.setNewData(list);
            } else {
                adapter.addData(list);
            }

            // Counts non-empty results; for example, after reload sets it to 1, one result makes
            // it 2.
            pageCount++;

        } else {
            if (refreshing) {
                adapter.setNewData(list);
            } else {
                refreshLayout.f();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // loaded and visible are inherited; adapter is still null if initView has not run.
        if (loaded && visible) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            lazyLoaded = true;
            autoRefresh();
        }
    }


    private void autoRefresh() {
        // Null until initView runs, so an earlier call does nothing.
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
