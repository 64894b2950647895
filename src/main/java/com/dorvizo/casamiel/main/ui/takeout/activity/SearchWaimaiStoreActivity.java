/*
 * Searches delivery stores by name around a given position and returns the chosen one to the
 * caller. Each text change calls h() on the refresh layout, whose refresh listener requests page 1
 * for the trimmed name, and load-more asks for the next page. Only one request runs at a time: a
 * refresh wanted during a request sets refreshPending, and onFinish starts it when the request
 * ends, so the list catches up with the latest text.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.content.Intent;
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
import com.dorvizo.casamiel.main.ui.takeout.adapter.TakeOutStoreAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.MyClearEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

/**
 * 搜索外卖门店
 */
public class SearchWaimaiStoreActivity extends BaseActivity {

    /**
     * Result code and extra key under which the chosen StoreBean goes back to the caller.
     */
    public static int resultCode = 1004;
    public static String dataKey = "data";
    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private MyClearEditText searchEditText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    private boolean loading;
    private long pageIndex = 1;
    /**
     * True while the running request is for page 1, so onSuccess replaces the list instead of
     * appending to it.
     */
    private boolean refreshing = true;
    /**
     * Set when a refresh is wanted while loading; several such wishes collapse into one rerun.
     */
    private boolean refreshPending;

    private List<StoreBean> storeList;
    private TakeOutStoreAdapter adapter;

    /**
     * Both stay 0.0 when the starting intent has no extras or lacks the keys, since getDouble
     * returns 0.0 for a missing key.
     */
    private double latitude, longitude;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshLayout is only assigned in initView, so initView must have run by the end of
        // super.onCreate or this line fails.
        refreshLayout.h();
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

        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        // The empty view's refresh button goes through the same layout call as typing.
        emptyView.findViewById(R.id.tv_refresh).setOnClickListener(v -> refreshLayout.h());

        storeList = new ArrayList<>();
        adapter = new TakeOutStoreAdapter(storeList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getDouble("lat");
            longitude = bundle.getDouble("lng");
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
                // Example: typing two characters while page 1 for the old text loads sets
                // refreshPending twice; when that request finishes, one refresh runs with both
                // characters in the box.
                if (loading) {
                    refreshPending = true;
                }
                refreshLayout.h();
            }
        });

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                Intent intent = new Intent();
                // The chosen StoreBean travels as an extra under dataKey with resultCode, and
                // onBackPressed then closes the screen.
                intent.putExtra(dataKey, adapter.getItem(position));
                setResult(resultCode, intent);
                onBackPressed();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                StoreBean item = adapter.getItem(position);
                // Nothing happens when the position has no item.
                if (item == null) return;
                switch (view.getId()) {
                    case R.id.iv_detail:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", item);
                        ActivityUtils.startActivityWithBundle(getSelf(), StoreDetailActivity.class, bundle);
                        break;
                    case R.id.iv_phone:
                        // The call is placed only when the store has a phone number.
                        if (!TextUtils.isEmpty(item.getPhone())) {
                            PermissionHelper.callPhone(getSelf(), item.getPhone());
                        }
                        break;
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
            }
        });
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    private void onRefresh(RefreshLayout layout) {
        // A refresh resets pageIndex to 1; one asked for during a request is not dropped but
        // deferred through refreshPending.
        if (!loading) {
            loading = true;
            refreshing = true;
            pageIndex = 1;
            loadStores();
        } else {
            refreshPending = true;
        }
    }

    private void onLoadMore(RefreshLayout layout) {
        // Unlike a refresh, a load-more asked for during a request is dropped, not deferred.
        if (!loading) {
            loading = true;
            refreshing = false;
            loadStores();
        }
    }

    @Override
    public void onSingleClick(View view) {
        if (view.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

    /**
     * pageIndex goes out as a long, and storeName is the trimmed box text, so blank input sends an
     * empty name.
     */
    private void loadStores() {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", latitude);
        params.put("lng", longitude);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);
        params.put("storeName", searchEditText.getText().toString().trim());
        WaiMaiApi.getInstance().getAllStoresByName(this, params, true, new SimpleApiCallback<List<StoreBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<StoreBean> data) {
                // An empty first page leaves the list cleared so the empty view shows; an empty
                // later page calls f() on the layout and leaves pageIndex unchanged. Example: page
                // 1 with 20 stores moves pageIndex to 2.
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
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
                refreshLayout.c();
                refreshLayout.d();
                // The flag is cleared before onRefresh runs; loading is already false, so
                // onRefresh starts a new page-1 request instead of setting the flag again.
                if (refreshPending) {
                    refreshPending = false;
                    onRefresh(refreshLayout);
                }
            }
        });
    }
}
