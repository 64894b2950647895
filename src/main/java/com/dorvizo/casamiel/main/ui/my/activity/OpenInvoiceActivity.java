/*
 * Shows a paged list of orders not yet invoiced, lets the user pick orders whose amounts together
 * stay within 10000, then sends the picked ids for an invoice preview and opens the edit screen
 * with the result. Pull-to-refresh and load-more both go through LoadInvoicesTask, whose
 * onPostExecute calls loadInvoiceList; isRefreshing decides whether the page resets to 1 and old
 * rows are cleared. isLoading is raised when a request starts and lowered in finishLoading from
 * the request's onFinish, so a second pull during a load is ignored. Selection state lives on each
 * UnInvoiceBean, and every change is followed by an adapter notify and updateSummary. onResume
 * calls autoRefresh each time the screen returns.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.PreviewInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.UnInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.invoice.UnInvoiceAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.InvoiceApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

/**
 * 未开票订单列表页面
 */
public class OpenInvoiceActivity extends BaseActivity {
    /**
     * 分页参数
     */
    private long pageIndex = 1;
    /**
     * Sent as pageSize with every list request; pageIndex counts pages from 1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 网络加载控制
     */
    private boolean isLoading;

    /**
     * 刷新控制
     */
    private boolean isRefreshing = true;

    /**
     * View
     */
    private View headView;
    private ImageButton backButton;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;
    private Button nextStepButton;
    /**
     * checkAllView's selected state mirrors isAllSelected, and openMoneyView shows the selected
     * total; both are set only in updateSummary.
     */
    private TextView checkAllView, openMoneyView;

    /**
     * Adapter
     */
    private UnInvoiceAdapter adapter;

