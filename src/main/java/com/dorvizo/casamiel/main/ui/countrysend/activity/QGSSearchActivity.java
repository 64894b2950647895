/*
 * Searches products by the typed name and shows the results in a two-column grid that pages
 * forward on load-more. Pressing search on the keyboard checks the text and calls autoRefresh. The
 * refresh and load-more listeners set the shared loading and refreshing flags and start a
 * SearchTask, whose main-thread callback either restarts from page 1 or asks for the next page.
 * The request callback replaces or appends to the shared searchResults list, advances pageIndex,
 * and finally clears loading, so only one request runs at a time.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSearchBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSSearchAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.GridSpacingItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.MyClearEditText;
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

public class QGSSearchActivity extends BaseActivity {

    private ImageButton backButton;
    private MyClearEditText searchInput;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QGSSearchAdapter adapter;
    /**
     * Backing list shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps reading this same instance.
     */
    private List<QGSSearchBean> searchResults;

    /**
     * loading blocks a second request until the current one finishes. refreshing chooses between
     * restarting at page 1 and appending the next page. pageIndex is the next page to ask for and
     * starts at 1.
     */
    private boolean loading;
    private boolean refreshing = true;
    private long pageIndex = 1;
    private static final int PAGE_SIZE = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgssearch;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        searchInput = findViewById(R.id.et_search);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        searchResults = new ArrayList<>();
        adapter = new QGSSearchAdapter(searchResults);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getSelf(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = DensityUtils.dp2px(12.0f);
        // The spacing decoration uses the same two columns as the layout manager above; 12 dp is
        // converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                QGSSearchBean item = QGSSearchActivity.this.adapter.getItem(position);
                if (item == null) {
                    return;
                }
                QGSProductDetailActivity.start(QGSSearchActivity.this.getSelf(), item.getProductId());
            }
        });
        AppUtils.showKeyboard(searchInput);
    }

    /**
     * Every editor action is reported as handled by returning true, but only the search action
     * starts a query.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
        }
        return true;
    }

    /**
     * Ignored while a request is in flight. Otherwise it marks a restart from the first page and
     * hands the request to SearchTask.
     */
    private void onRefresh(RefreshLayout ev) {
        if (loading) {
            return;
        }
        loading = true;
        refreshing = true;
        new SearchTask().execute();
    }

    /**
     * Same guard as onRefresh, but with refreshing false, so the task asks for pageIndex without
     * clearing the existing results.
     */
    private void onLoadMore(RefreshLayout ev) {
        if (loading) {
            return;
        }
        loading = true;
        refreshing = false;
        new SearchTask().execute();
    }

    @Override
    public void onSingleClick(View v) {
        if (v.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

    private void performSearch() {
        String query = searchInput.getText().toString().trim();
        // An empty or whitespace-only query only shows a prompt, leaving the keyboard and the
        // results untouched.
        if (TextUtils.isEmpty(query)) {
            AppUtils.showToast(this, "请输入商品名称");
            return;
        }
        AppUtils.hideKeyboard(this);
        autoRefresh();
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Called from the request's onFinish and from the empty-query path, so loading is released
     * whether the call succeeds, fails or is never sent.
     */
    private void resetRefreshState() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    public void reloadFirstPage() {
        pageIndex = 1;
        refreshing = true;
        requestSearchPage();
    }

    /**
     * The query is read again at send time, so any text edited after the search key was pressed is
     * what gets sent.
     */
    private void requestSearchPage() {
        String query = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            resetRefreshState();
            AppUtils.showToast(this, "请输入商品名称");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", query);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        // onError only reports the error, leaving pageIndex and the list unchanged so the same
        // page can be asked for again.
        MallApi.getInstance().searchProductList(this, params, new SimpleApiCallback<List<QGSSearchBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(QGSSearchActivity.this, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<QGSSearchBean> data) {
                updateResults(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetRefreshState();
            }
        });
    }

    private void updateResults(List<QGSSearchBean> data) {
        // Clearing happens before the empty check, so a refresh that returns nothing leaves an
        // empty grid.
        if (refreshing) {
            searchResults.clear();
        }
        // pageIndex grows only when a page has items. After pages 1 and 2 it is 3; an empty
        // load-more keeps it at 3 and calls f() instead.
        if (data == null || data.isEmpty()) {
            if (!refreshing) {
                refreshLayout.f();
            }
        } else {
            searchResults.addAll(data);
            pageIndex++;
        }
        adapter.notifyDataSetChanged();
    }

    // Runs an empty background step, then requests the page on the main thread.
    private class SearchTask extends AsyncTask<Void, Void, String[]> {

        protected String[] runInBackground(Void... params) {
            return null;
        }

        protected void onTaskResult(String[] result) {
            // refreshing is read here, on the main thread after the empty background step, not
            // when the task was created.
            if (refreshing) {
                reloadFirstPage();
            } else {
                requestSearchPage();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onTaskResult(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return runInBackground(params);
        }
    }
}
