/*
 * Shows a two-column grid of goods for one tag id, fetched page by page from MallApi and added to
 * a list that the adapter is bound to. A pull to refresh or a load more first passes the loading
 * guard and then runs LoadTask. LoadTask's post-execute step calls reloadFirstPage or loadData2,
 * depending on refreshMode. The request callback merges the page through onDataLoaded and clears
 * loading in onFinish. pageIndex, refreshMode and loading are shared between these steps, so only
 * one request is started at a time through the listeners. The first load starts from loadData once
 * the inherited loaded and visible flags are both set.
 */
package com.dorvizo.casamiel.main.ui.countrysend.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSClassicGoodsBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSProductDetailActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSClassicGoodsAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.GridSpacingItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import unnamed.MallApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class QGSClassListFragment extends BaseFragment {
    private String TAG = "CakeClassListFragment";
    private static final int PAGE_SIZE = 20;
    /**
     * Bundle key under which newInstance stores the tag id and onCreate reads it back.
     */
    private static final String ARG_CLASS_TAG = "cakeclasslistfragment";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QGSClassicGoodsAdapter goodsAdapter;
    private View emptyView;

    private List<QGSClassicGoodsBean> goodsList;

    /**
     * Next page to request. It starts at 1, reloadFirstPage resets it to 1, and it grows by one
     * only after a non-empty page is added.
     */
    private long pageIndex = 1;

    /**
     * Set when onRefresh or onLoadMore starts a LoadTask, and cleared in the request's onFinish.
     * While it is set, further refresh and load-more events are ignored.
     */
    private boolean loading;
    private boolean initialized;
    /**
     * Set by the last event. True makes LoadTask reload from page 1 and makes onDataLoaded clear
     * the list first; false appends the next page.
     */
    private boolean refreshMode = true;

    private int initialPage = 1;
    private int tagBaseId = 1;

    /**
     * The int is autoboxed to Integer for putSerializable, which is why onCreate casts the value
     * back to Integer.
     */
    public static QGSClassListFragment newInstance(int tagBaseId) {
        QGSClassListFragment fragment = new QGSClassListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CLASS_TAG, tagBaseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tagBaseId keeps its default of 1.
        if(getArguments()!=null){
            tagBaseId = (Integer)(getArguments().getSerializable(ARG_CLASS_TAG));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_list_cake_class;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.mRefreshLayout);
        recyclerView = view.findViewById(R.id.mRecycleView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                DensityUtils.dp2px(15.0F), true));

        // Inflated against recyclerView without attaching, so it gets list layout params. The
        // adapter shows it while goodsList is empty, and its refresh button runs autoRefresh.
        emptyView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.tv_refresh).setOnClickListener(v -> onEmptyRefreshClick(v));

        goodsList = new ArrayList<>();
        goodsAdapter = new QGSClassicGoodsAdapter(goodsList);
        goodsAdapter.bindToRecyclerView(recyclerView);
        goodsAdapter.setEmptyView(emptyView);
    }

    private void onEmptyRefreshClick(View view) {
        autoRefresh();
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void initListener() {
        // Each lambda is cast to its listener interface so that the matching overload of a is
        // picked.
        refreshLayout.a((OnRefreshListener) refreshEvent -> onRefresh(refreshEvent));
        refreshLayout.a((OnLoadMoreListener) refreshEvent -> onLoadMore(refreshEvent));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A position without a bean yields null here, and the click is then ignored.
                QGSClassicGoodsBean bean = goodsAdapter.getItem(position);
                if (bean != null) {
                    openDetail(bean.getProductId());
                }
            }
        });
    }

    private void onRefresh(RefreshLayout refreshEvent) {
        if (!loading) {
            refreshMode = true;
            new LoadTask().execute();
            // Setting the flag right after execute still takes effect before the request starts,
            // because LoadTask's post-execute step runs later on the main thread.
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout refreshEvent) {
        if (!loading) {
            refreshMode = false;
            new LoadTask().execute();
            loading = true;
        }
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    private void openDetail(int productId) {
        QGSProductDetailActivity.start(getActivity(), productId);
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Resets paging to page 1 and requests it directly, without checking or setting loading.
     */
    public void reloadFirstPage() {
        this.pageIndex = 1;
        this.refreshMode = true;
        this.initialPage = 1;
        loadData2();
    }

    private void loadData2() {
        Map<String, Object> queryMap = new HashMap<>();
        // Example: after two non-empty pages pageIndex is 3, so the query carries pageindex 3,
        // pagesize 20 and the fragment's tagBaseId.
        queryMap.put("pageindex", pageIndex);
        queryMap.put("pagesize", PAGE_SIZE);
        queryMap.put("tagBaseId", tagBaseId);
        MallApi.getInstance().getGoodsList(getActivity(), queryMap, new SimpleApiCallback<List<QGSClassicGoodsBean>>() {
            @Override
            public void onError(int i, String message) {
                AppUtils.handleErrorCode(getActivity(), i, message);
            }

            @Override
            public void onSuccess(List<QGSClassicGoodsBean> data) {
                onDataLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing loading here is what lets onRefresh and onLoadMore start another
                // request.
                loading = false;
                refreshLayout.c();
                refreshLayout.d();
            }
        });
    }

    private void onDataLoaded(List<QGSClassicGoodsBean> data) {
        // A refresh replaces the list even when the new page is empty, which leaves the adapter
        // showing emptyView.
        if (refreshMode) {
            goodsList.clear();
        }
        if (data == null || data.isEmpty()) {
            // Only an empty load-more result reaches the f call. A page shorter than PAGE_SIZE
            // still advances pageIndex, so the next load more asks for the following page.
            if (!refreshMode) {
                // 显示无更多数据
                refreshLayout.f();
            }
        } else {
            // 添加数据
            goodsList.addAll(data);
            // Example: page 1 returns 20 beans, so goodsList holds 20 and pageIndex becomes 2 for
            // the next load more.
            pageIndex+=1;
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {

        // Does nothing unless both inherited flags are true. Later visible calls only redraw the
        // adapter.
        if (!loaded || !visible) {
            return;
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        // The initialized flag makes the automatic refresh happen once per fragment instance.
        if (!initialized) {
            initialized = true;
            autoRefresh();
        }
    }

    /**
     * doWork runs on a background thread and returns null. onPostExecute then issues the real
     * request on the main thread, choosing by refreshMode as it stands at that moment.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return doWork(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onTaskDone(result);
        }

        protected String[] doWork(Void... params) {
            return null;
        }

        protected void onTaskDone(String result[]) {
            if (refreshMode) {
                reloadFirstPage();
            } else {
                loadData2();
            }
            super.onPostExecute(result);
        }
    }
}
