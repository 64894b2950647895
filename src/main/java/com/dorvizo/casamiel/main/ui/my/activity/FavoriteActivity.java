/*
 * Shows the user's favorited products in a paged grid with pull-to-refresh and load-more, and lets
 * the user open a product or remove it from favorites. The refresh and load-more listeners each
 * set firstPage and start a LoadTask. Its onPostExecute, on the main thread, either resets paging
 * or requests the next page through loadFavorites. The result goes to onFavoritesLoaded, which
 * clears the list only for a first page and advances pageIndex only when items arrive. The
 * request's onFinish clears the shared loading flag. Resuming, tapping retry on the empty view and
 * a successful removal all start a refresh through autoRefresh.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.FavoriteBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.FavoriteAdapter;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.ProductApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class FavoriteActivity extends BaseActivity {
    private ImageButton backButton;
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    private View emptyView;
    /**
     * This is the same list instance handed to FavoriteAdapter, so it is changed in place with
     * clear and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<FavoriteBean> favorites; // 列表数据源
    private FavoriteAdapter adapter;
    /**
     * Next page number to request: it starts at 1 and grows by one only for each non-empty page,
     * so after two non-empty loads it is 3.
     */
    private long pageIndex = 1; // 页码
    private static final int PAGE_SIZE = 20; // 每页大小
    /**
     * Set by the listener that started the current load, then read by LoadTask and
     * onFavoritesLoaded to choose between replacing the list and appending to it.
     */
    private boolean firstPage = true;
    private int refreshPage = 1; // 当前刷新
    /**
     * Prevents overlapping loads: it is set when a LoadTask starts and cleared only in the
     * request's onFinish, so a second pull while a request is in flight is ignored.
     */
    private boolean loading; // 正在加载

    /**
     * 生命周期方法
     */

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground, for example back from product detail, reloads the list
        // from page 1.
        autoRefresh();
    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        gridView = findViewById(R.id.grideView);
        // Inflated without a parent and then added beside the grid so that setEmptyView can show
        // it whenever the adapter has no items. Its retry text is made visible and calls
        // autoRefresh.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_refresh)).setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.tv_refresh)).setOnClickListener(this::onEmptyRetryClick);
        ((ViewGroup) gridView.getParent()).addView(emptyView);
        gridView.setEmptyView(emptyView);
        // init dataset
        favorites = new ArrayList<>();
        // init adapter
        adapter = new FavoriteAdapter(this, favorites);
        gridView.setAdapter(adapter);
    }

    private void onEmptyRetryClick(View view) {
        autoRefresh();
    }

    /**
     * 监听
     */
    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        // A long press shows the delete control on that item; a plain click opens the product
        // detail.
        gridView.setOnItemLongClickListener(this::onItemLongClick);
        gridView.setOnItemClickListener(this::onItemClick);
        // set adapter listener
        adapter.setListener(new FavoriteAdapter.FavoriteListener() {

            @Override
            public void onRestore(int position) {
                FavoriteBean bean = favorites.get(position);
                openProductDetail(bean.getProductBaseId());
            }

            @Override
            public void onDelete(int position) {
                FavoriteBean bean = favorites.get(position);
                confirmDelete(position, bean);
            }

            @Override
            public void onAddToCart(int position) {
                // hide remove button
                FavoriteBean bean = favorites.get(position);
                // Only clears this item's delete flag and redraws; no request is made here.
                bean.setShowDelete(false);
                adapter.notifyDataSetChanged();
            }
        });

        // The casts pick the refresh-listener and load-more-listener overloads of the same method
        // for each method reference.
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    private boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        FavoriteBean bean = favorites.get(position);
        bean.setShowDelete(true);
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so the item's click listener is not also fired.
        return true;
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        FavoriteBean bean = favorites.get(position);
        openProductDetail(bean.getProductBaseId());
    }

    private void onRefresh(RefreshLayout refreshlayout) {
        if (!loading) {
            // Marks a first-page load; LoadTask will then call resetPaging, so pageIndex returns
            // to 1 and the list is replaced.
            firstPage = true;
            new LoadTask().execute();
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        if (!loading) {
            // Keeps pageIndex as advanced by the last non-empty page, so the next page is appended
            // after the current items.
            firstPage = false;
            new LoadTask().execute();
            loading = true;
        }
    }


    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }


    /**
     * 进入商品详情
     */
    private void openProductDetail(int productId) {
        ProductDetailActivity.launch(getSelf(), productId);
    }

    /**
     * 重置分页
     */
    public void resetPaging() {
        // Called from LoadTask for a first-page load; after resetting, it immediately requests
        // page 1.
        pageIndex = 1;
        firstPage = true;
        refreshPage = 1;
        loadFavorites();
    }

    /**
     * Does no work off the main thread; its only effect is that onPostExecute runs on the UI
     * thread, which then decides which page to request.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            if (firstPage) {
                resetPaging();
            } else {
                loadFavorites();
            }
            super.onPostExecute(strings);
        }

    }

    /**
     * 加载收藏
     */
    private void loadFavorites() {
        Map<String, Object> param = new HashMap<>();
        // For example, after one non-empty load the request asks for pageIndex 2 with pageSize 20.
        param.put("pageIndex", pageIndex);
        param.put("pageSize", PAGE_SIZE);
        ProductApi.getInstance().getMyCollectList(this, param, new SimpleApiCallback<List<FavoriteBean>>() {

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(FavoriteActivity.this, code, message);
            }

            @Override
            public void onSuccess(List<FavoriteBean> data) {
                onFavoritesLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the flag here lets the next refresh or load-more gesture start a new
                // load.
                loading = false;
                refreshLayout.c();
                refreshLayout.d();
            }
        });
    }


    /**
     * 收藏数据加载完成
     */
    private void onFavoritesLoaded(List<FavoriteBean> data) {
        if (firstPage) {
            // For a first page the old items are dropped before adding, so an empty first page
            // leaves the list empty and the empty view appears.
            favorites.clear();
        }
        // A null or empty page leaves pageIndex unchanged, so a later load-more asks for the same
        // page again. Only on a non-first page is the refresh layout told as well.
        if (data == null || data.isEmpty()) {
            if (!firstPage) {
                refreshLayout.f();
            }
        } else {
            favorites.addAll(data);
            // 页码 +1
            pageIndex += 1;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 弹出删除确认框
     */
    private void confirmDelete(final int position, final FavoriteBean bean) {
        // Only the positive button goes on to cancelFavorite, passing the position and bean
        // captured when delete was tapped.
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要删除吗？")
                .setPositiveButtonText("确定", (dialog, which) -> {
                    dialog.dismiss();
                    cancelFavorite(position, bean);
                })
                .setNegativeButtonText("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .getDialog()
                .show();
    }


    /**
     * 取消收藏
     */
    private void cancelFavorite(final int position, final FavoriteBean bean) {
        if (bean == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // The server removes the item by productBaseId, not by list position. After success the
        // whole list is reloaded rather than the row being removed locally.
        param.put("productBaseId", bean.getProductBaseId());
        ProductApi.getInstance().cancelCollect(getSelf(), param, new SimpleApiCallback<String>() {

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "已取消收藏");
                autoRefresh();
            }
        });
    }

    private void autoRefresh() {
        // Skips the refresh if initView has not yet assigned refreshLayout.
        if (null != refreshLayout) {
            refreshLayout.h();
        }
    }

}
