/*
 * Shows a two-column, paged grid of products for one tag base id and opens a product's detail page
 * on tap. The first load happens once, from loadData, which calls h() on the refresh layout; the
 * refresh and load-more listeners then execute a LoadTask whose onPostExecute calls reload or
 * requestGoods. The loading flag keeps one request at a time through the listeners, refreshMode
 * tells showGoods whether to replace or append, and pageIndex advances only when a page brings
 * items.
 */
package com.dorvizo.casamiel.main.ui.store.fragment;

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
import com.dorvizo.casamiel.main.modle.bean.store.CakeClassifyBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.recycleview.GridSpacingItemDecoration;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.CakeClassifyAdapter;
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

import unnamed.ProductApi;
import unnamed.SimpleApiCallback;

/**
 * 蛋糕分类下的商品列表
 */
public class CakeClassListFragment extends BaseFragment {
    /**
     * Sent as pagesize, but a page is not checked against it, so only an empty page leads to the
     * f() call in showGoods.
     */
    private static final int PAGE_SIZE = 20;
    private static final String ARG_CLASS_TAG = "cakeclasslistfragment";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CakeClassifyAdapter goodsAdapter;
    private View emptyView;

    private List<CakeClassifyBean> goodsList;

    /**
     * Next page to request, starting at 1; reload resets it and showGoods increments it after each
     * non-empty page.
     */
    private long pageIndex = 1;
    private boolean loading;
    private boolean initialized;
    private boolean refreshMode = true;
    /**
     * Stays 1 when the fragment is created without arguments.
     */
    private int tagBaseId = 1;

    public static CakeClassListFragment newInstance(int tagBaseId) {
        CakeClassListFragment fragment = new CakeClassListFragment();
        Bundle bundle = new Bundle();
        // The id is boxed to an Integer and stored as a Serializable; onCreate unboxes it with a
        // cast, so both ends must keep the same key and type.
        bundle.putSerializable(ARG_CLASS_TAG, tagBaseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagBaseId = (Integer) (getArguments().getSerializable(ARG_CLASS_TAG));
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
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The decoration's span count of 2 matches the layout manager's two columns; changing one
        // without the other misplaces the gaps. 15 dp is turned into pixels for the screen
        // density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dp2px(15.0F), true));

        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setOnClickListener(v -> autoRefresh());

        goodsList = new ArrayList<>();
        goodsAdapter = new CakeClassifyAdapter(goodsList);
        goodsAdapter.bindToRecyclerView(recyclerView);
        // showGoods edits goodsList and then calls notifyDataSetChanged, so this field must stay
        // the list handed to the adapter; assigning a new list would leave the adapter showing the
        // old one.
        goodsAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void initListener() {
        // The casts pick which overload of a receives each method reference, one as the refresh
        // listener and one as the load-more listener.
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The null check skips a position with no item in the adapter.
                CakeClassifyBean bean = goodsAdapter.getItem(position);
                if (bean != null) {
                    ProductDetailActivity.launch(getActivity(), bean.getProductId());
                }
            }
        });
    }

    private void onRefresh(RefreshLayout event) {
        // Ignored while a request runs. loading is set right after execute, and onPostExecute runs
        // later on the main thread, so a second call in between is dropped.
        if (!loading) {
            refreshMode = true;
            new LoadTask().execute();
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout event) {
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

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Starts page 1 directly, without LoadTask and without checking or setting loading.
     */
    public void reload() {
        pageIndex = 1;
        refreshMode = true;
        requestGoods();
    }

    private void requestGoods() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageindex", pageIndex);
        params.put("pagesize", PAGE_SIZE);
        params.put("tagBaseId", tagBaseId);
        ProductApi.getInstance().getProductList(getActivity(), params, new SimpleApiCallback<List<CakeClassifyBean>>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getActivity(), code, message);
            }

            @Override
            public void onSuccess(List<CakeClassifyBean> data) {
                showGoods(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // loading is cleared only here, so every later refresh and load-more through the
                // listeners depends on this callback running.
                loading = false;
                refreshLayout.c();
                refreshLayout.d();
            }
        });
    }

    private void showGoods(List<CakeClassifyBean> data) {
        // Example: a refresh whose page 1 brings 20 items clears the old list, adds 20 and moves
        // pageIndex to 2; a load-more that then gets an empty list keeps pageIndex at 2 and calls
        // f() on the layout. An empty refresh just leaves the list cleared.
        if (refreshMode) {
            goodsList.clear();
        }
        if (data == null || data.isEmpty()) {
            if (!refreshMode) {
                refreshLayout.f();
            }
        } else {
            goodsList.addAll(data);
            pageIndex++;
        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // loaded and visible are inherited; initialized is set before the refresh, so this first
        // load happens only once per fragment instance.
        if (!loaded || !visible || initialized) {
            return;
        }
        initialized = true;
        autoRefresh();
    }

    // Does no background work; the request is started once the task posts back to the main thread.
    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // refreshMode is read when the task posts back, so it reflects the last onRefresh or
            // onLoadMore that started a task.
            if (refreshMode) {
                reload();
            } else {
                requestGoods();
            }
            super.onPostExecute(result);
        }
    }
}