    /**
     * 数据
     */
    private List<UnInvoiceBean> invoiceList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_invoice;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);
        checkAllView = findViewById(R.id.tv_check_all);
        openMoneyView = findViewById(R.id.tv_open_money);
        nextStepButton = findViewById(R.id.btn_next_step);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));

        DefaultItemDecoration itemDecoration =
                new DefaultItemDecoration(ContextCompat.getColor(getSelf(), R.color.view_color));
        recyclerView.addItemDecoration(itemDecoration);

        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // The caps limit how many detached views of each view type this pool keeps for reuse.
        viewPool.setMaxRecycledViews(10, 1);
        viewPool.setMaxRecycledViews(9, 20);

        // Inflated with the list as parent but not attached, so layout params resolve against the
        // list while addHeaderView does the actual adding.
        headView = getLayoutInflater().inflate(R.layout.layout_open_invoice_headview,recyclerView,false);
        headView.findViewById(R.id.tv_open_history).setOnClickListener(this::openHistory);
        recyclerView.addHeaderView(headView);
    }

    private void openHistory(View view){
        ActivityUtils.startActivity(getSelf(),InvoiceHistoryActivity.class);
    }

    @Override
    protected void initData() {
        invoiceList = new ArrayList<>();
        // onInvoicesLoaded later fills invoiceList in place with clear and addAll, then notifies
        // this adapter.
        adapter = new UnInvoiceAdapter(getSelf(),invoiceList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        // The casts pick which overload of a receives each lambda, since both listener types take
        // a RefreshLayout argument.
        refreshLayout.a((OnRefreshListener) (RefreshLayout evt) -> onRefresh(evt));
        refreshLayout.a((OnLoadMoreListener) (RefreshLayout evt) -> onLoadMore(evt));

        // A footer click fetches a banner to open; an item click flips that item's selection.
        adapter.setListener(new UnInvoiceAdapter.UnInvoiceListener() {
            @Override
            public void onFooterClick(View v) {
                requestBanner();
            }

            @Override
            public void onItemClick(View v, int position, UnInvoiceBean dataBean) {
                toggleSelection(position,dataBean);
            }
        });
    }


    /*********************
     ** 刷新，加载更多控制
     ********************/
    private void onRefresh(RefreshLayout evt) {
        if (!isLoading) {
            // isRefreshing must be set before the task runs, because loadInvoiceList reads it
            // later to choose between a reset and the next page.
            isRefreshing = true;
            new LoadInvoicesTask(this).execute();
        }
    }

    private void onLoadMore(RefreshLayout evt) {
        if (!isLoading) {
            isRefreshing = false;
            new LoadInvoicesTask(this).execute();
        }
    }

    /*********************
     ** 选中/取消 订单，状态更新
     ****************/
    private void toggleSelection(int position, UnInvoiceBean dataBean) {
        if (dataBean == null) {
            return;
        }

        // 审核：当新增所选条目金额大于1W元，则不允许选中，提示超过单次最大开票限制
        if (getSelectedAmount() + dataBean.getAmount() > 10000.0 &&
                !dataBean.isSelected()) {
            AppUtils.showToast(getSelf(),"单次选择最大金额不能大于10000元");
            return;
        }

        if (invoiceList != null) {
            // position indexes invoiceList directly, and the new state is the inverse of
            // dataBean's current state.
            invoiceList.get(position).setSelected(!dataBean.isSelected());
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateSummary();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_check_all:
                toggleSelectAll();
                break;

            case R.id.btn_next_step:
                submitSelected();
                break;

            default:
                break;
        }
    }


    /*********************
     ** 全选，取消全选 状态更新
     ********************/
    private void toggleSelectAll() {
        if (invoiceList == null || invoiceList.isEmpty()) {
            return;
        }

        // Whenever the sum of all loaded rows is 10000 or more, this button neither selects nor
        // clears anything. Example: rows 3000, 4000 and 2000 total 9000, so the toggle proceeds.
        if (getTotalAmount() >= 10000.0) {
            AppUtils.showToast(getSelf(),"总金额大于10000元，不能全选");
            return;
        }

        if (getSelectedAmount() >= 10000.0) {
            AppUtils.showToast(getSelf(),"单次选择最大金额不能大于10000元");
            return;
        }

        // All rows selected means clear them all; any unselected row means select every row.
        if (isAllSelected()) {
            for (UnInvoiceBean dataBean : invoiceList) {
                if (dataBean.isSelected()) {
                    dataBean.setSelected(false);
                }
            }
        } else {
            for (UnInvoiceBean dataBean : invoiceList) {
                if (!dataBean.isSelected()) {
                    dataBean.setSelected(true);
                }
            }
        }

        adapter.notifyDataSetChanged();
        updateSummary();
    }


    /*********************
     ** 统计状态信息
     ****************/
    private double getTotalAmount() {
        double totalAmount = 0;
        if (invoiceList != null) {
            for (UnInvoiceBean dataBean : invoiceList) {
                totalAmount += dataBean.getAmount();
            }
        }

        return totalAmount;
    }

    private void updateSummary() {
        checkAllView.setSelected(isAllSelected());
        // "#0.00" always gives two decimals and at least one integer digit, so 0 shows as "¥0.00"
        // and 1234.5 as "¥1234.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        openMoneyView.setText(String.format("¥%s",df.format(getSelectedAmount())));
    }


    private double getSelectedAmount() {
        double totalAmount = 0;

        if (invoiceList != null) {
            for (UnInvoiceBean dataBean : invoiceList) {
                if (dataBean.isSelected()) {
                    totalAmount += dataBean.getAmount();
                }
            }
        }

        return totalAmount;
    }

    private boolean isAllSelected() {
        // An empty list counts as not all selected, so the check-all view is off when nothing is
        // loaded.
        if (invoiceList == null || invoiceList.isEmpty()) {
            return false;
        }

        boolean isAllSelected = true;
        for (UnInvoiceBean dataBean : invoiceList) {
            // Once one unselected row is seen the flag stays false for the rest of the loop.
            if (isAllSelected && dataBean.isSelected()) {
                // do nothing
            } else {
                isAllSelected = false;
            }
        }

        return isAllSelected;
    }

    /**
     * Joins the ids of selected rows with commas in list order. For example, selected ids 12 and
     * 15 give "12,15", and no selection gives "", which previewInvoice rejects.
     */
    private String getSelectedIds() {
        String idsStr = "";
        if (invoiceList != null) {
            // 提取选中条目的ID
            for (UnInvoiceBean dataBean : invoiceList) {
                if (dataBean.isSelected()) {
                    if (TextUtils.isEmpty(idsStr)) {
                        idsStr = String.valueOf(dataBean.getId());
                    } else {
                        idsStr = idsStr + "," + dataBean.getId();
                    }
                }
            }
        }

        return idsStr;
    }

    /**********************
     * ** 页面功能 -- 提交、列表加载、发票预览
     *******************/
    private void submitSelected() {
        // 审核 -- 不存在未开票选项的时候给出提示
        if (invoiceList == null ||invoiceList.isEmpty()) {
            AppUtils.showToast(getSelf(),"暂无符合条件的开票记录");
            return;
        }

        // A loaded list with nothing selected reaches previewInvoice with an empty string, which
        // shows its own toast.
        String ids = getSelectedIds();
        previewInvoice(ids);
    }

    /**
     * doInBackground does no work; the task only defers loadInvoiceList to onPostExecute on the
     * main thread. The WeakReference keeps a queued task from holding the activity, and if the
     * activity is gone the load is skipped.
     */
    private static class LoadInvoicesTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<OpenInvoiceActivity> activityRef;

        LoadInvoicesTask(OpenInvoiceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            OpenInvoiceActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadInvoiceList();
            }

            super.onPostExecute(result);
        }
    }

    public void loadInvoiceList() {
        // A refresh resets pageIndex first, while load-more requests whatever page pageIndex
        // already points to.
        if (isRefreshing) {
            refreshInvoiceList();
        } else {
            requestInvoiceList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the edit or history screens reloads the list
        // from page 1.
        autoRefresh();
    }

    public void refreshInvoiceList() {
        // 通过该参数 在调用列表前 置空旧数据，此处在列表请求时判断
        pageIndex = 1;
        // Set again so onInvoicesLoaded clears the old rows, even when this is reached from a path
        // other than onRefresh.
        isRefreshing = true;
        requestInvoiceList();
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * 完成刷新或加载
     */
    private void finishLoading() {
        // Reached from onFinish after success or error, so isLoading is cleared either way and the
        // next pull can proceed.
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }



    /*********************
     ** 请求处理
     ********************/
    private void requestInvoiceList() {
        // Raised here and lowered only in finishLoading; onRefresh and onLoadMore check it before
        // starting a task.
        isLoading = true;
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("pageSize", PAGE_SIZE);
        InvoiceApi.getInstance().getUnInvoiceList(getSelf(), paramMap, new SimpleApiCallback<List<UnInvoiceBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(),code,msg);
            }

            @Override
            public void onSuccess(List<UnInvoiceBean> result) {
                onInvoicesLoaded(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }

    /**
     * Example: a refresh returning 20 rows clears the list, adds 20 and moves pageIndex from 1 to
     * 2; a load-more returning 5 makes 25 rows and pageIndex 3; a load-more returning nothing
     * leaves rows and pageIndex unchanged. A refresh returning nothing leaves the list empty, and
     * updateSummary then drops the selected total to 0 since cleared rows no longer count.
     */
    private void onInvoicesLoaded(List<UnInvoiceBean> list) {
        if (invoiceList == null) {
            invoiceList = new ArrayList<>();
        }

        if (isRefreshing) {
            invoiceList.clear();
        }

        if (list == null || list.isEmpty()) {
            if (!isRefreshing) {
                refreshLayout.f();
            }
        } else {
            invoiceList.addAll(list);
            pageIndex++;
        }

        adapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * On success the preview result goes to openEditInvoice, which ignores a null result.
     */
    private void previewInvoice(String ids) {
        if (TextUtils.isEmpty(ids)) {
            AppUtils.showToast(getSelf(),"请至少选择一项开票");
            return;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("ids", ids);
        InvoiceApi.getInstance().getInvoicePreview(getSelf(), paramMap, new SimpleApiCallback<PreviewInvoiceBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(),code,msg);
            }

            @Override
            public void onSuccess(PreviewInvoiceBean result) {
                openEditInvoice(result);
            }
        });
    }

    /**
     * Only the first entry of the result is opened; an empty or null list, or a null first entry,
     * does nothing.
     */
    private void requestBanner(){
        StoreApi.getInstance().getBoothList(getSelf(), "Kw1Vle", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(),code,msg);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> result) {
                if (result!=null && !result.isEmpty()){
                    BannerInfoBean _proBean = result.get(0);
                    if (_proBean!=null){
                        BannerLinkHelper.openBanner(getSelf(),_proBean);
                    }
                }
            }
        });
    }

    private void openEditInvoice(PreviewInvoiceBean bean) {
        if (bean == null) {
            return;
        }

        EditInvoiceActivity.start(getSelf(), bean);
    }
}
