/*
 * Lists the user's delivery addresses and, depending on the caller, either opens an address for
 * editing or hands a chosen address back. initData reads the source type, select flag and store
 * from the launch extras, and initListener wires the item clicks and the pull-to-refresh listener.
 * That listener runs RefreshTask, whose onPostExecute calls requestAddressList on the main thread.
 * requestAddressList picks one of three address APIs by the source type, and its callback fills
 * the shared addressList through onAddressListLoaded and clears needsRefresh. onResume and
 * onActivityResult call autoRefresh, and a ReselectStoreEvent closes the page.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.modle.bean.store.CurrentLocationBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.ReselectStoreEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.AddressManageAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.store.activity.SelectTakeSelfStoreActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AddressApi;
import unnamed.MallApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

/**
 * 地址管理页面
 */
public class AddressManageActivity extends BaseActivity {
    /***
     * 从自取过来
     */
    public static final int FROM_SELF_TAKE = 0;
    /***
     * 从提交订单过来
     */
    public static final int FROM_ORDER_CONFIRM = 1;
    /***
     * 从外卖过来
     */
    public static final int FROM_TAKE_OUT = 2;

    /**
     * 每页加载数
     */
    private static final int PAGE_SIZE = 20;
    /**
     * 来源
     */
    public final static String KEY_FROM = "from";
    /**
     * 是否使用模式
     */
    public final static String KEY_IS_USE = "isUse";
    /**
     * 当前门店
     */
    public final static String KEY_STORE = "store";

    private ImageButton backButton;
    private LinearLayout addButton;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Guards the refresh listener so that a second pull while a request is pending starts no new
     * RefreshTask; only stopRefreshing clears it.
     */
    private boolean isLoading;
    /**
     * Starts at 1, is reset to 1 by refreshAddressList, and advances by one only when a load
     * returns a non-empty list.
     */
    private long pageNumber = 1L;
    /**
     * When true, onAddressListLoaded replaces the list instead of appending to it, and RefreshTask
     * goes through refreshAddressList.
     */
    private boolean isRefresh = true;
    private int pageIndex = 1;
    /**
     * Starts true so the first onResume calls autoRefresh, and is cleared when a list request
     * finishes. A request that returns early never clears it, so the next resume tries again.
     */
    private boolean needsRefresh = true;

    private AddressManageAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced; adapter positions index straight into it.
     */
    private List<AddressBean> addressList;

    /**
     * Holds FROM_SELF_TAKE, FROM_ORDER_CONFIRM or FROM_TAKE_OUT. The default 0 makes a launch
     * without the extra behave like FROM_SELF_TAKE.
     */
    private int fromType = 0;
    /**
     * When true, tapping an address returns it or makes it the default; when false, tapping opens
     * the editor.
     */
    private boolean isSelectMode = false;

    /**
     * The caller's store, needed to load addresses in FROM_TAKE_OUT mode and forwarded to the
     * editor in that mode.
     */
    private StoreBean storeBean;


    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        addButton = findViewById(R.id.ll_add);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        addressList = new ArrayList<>();
        // The adapter is built over addressList, so later changes to the list need only
        // notifyDataSetChanged.
        adapter = new AddressManageAdapter(this, addressList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new CustomDecoration(this, 1, R.drawable.recyclerview_divider_weight));
        recyclerView.setAdapter(adapter);

