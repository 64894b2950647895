/*
 * Shows a paged list of the user's invoice history and opens a detail screen for a selected entry.
 * The refresh layout's refresh and load-more events set the refreshing flag and start
 * LoadInvoicesTask, whose onPostExecute calls loadInvoices on the main thread; that either resets
 * to page one or asks for the next page. requestInvoices sends pageIndex and PAGE_SIZE to
 * InvoiceApi, onInvoicesLoaded clears or appends to the shared invoices list that the adapter
 * displays and advances pageIndex, and finishLoading clears the loading flag. The list is reloaded
 * each time the screen resumes.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.InvoiceHistoryBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.invoice.InvoiceHistoryAdapter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.InvoiceApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class InvoiceHistoryActivity extends BaseActivity {

    /**
     * Rows asked for per request, sent as pageSize.
     */
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;

    private InvoiceHistoryAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initData, so onInvoicesLoaded changes it
     * in place and then notifies the adapter instead of passing it a new list.
     */
    private ArrayList<InvoiceHistoryBean> invoices;

    /* for recycler paging */
    private boolean refreshing = true;
    /**
     * Set in requestInvoices and cleared in finishLoading; while it is true, refresh and load-more
     * events start no new task.
     */
    private boolean loading;
    /**
     * One-based page to request next; it advances only when a page comes back with rows, e.g.
     * after pages 1 and 2 both return rows it is 3.
     */
    private long pageIndex = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_history;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after creation, so coming back from the
        // detail screen reloads the list.
        autoRefresh();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecoration(
                ContextCompat.getColor(this, R.color.view_color)));
    }

    @Override
    protected void initData() {
        invoices = new ArrayList<>();
        adapter = new InvoiceHistoryAdapter(this, invoices);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);

        // The casts pick which listener type each lambda is registered as, since both
        // registrations use the same method name.
        refreshLayout.a((OnRefreshListener) event -> onRefresh(event));
        refreshLayout.a((OnLoadMoreListener) event -> onLoadMore(event));
        adapter.setListener(new InvoiceHistoryAdapter.InvoiceListener() {
            @Override
            public void onItemClick(View view, int position, InvoiceHistoryBean invoice) {
                if (invoice == null) return;
                // Only status 1 opens the detail screen; any other status shows a toast and leaves
                // this screen.
                if (invoice.getStatus() != 1) {
                    AppUtils.showToast(InvoiceHistoryActivity.this, "请重新选择开票");
                    onBackPressed();
                } else {
                    InvoiceDetailActivity.start(InvoiceHistoryActivity.this, invoice);
                }
            }

            @Override
            public void onEmptyClick(View view) {
                autoRefresh();
            }
        });
    }

    // Does no background work; only defers the load to onPostExecute.
    private static class LoadInvoicesTask extends AsyncTask<Void, Void, String[]> {

        private WeakReference<InvoiceHistoryActivity> activityRef;

        /**
         * Held weakly so a pending task does not keep the activity reachable; onPostExecute skips
         * the load if the activity has been collected.
         */
        LoadInvoicesTask(InvoiceHistoryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] urls) {
            InvoiceHistoryActivity activity = activityRef.get();
            if (activity != null) activity.loadInvoices();
            super.onPostExecute(urls);
        }
    }

    private void onRefresh(RefreshLayout event) {
        if (!loading) {
            refreshing = true;
            new LoadInvoicesTask(this).execute();
        }
    }

    private void onLoadMore(RefreshLayout event) {
        if (!loading) {
            refreshing = false;
            new LoadInvoicesTask(this).execute();
        }
    }

    @Override
    public void onSingleClick(View v) {
        if (v.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

    public void loadInvoices() {
        // The event handler set refreshing just before starting the task, so this picks between a
        // first-page reload and the next page.
        if (refreshing) {
            reloadFirstPage();
        } else {
            requestInvoices();
        }
    }

    public void reloadFirstPage() {
        pageIndex = 1;
        refreshing = true;
        requestInvoices();
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    private void finishLoading() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private void requestInvoices() {
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        InvoiceApi.getInstance().getInvoiceHistory(this, params, new SimpleApiCallback<List<InvoiceHistoryBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<InvoiceHistoryBean> invoices) {
                onInvoicesLoaded(invoices);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Kept in onFinish rather than onSuccess so the error branch does not have to
                // clear the loading flag itself.
                finishLoading();
            }
        });
    }

    private void onInvoicesLoaded(List<InvoiceHistoryBean> invoices) {
        if (this.invoices == null) {
            this.invoices = new ArrayList<>();
        }
        // A refresh drops the old rows before the empty check, so an empty first page leaves the
        // list empty.
        if (refreshing) {
            this.invoices.clear();
        }
        if (invoices == null || invoices.isEmpty()) {
            // An empty page during load-more leaves pageIndex unchanged, so a later load-more asks
            // for that same page again.
            if (!refreshing) {
                refreshLayout.f();
            }
        } else {
            this.invoices.addAll(invoices);
            pageIndex++;
        }
        adapter.notifyDataSetChanged();
    }

}
