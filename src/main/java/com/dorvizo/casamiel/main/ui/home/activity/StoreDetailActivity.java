/*
 * Shows one store's name, address and opening hours, and lets the user open a map popup or dial
 * the store. The store arrives either as a serialized StoreBean in EXTRA_DATA, which initData
 * binds at once, or is fetched from StoreApi using EXTRA_STORE_ID in loadStoreDetail.
 * loadStoreDetail runs after super.onCreate and skips the request when a store is already present.
 * The map and call actions do nothing while store is null.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.popupwindow.MapPopupWindow;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

/**
 * 门店详情
 */
public class StoreDetailActivity extends BaseActivity {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_STORE_ID = "storeid";

    private ImageButton backButton;
    private ImageView storePicView;
    private ImageView callButton;
    private TextView nameView;
    private TextView addressView;
    private TextView hoursView;
    private RelativeLayout navigationLayout;
    private MapPopupWindow mapPopup;

    private StoreBean store;
    /**
     * Stays -1 when the extra is missing, and loadStoreDetail sends it unchanged.
     */
    private int storeId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadStoreDetail();
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        storePicView = (ImageView) findViewById(R.id.iv_store_pic);
        navigationLayout = (RelativeLayout) findViewById(R.id.rl_navigation);
        callButton = (ImageView) findViewById(R.id.iv_call);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        hoursView = (TextView) findViewById(R.id.tv_shop_hours);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // bindStoreInfo writes into the views, so initView must have run before this.
        if (extras != null) {
            if (extras.containsKey(EXTRA_DATA)) {
                store = (StoreBean) extras.getSerializable(EXTRA_DATA);
                bindStoreInfo();
            }
            if (extras.containsKey(EXTRA_STORE_ID)) {
                storeId = extras.getInt(EXTRA_STORE_ID, -1);
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }



    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_navigation:
                showStoreMap();
                break;
            case R.id.iv_call:
                callStorePhone();
                break;
        }
    }

    private void showStoreMap() {
        if (store == null)
            return;

        // Created once, with the store known at that moment, and reused on later taps.
        if (mapPopup == null)
            mapPopup = new MapPopupWindow(getSelf(), store);

        mapPopup.d();
    }

    private void callStorePhone() {
        if (store == null)
            return;

        // Dials through PermissionHelper with the store's phone number as given.
        PermissionHelper.dial(getSelf(), store.getPhone());
    }

    private void bindStoreInfo() {
        if (store == null)
            return;
        nameView.setText(store.getStoreName());
        addressView.setText(store.getFullAddress());
        hoursView.setText(store.getShopHours());
    }

    private void loadStoreDetail() {
        // A store taken from the intent makes the request unnecessary.
        if (store != null) return;

        Map<String, Object> param = new HashMap<>();
        param.put("storeId", storeId);
        StoreApi.getInstance().getStoreDetail(getSelf(), param, new SimpleApiCallback<StoreBean>() {
            @Override
            public void onSuccess(StoreBean data) {
                // The fetched store is kept for the map and call actions as well as being bound.
                store = data;
                bindStoreInfo();
            }

            @Override
            public void onError(int code, String error) {
                // Errors go to AppUtils.handleErrorCode; views keep whatever was already bound.
                AppUtils.handleErrorCode(getSelf(), code, error);
            }
        });
    }
}