        refreshLayout.b(false);
    }

    @Override
    protected void initData() {
        // Each extra is read only when its key is present, so missing keys keep the field
        // defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_FROM)) {
                fromType = bundle.getInt(KEY_FROM, 0);
            }

            if (bundle.containsKey(KEY_IS_USE)) {
                isSelectMode = bundle.getBoolean(KEY_IS_USE, false);
            }
            if (bundle.containsKey(KEY_STORE)) {
                storeBean = (StoreBean) bundle.getSerializable(KEY_STORE);
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        adapter.setListener(new AddressManageAdapter.OnAddressActionListener() {
            @Override
            public void onItemClick(int position) {
                AddressBean bean = addressList.get(position);
                // In select mode from order confirmation, the address is first made the default on
                // the server. From other sources, an enabled address is posted on EventBus and the
                // page closes, while a disabled one prompts the user to choose another store.
                if (isSelectMode) {
                    if (fromType == FROM_ORDER_CONFIRM) {
                        setDefaultAddress(bean);
                    } else {
                        if (bean.isEnabled()) {
                            EventBus.getDefault().post(bean);
                            onBackPressed();
                        } else {
                            showOutOfRangeDialog(bean);
                        }
                    }
                } else {
                    // Outside select mode, tapping a row behaves like its edit button.
                    openEditAddress(bean);
                }
            }

            @Override
            public void onEditClick(int position) {
                openEditAddress(addressList.get(position));
            }

            @Override
            public void onAddClick() {
                refreshLayout.h();
            }
        });

        // isLoading can be set after execute because onPostExecute is delivered later on the main
        // thread, before the request starts.
        refreshLayout.a((OnRefreshListener) refreshEvent -> {
            if (!isLoading) {
                isRefresh = true;

                new RefreshTask().execute();

                isLoading = true;
            }
        });
    }

    /**
     * Offers to switch stores when the chosen address is outside the delivery range. For
     * self-pickup the address location is saved globally before opening the pickup store list. For
     * take-out it is passed in the bundle to the take-out store list. Any other source type only
     * dismisses the dialog.
     */
    private void showOutOfRangeDialog(final AddressBean bean) {
        IphoneDialogBuilder dialogBuilder = new IphoneDialogBuilder(this);
        dialogBuilder
                .setTitleText("提示")
                .setMessageText("当前地址不在配送范围内，现在去选择其他门店吗？")
                .setPositiveButtonText("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (fromType == FROM_SELF_TAKE) {
                        if (bean != null) {
                            // The first space-separated part of the full address is used as the
                            // location name, e.g. "Guangdong Shenzhen Nanshan" gives "Guangdong".
                            String province = bean.getFullAddress().split(" ")[0];
                            float latitude = bean.getLatitude();
                            float longitude = bean.getLongitude();
                            // A latitude or longitude of exactly 0 counts as having no
                            // coordinates, and the saved current location is then left unchanged.
                            if (!TextUtils.isEmpty(province) && latitude != 0 && longitude != 0) {
                                CurrentLocationBean currentLocationBean = new CurrentLocationBean();
                                currentLocationBean.setName(province);
                                currentLocationBean.setLongitude(longitude);
                                currentLocationBean.setLatitude(latitude);
                                AppCommon.setCurrentLocation(currentLocationBean);
                            }
                        }
                        // Posted before switching pages so that ReselectStoreEvent subscribers,
                        // such as onReselectStoreEvent below, can react to the store change.
                        EventBus.getDefault().post(new ReselectStoreEvent());
                        ActivityUtils.startActivityAndFinish(getSelf(), SelectTakeSelfStoreActivity.class, true);
                    } else if (fromType == FROM_TAKE_OUT) {
                        // For take-out the location travels in the launch bundle under
                        // LOCATION_KEY rather than through AppCommon, and "from" is fixed at 1 for
                        // the store list.
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 1);
                        if (bean != null) {
                            String province = bean.getFullAddress().split(" ")[0];
                            float latitude = bean.getLatitude();
                            float longitude = bean.getLongitude();
                            if (!TextUtils.isEmpty(province) && latitude != 0 && longitude != 0) {
                                CurrentLocationBean currentLocationBean = new CurrentLocationBean();
                                currentLocationBean.setName(province);
                                currentLocationBean.setLongitude(longitude);
                                currentLocationBean.setLatitude(latitude);
                                bundle.putSerializable(SelectTakeOutStoreActivity.LOCATION_KEY, currentLocationBean);
                            }
                        }
                        EventBus.getDefault().post(new ReselectStoreEvent());
                        ActivityUtils.startActivityWithBundleAndFinish(getSelf(), SelectTakeOutStoreActivity.class, bundle, true);
                    }
                }).setNegativeButtonText("取消", (dialog, which) -> {
            dialog.dismiss();
        }).getDialog();
        dialogBuilder.show();
    }

    /**
     * Sends the consignee id to make the address the default. The bean is posted and the page
     * closed from onFinish rather than onSuccess, so the return does not wait on onSuccess. A null
     * bean returns without sending any request.
     */
    private void setDefaultAddress(final AddressBean bean) {
        if (bean == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("consigneeId", bean.getConsigneeId());
        MallApi.getInstance().setDefaultAddress(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onFinish() {
                super.onFinish();
                EventBus.getDefault().post(bean);
                onBackPressed();
            }

            @Override
            public void onError(int error, String message) {

            }

            @Override
            public void onSuccess(String result) {

            }

        });
    }

    /**
     * A null bean opens the editor for a new address, as the add button does. The source type, and
     * the store in take-out mode, are forwarded. onActivityResult expects result code 1000 with an
     * "isChange" flag back from this request.
     */
    private void openEditAddress(AddressBean bean) {
        Bundle bundle = new Bundle();
        if (bean != null) {
            bundle.putSerializable("data", bean);
        }
        bundle.putInt("from", fromType);
        if (fromType == FROM_TAKE_OUT && storeBean != null) {
            bundle.putSerializable("store", storeBean);
        }

        ActivityUtils.startActivityForResultWithBundle(AddressManageActivity.this, AddressEditActivity.class, 1000, bundle);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_add:
                openEditAddress(null);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the paging state so that onAddressListLoaded replaces the list with the first page.
     */
    public void refreshAddressList() {
        pageNumber = 1L;
        isRefresh = true;
        pageIndex = 1;
        requestAddressList();
    }

    /**
     * Skips the call when the layout is not bound yet.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Clears isLoading so the refresh listener accepts the next pull. It runs on every path that
     * ends a request, including both early returns in requestAddressList; otherwise later pulls
     * would be ignored.
     */
    private void stopRefreshing() {
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * Does no work in doInBackground. It only defers the request to onPostExecute on the main
     * thread, which picks a full reload or a plain request by isRefresh.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            if (isRefresh) {
                refreshAddressList();
            } else {
                requestAddressList();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * All three APIs share one callback. Errors go to the common handler, results go to
     * onAddressListLoaded, and onFinish clears needsRefresh and the refresh state.
     */
    private void requestAddressList() {
        SimpleApiCallback<List<AddressBean>> getAddressCallback =
                new SimpleApiCallback<List<AddressBean>>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        AppUtils.handleErrorCode(getSelf(), errorCode, message);
                    }

                    @Override
                    public void onSuccess(List<AddressBean> addressBeans) {
                        onAddressListLoaded(addressBeans);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        needsRefresh = false;
                        stopRefreshing();
                    }
                };
        // Self-pickup lists addresses for the globally saved current store. With no store saved,
        // the refresh is stopped and the pickup store list opens; needsRefresh stays true, so
        // returning here reloads the list.
        if (fromType == FROM_SELF_TAKE) {
            if (AppCommon.getCurrentStore() == null) {
                stopRefreshing();
                //如果未保存当前门店重新跳转到门店列表获取位置信息
                ActivityUtils.startActivity(AddressManageActivity.this, SelectTakeSelfStoreActivity.class);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("storeId", AppCommon.getCurrentStore().getStoreId());
            AddressApi.getInstance().getAddressList(this, params, getAddressCallback);
        } else if (fromType == FROM_TAKE_OUT) {
            // Take-out without a store stops the refresh and sends no request.
            if (storeBean == null) {
                stopRefreshing();
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("storeId", storeBean.getStoreId());
            WaiMaiApi.getInstance().getMyAddressList(getSelf(), params, getAddressCallback);
        } else {
            // Order confirmation, and any other source type, loads the mall address list with no
            // store filter.
            MallApi.getInstance().getAddressList(AddressManageActivity.this, getAddressCallback);
        }
    }

    /**
     * On refresh the old items are dropped first, so an empty refresh result leaves an empty list.
     * An empty page while appending calls f() on the layout instead. For example, a refresh that
     * returns 3 addresses shows 3 rows and moves pageNumber from 1 to 2.
     */
    private void onAddressListLoaded(List<AddressBean> addressBeans) {
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        if (isRefresh) {
            addressList.clear();
        }
        if (addressBeans == null || addressBeans.isEmpty()) {
            if (!isRefresh) {
                refreshLayout.f();
            }
        } else {
            addressList.addAll(addressBeans);
            pageNumber++;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and only a true "isChange" extra from the editor
        // triggers a reload.
        if (resultCode == 1000) {
            if (data != null) {
                boolean isChanged = data.getBooleanExtra("isChange", false);
                if (isChanged) {
                    //代表列表信息有更改
                    autoRefresh();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReselectStoreEvent(ReselectStoreEvent reselectStoreEvent) {
        if (reselectStoreEvent == null) {
            return;
        }
        // Any non-null ReselectStoreEvent closes this page, including the one it posts itself
        // before opening a store list.
        ActivityCompat.finishAfterTransition(AddressManageActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on resume only while no list request has finished yet.
        if (needsRefresh) {
            autoRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_manage;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected int getNavigationBarColor() {
        return R.color.csml_yellow1;
    }

}
