/*
 * Lets the user search stores by name and pick one, returning the chosen store to the caller as an
 * activity result. Any edit to the search box, or a tap on the empty view's refresh text, calls
 * autoRefresh. The refresh and load-more listeners each run a StoreSearchTask, whose onPostExecute
 * either resets paging and loads page one or loads the next page. loadStores sends the trimmed
 * query, page index, page size and the intent's coordinates to StoreApi, and updateStoreList
 * merges the returned page into the list the adapter shows. The loading flag stops a second
 * request from starting until the callback's onFinish clears it.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.activity.StoreDetailActivity;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.store.adapter.TakeSelfStoreAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.MyClearEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PermissionHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

public class SearchStoreActivity extends BaseActivity {

    /**
     * Result code passed to setResult when a store row is tapped; the chosen StoreBean goes into
     * the result bundle under EXTRA_DATA.
     */
    public static int RESULT_CODE_SELECT_STORE = 1003;
    public static String EXTRA_DATA = "data";
    private final static int PAGE_SIZE = 20;

    private ImageButton backButton;
    private MyClearEditText searchEditText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * True from the moment a request starts until the API callback's onFinish runs resetLoadState;
     * onRefresh and onLoadMore do nothing while it is set.
     */
    private boolean loading;
    /**
     * Page to request next. It is reset to 1 on refresh and incremented only when a page comes
     * back non-empty, so after an empty page the next load-more asks for the same page again.
     */
    private long pageIndex = 1;
    /**
     * Chooses between replacing the list (true) and appending to it (false). onRefresh and
     * onLoadMore set it before the task runs, and updateStoreList reads it again when results
     * arrive.
     */
    private boolean refreshing = true;
    private int currentPage = 1;

    private List<StoreBean> storeList;
    private TakeSelfStoreAdapter adapter;

    /**
     * Sent with every search; both stay 0.0 when the intent carries no "lat" or "lng" extra.
     */
    private double latitude, longitude;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRefresh checks refreshLayout for null, so nothing happens here if the views were not
        // looked up yet.
        autoRefresh();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        searchEditText = findViewById(R.id.et_search);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CustomDecoration(getSelf(), LinearLayoutManager.VERTICAL, R.drawable.recyclerview_divider_light));

        // Inflated against the RecyclerView as parent but not attached, so its layout params fit
        // the list; the adapter shows it while storeList is empty.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.tv_refresh).setOnClickListener(this::onEmptyRefreshClick);

        // The adapter is built on this same list instance, and updateStoreList changes it in place
        // and then notifies the adapter, so the field must not be reassigned.
        storeList = new ArrayList<>();
        adapter = new TakeSelfStoreAdapter(storeList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
    }

    private void onEmptyRefreshClick(View view) {
        autoRefresh();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("lat")){
                latitude = bundle.getDouble("lat");
            }

            if (bundle.containsKey("lng")){
                longitude = bundle.getDouble("lng");
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        searchEditText.setTextChangeListener(new MyClearEditText.OnTextChangeListener() {
            @Override
            public void beforeTextChanged2(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged2(Editable s) {
                // Every change to the text goes through autoRefresh; if a request is still
                // loading, onRefresh ignores it.
                autoRefresh();
            }
        });

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks the row as selected, puts the tapped store in the result with
                // RESULT_CODE_SELECT_STORE, and closes through onBackPressed.
                SearchStoreActivity.this.adapter.setSelectedPosition(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(SearchStoreActivity.EXTRA_DATA, (Serializable) SearchStoreActivity.this.adapter.getItem(position));
                intent.putExtras(bundle);
                setResult(SearchStoreActivity.RESULT_CODE_SELECT_STORE, intent);
                onBackPressed();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem returns null for a position outside the data, so both branches check
                // item before using it.
                StoreBean item = (StoreBean) SearchStoreActivity.this.adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv_detail:
                        if (item != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", item);
                            ActivityUtils.startActivityWithBundle(getSelf(), StoreDetailActivity.class, bundle);
                        }
                        break;
                    case R.id.iv_phone:
                        if (item != null) {
                            dialPhone(item.getPhone());
                        }
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Both listeners end in StoreSearchTask; they differ only in the refreshing value they set
        // first.
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    private void onRefresh(RefreshLayout event) {
        // loading is set after execute(); onPostExecute runs later on the main thread, so no
        // result can arrive before the flag is set.
        if (!loading) {
            refreshing = true;
            new StoreSearchTask().execute();
            loading = true;
        }
    }

    private void onLoadMore(RefreshLayout event) {
        if (!loading) {
            refreshing = false;
            new StoreSearchTask().execute();
            loading = true;
        }
    }

    private void dialPhone(final String phone) {
        // Stores without a phone number do nothing on tap and never reach PermissionHelper.
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        PermissionHelper.callPhone(getSelf(), phone);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * doInBackground does no work and returns null. The task only moves the choice between
     * refreshStores and loadStores to onPostExecute, which runs on the main thread after the
     * current listener returns.
     */
    private class StoreSearchTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] s) {
            if (refreshing) {
                refreshStores();
            } else {
                loadStores();
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Goes back to page one; because refreshing is true, updateStoreList clears the old rows
     * before adding the new ones.
     */
    public void refreshStores() {
        pageIndex = 1;
        refreshing = true;
        currentPage = 1;
        loadStores();
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Runs from onFinish after both success and error, so loading is cleared however the request
     * ends.
     */
    private void resetLoadState() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private void loadStores() {
        Map<String, Object> params = new HashMap<>();
        // Example: typing "  park " on a fresh refresh sends storeName "park", pageIndex 1 and
        // pageSize 20. The next load-more sends pageIndex 2 only if page one was non-empty.
        params.put("storeName", searchEditText.getText().toString().trim());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        params.put("lat", latitude);
        params.put("lng", longitude);
        StoreApi.getInstance().getAllStoresByName(this, params, true, new SimpleApiCallback<List<StoreBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(SearchStoreActivity.this, code, msg);
            }

            @Override
            public void onSuccess(List<StoreBean> data) {
                updateStoreList(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetLoadState();
            }
        });
    }

    private void updateStoreList(List<StoreBean> data) {
        // On refresh the old rows are dropped before the new page is added. On load-more, a null
        // or empty page calls f() on refreshLayout and leaves pageIndex unchanged.
        if (refreshing) {
            storeList.clear();
        }
        if (data == null || data.isEmpty()) {
            if (!refreshing) {
                refreshLayout.f();
            }
        } else {
            storeList.addAll(data);
            pageIndex++;
        }
        // The adapter is notified even when nothing was added, so a cleared list switches to the
        // empty view.
        adapter.notifyDataSetChanged();
    }
}
