/*
 * Shows the gift coupons that can be used for an order, lets the user pick one, then posts the
 * choice on the default EventBus and closes. start packs the store, order type, pickup time, goods
 * and current coupon into the launch bundle; initData reads them back and preselects that coupon
 * in the adapter. A pull-to-refresh runs CouponLoadTask, whose result path calls refreshCoupons
 * and then loadCouponsByType. That method picks OrderApi, MallApi or WaiMaiApi from the from
 * value, and each result goes through the shared couponCallback. The bind row opens a popup that
 * binds a code through CouponApi and reloads the list when binding succeeds.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSubmitGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
import com.dorvizo.casamiel.main.popupwindow.BindGiftCouponPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindGiftCouponActivity;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.main.ui.store.adapter.SelectGiftingCouponAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

import unnamed.CouponApi;
import unnamed.MallApi;
import unnamed.OrderApi;
import unnamed.WaiMaiApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

public class SelectGiftingCouponActivity extends BaseActivity {

    private final static int PAGE_SIZE = 20;

    /**
     * Values for from. loadCouponsByType maps them in order to OrderApi, MallApi and WaiMaiApi,
     * and any other value makes no request.
     */
    public final static int FROM_STORE_ORDER = 1;
    public final static int FROM_MALL_ORDER = 2;
    public final static int FROM_COUNTRY_SEND = 3;

    /**
     * Marker annotation placed on the from field and the start parameter; it declares no members
     * and does not check values.
     */
    @interface from {
    }

    private ImageButton backButton;
    private RelativeLayout bindCouponLayout;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Set once a CouponLoadTask starts. It is cleared only by finishLoading, which runs from the
     * callback's onFinish or from a load method that returns early.
     */
    private boolean loading;
    private long pageIndex = 1;
    private boolean refreshing = true;

    private List<GiftCouponBean> couponList;
    private SelectGiftingCouponAdapter adapter;
    /**
     * One callback instance shared by all three load methods. It is created in initListener, so
     * loads can only pass it on after that has run.
     */
    private SimpleApiCallback<List<GiftCouponBean>> couponCallback;

    private int orderType = 1;
    private StoreBean store;
    private String takeTime = "";
    private ArrayList<OrderGoodsBean> goodsList;

    @from
    private int from = FROM_STORE_ORDER;

    BindGiftCouponPopup bindCouponPopup;
    /**
     * Coupon passed in by the caller and given to the adapter in initData so it shows as selected;
     * the confirm button reads the adapter's selection, not this field.
     */
    private GiftCouponBean selectedCoupon;

    /**
     * orderType and from are always written. store, takeTime, goodsList and selectedCoupon are
     * written only when present, so otherwise initData leaves the matching fields null or "".
     */
    public static void start(Context context, StoreBean store, int orderType, String takeTime, ArrayList<OrderGoodsBean> goodsList, GiftCouponBean selectedCoupon, @from int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("ordertype", orderType);
        bundle.putInt("from", from);
        if (store != null) {
            bundle.putSerializable("store", store);
        }
        if (!TextUtils.isEmpty(takeTime)) {
            bundle.putString("taketime", takeTime);
        }
        if (goodsList != null) {
            bundle.putSerializable("goodslist", goodsList);
        }
        if (selectedCoupon != null) {
            bundle.putSerializable("data", selectedCoupon);
        }
        ActivityUtils.startActivityWithBundle(context, SelectGiftingCouponActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_giffting_coupon;
    }

    @Override
    protected int getNavigationBarColor() {
        return R.color.csml_yellow;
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
        bindCouponLayout = findViewById(R.id.rl_bind_gift_coupon);
        confirmButton = findViewById(R.id.btn_confirm);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        // Inflated with no parent, so the root's XML layout params are not applied; the adapter
        // shows this view while couponList is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无可用礼品券");
        ((TextView) emptyView.findViewById(R.id.tv_refresh)).setVisibility(View.VISIBLE);
        ((TextView) emptyView.findViewById(R.id.tv_refresh)).setOnClickListener(this::onEmptyRefreshClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), LinearLayoutManager.VERTICAL));
    }

    private void onEmptyRefreshClick(View view) {
        autoRefresh();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("store")) {
                store = (StoreBean) bundle.getSerializable("store");
            }
            if (bundle.containsKey("ordertype")) {
                orderType = bundle.getInt("ordertype");
            }
            if (bundle.containsKey("from")) {
                from = bundle.getInt("from");
            }
            if (bundle.containsKey("taketime")) {
                takeTime = bundle.getString("taketime");
            }
            if (bundle.containsKey("goodslist")) {
                goodsList = (ArrayList<OrderGoodsBean>) bundle.getSerializable("goodslist");
            }
            if (bundle.containsKey("data")) {
                selectedCoupon = (GiftCouponBean) bundle.getSerializable("data");
            }
        }

        // The adapter is created here, after the extras are read, so the preselected coupon is
        // already known. initListener then needs adapter to be non-null.
        couponList = new ArrayList<>();
        adapter = new SelectGiftingCouponAdapter(couponList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(emptyView);
        adapter.selectCoupon(selectedCoupon);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        bindCouponLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Only a refresh listener is registered here, and nothing in this class sets refreshing to
        // false, so every load goes through refreshCoupons.
        refreshLayout.b(false);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
        // onFinish calls finishLoading after both success and error, which clears the loading flag
        // for the next pull.
        couponCallback = new SimpleApiCallback<List<GiftCouponBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<GiftCouponBean> data) {
                updateCouponList(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        };
    }

    private void onRefresh(RefreshLayout event) {
        if (!loading) {
            refreshing = true;
            new CouponLoadTask().execute();
            loading = true;
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Selecting a row only updates the adapter; nothing is sent until the confirm button is
        // pressed.
        this.adapter.selectCoupon(couponList.get(position));
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_bind_gift_coupon:
                showBindCouponPopup();
                break;
            case R.id.btn_confirm:
                // The adapter's selection may be null, and in that case the posted
                // GiftCouponMessageEvent wraps null.
                GiftCouponBean selectedCoupon = adapter == null ? null : adapter.getSelectedCoupon();
                selectCoupon(selectedCoupon);
                break;
        }
    }

    private void showBindCouponPopup() {
        // The popup and its listener are built on first use and reused afterwards.
        if (bindCouponPopup == null) {
            bindCouponPopup = new BindGiftCouponPopup(getSelf());
            bindCouponPopup.setOnCouponActionListener(new BindGiftCouponPopup.OnCouponActionListener() {
                @Override
                public void onConfirmClick(BasePopupWindow basePopupWindow, View view, String couponCode) {
                    // The entered code is sent as "ticketcode". On success a toast is shown, H()
                    // is called on the popup, and autoRefresh reloads the coupon list.
                    Map<String, Object> params = new HashMap<>();
                    params.put("ticketcode", couponCode);
                    CouponApi.getInstance().bindCoupon(getSelf(), params, new SimpleApiCallback<String>() {
                        @Override
                        public void onError(int code, String msg) {
                            AppUtils.handleErrorCode(getSelf(), code, msg);
                        }

                        @Override
                        public void onSuccess(String s) {
                            AppUtils.showToast(getSelf(), getString(R.string.bind_gift_coupon_success));
                            basePopupWindow.H();
                            autoRefresh();
                        }
                    });
                }

                @Override
                public void onCancelClick(BasePopupWindow basePopupWindow, View view) {
                }
            });
        }

        if (!bindCouponPopup.m()) {
            bindCouponPopup.d();
        }
    }

    /**
     * Opens BindGiftCouponActivity only for a logged-in user; otherwise it shows the not-logged-in
     * dialog.
     */
    private void gotoBindCoupon() {
        if (!AppCommon.isLoggedIn(getSelf())) {
            AppCommon.showNotLoggedInDialog(getSelf());
        } else {
            ActivityUtils.startActivity(getSelf(), BindGiftCouponActivity.class);
        }
    }

    private void selectCoupon(GiftCouponBean selectedCoupon) {
        // The choice is delivered as an event, not an activity result, so it goes to EventBus
        // subscribers for GiftCouponMessageEvent before the activity closes.
        EventBus.getDefault().post(new GiftCouponMessageEvent(selectedCoupon));
        onBackPressed();
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    public void refreshCoupons() {
        pageIndex = 1;
        refreshing = true;
        loadCouponsByType();
    }

    /**
     * Also called directly by the load methods when their inputs are missing, so a pull ends even
     * when no request is made.
     */
    public void finishLoading() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * doInBackground does nothing, so onPostExecute always receives null. The task only moves the
     * load to the main thread after the refresh listener returns, and onLoadResult ignores its
     * argument.
     */
    private class CouponLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] s) {
            onLoadResult(s);
            super.onPostExecute(s);
        }

        protected void onLoadResult(String[] strings) {
            if (refreshing) {
                refreshCoupons();
            } else {
                loadCouponsByType();
            }
        }
    }

    /**
     * A from value outside the three constants matches no case, so no request is made.
     */
    private void loadCouponsByType() {
        switch (from) {
            case FROM_STORE_ORDER:
                loadStoreCoupons();
                break;
            case FROM_MALL_ORDER:
                loadMallCoupons();
                break;
            case FROM_COUNTRY_SEND:
                loadCountrySendCoupons();
                break;
        }
    }

    private void loadStoreCoupons() {
        // Store orders need a store and at least one item. Otherwise finishLoading ends the
        // refresh without a request, and the list keeps its current rows.
        if (store == null || goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        // Here the goods are sent as OrderGoodsBean objects, while the mall and WaiMai paths
        // convert them with buildSubmitGoods.
        params.put("goodsList", goodsList);
        OrderApi.getInstance().getMyCoupons(getSelf(), params, couponCallback);
    }

    private void loadMallCoupons() {
        // Mall coupons need only the goods; no store id is sent.
        if (goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("goodsList", buildSubmitGoods());
        MallApi.getInstance().getMyCoupons(getSelf(), params, couponCallback);
    }

    private void loadCountrySendCoupons() {
        if (store == null || goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsList", buildSubmitGoods());
        WaiMaiApi.getInstance().getMyCoupons(getSelf(), params, couponCallback);
    }

    /**
     * Each result replaces the whole list, and a null or empty result leaves it empty so the empty
     * view shows. setNewData gets the same list instance the adapter was built with.
     */
    private void updateCouponList(List<GiftCouponBean> data) {
        if (couponList == null) {
            couponList = new ArrayList<>();
        }

        couponList.clear();
        if (data != null && !data.isEmpty()) {
            couponList.addAll(data);
        }
        adapter.setNewData(couponList);
    }

    /**
     * Maps each OrderGoodsBean to a QGSSubmitGoodsBean, copying base id, quantity and relation id.
     * The goods price becomes price and the cost price becomes vipPrice. Callers check goodsList
     * for null before calling.
     */
    private List<QGSSubmitGoodsBean> buildSubmitGoods() {
        List<QGSSubmitGoodsBean> goods = new ArrayList<>();
        for (OrderGoodsBean g : goodsList) {
            QGSSubmitGoodsBean p = new QGSSubmitGoodsBean();
            p.setGoodsBaseId(g.getGoodsBaseId());
            p.setGoodsQuantity(g.getGoodsQuantity());
            p.setGoodsRelationId(g.getGoodsRelationId());
            p.setPrice(g.getGoodsPrice());
            p.setVipPrice(g.getCostPrice());
            goods.add(p);
        }
        return goods;
    }
}
