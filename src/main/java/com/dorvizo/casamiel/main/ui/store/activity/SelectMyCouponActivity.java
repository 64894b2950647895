/*
 * Lets the user pick a coupon for a pending purchase, or decline one, and reports the choice
 * through EventBus as a CouponMessageEvent before going back. launch packs the store, order type,
 * pickup time, goods and current coupon into extras, and initData reads them back, keeping the
 * field defaults for any that are absent. Each resume goes through autoRefresh. The refresh
 * listener then starts CouponLoadTask, whose completion calls refreshCoupons, and loadCoupons
 * picks one of four coupon APIs by fromType. All four share loadCallback, which fills the list on
 * success and, in onFinish, clears the loading flag through finishLoading.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSubmitGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.store.adapter.MyCouponAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.GroupPurchaseApi;
import unnamed.MallApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import unnamed.OrderApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

public class SelectMyCouponActivity extends BaseActivity {

    /**
     * The four FROM_ values select which API loadCoupons calls; any other value sends no request.
     */
    public static final int FROM_STORE_GOODS = 1;
    public static final int FROM_GOODS_LIST = 2;
    public static final int FROM_ORDER = 3;
    public static final int FROM_CART = 4;

    /**
     * Marker annotation for parameters and fields that hold one of the FROM_ constants; it
     * declares no members.
     */
    @interface from {
    }

    /**
     * Null or empty arguments are left out of the extras, so initData keeps its defaults for them;
     * orderType and from are always written. For example, passing a null store omits "store", and
     * a later store-based load then ends at once without a request.
     */
    public static void launch(Context context, StoreBean store, int orderType, String takeTime,
                              ArrayList<OrderGoodsBean> goodsList, CouponBean data, @from int from) {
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
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        ActivityUtils.startActivityWithBundle(context, SelectMyCouponActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_my_coupon;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.csml_yellow;
    }

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ImageButton backButton;
    private Button disuseButton;
    private MyCouponAdapter couponAdapter;
    /**
     * Single backing list handed to the adapter; showCoupons refills it in place, and
     * onCouponClick indexes it by adapter position.
     */
    private List<CouponBean> coupons;
    /**
     * Shared by all four loaders and built in initListener, so every load depends on that having
     * run first.
     */
    private SimpleApiCallback<List<CouponBean>> loadCallback;

    private static final int PAGE_SIZE = 20;

    /**
     * Reset to 1 by refreshCoupons.
     */
    private long pageIndex = 1;
    /**
     * Decides whether CouponLoadTask ends in refreshCoupons or a plain loadCoupons.
     */
    private boolean refreshing = true;
    /**
     * Keeps onRefresh from starting a second load until finishLoading clears it.
     */
    private boolean loading;

    private StoreBean store;
    private ArrayList<OrderGoodsBean> goodsList;

    /**
     * Defaults kept when the launching extras lack the key; orderType is only sent on the
     * FROM_ORDER path.
     */
    private int orderType = 1;
    private String takeTime = "";
    private CouponBean selectedCoupon;
    @from
    private int fromType = FROM_STORE_GOODS;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads coupons each time the screen returns to the foreground, not only on first
        // creation.
        autoRefresh();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        disuseButton = findViewById(R.id.btn_disuse);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        // The empty view's retry link is made visible here and runs the same autoRefresh as
        // onResume.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_view, null);
        TextView tvNoMsg = emptyView.findViewById(R.id.tv_no_msg);
        tvNoMsg.setText("暂无可用优惠券");
        TextView tvRefresh = emptyView.findViewById(R.id.tv_refresh);
        tvRefresh.setVisibility(View.VISIBLE);
        tvRefresh.setOnClickListener(this::onRetryClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        recyclerView.addItemDecoration(new CustomDecoration(getSelf(),
                1,
                R.drawable.recyclerview_divider_weight));
    }

    private void onRetryClick(View view) {
        autoRefresh();
    }

    @Override
    protected void initData() {
        // Each key is read only if present, so a missing extra keeps the field's initial value
        // instead of being overwritten with 0 or null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("store")) {
                store = (StoreBean) bundle.getSerializable("store");
            }
            if (bundle.containsKey("ordertype")) {
                orderType = bundle.getInt("ordertype");
            }
            if (bundle.containsKey("from")) {
                fromType = bundle.getInt("from");
            }
            if (bundle.containsKey("taketime")) {
                takeTime = bundle.getString("taketime");
            }
            if (bundle.containsKey("goodslist")) {
                goodsList = (ArrayList<OrderGoodsBean>) bundle.getSerializable("goodslist");
            }
            if (bundle.containsKey("data")) {
                selectedCoupon = (CouponBean) bundle.getSerializable("data");
            }
        }

        coupons = new ArrayList<>();
        couponAdapter = new MyCouponAdapter(coupons);
        couponAdapter.bindToRecyclerView(recyclerView);
        couponAdapter.setEmptyView(emptyView);
        // Hands the adapter the coupon the caller already had so it can be marked; this may be
        // null.
        couponAdapter.setSelectedCoupon(selectedCoupon);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        disuseButton.setOnClickListener(this);
        refreshLayout.b(false);
        // The cast binds the lambda to the OnRefreshListener overload.
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        couponAdapter.setOnItemClickListener(this::onCouponClick);

        loadCallback = new SimpleApiCallback<List<CouponBean>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                AppUtils.handleErrorCode(SelectMyCouponActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(List<CouponBean> data) {
                showCoupons(data);
            }

            // Runs finishLoading after every completion, so the loading flag is cleared after both
            // success and error.
            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        };
    }

    /**
     * The flag is set after execute; the task delivers its result on the main thread later, so
     * loading is already true when onLoadDone runs.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!loading) {
            refreshing = true;
            new CouponLoadTask().execute();
            loading = true;
        }
    }

    /**
     * Marks the tapped coupon and returns it at once, so a single tap closes the screen.
     */
    private void onCouponClick(BaseQuickAdapter adapter, View view, int position) {
        couponAdapter.setSelectedCoupon(coupons.get(position));
        finishWithCoupon(true, coupons.get(position));
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_disuse:
                // Posting used=false with no coupon tells subscribers to drop any applied coupon.
                finishWithCoupon(false, null);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the choice to EventBus subscribers and then leaves through onBackPressed, so a coupon
     * tap and the disuse button both close the screen the same way.
     */
    private void finishWithCoupon(boolean used, CouponBean couponBean) {
        EventBus.getDefault().post(new CouponMessageEvent(used, couponBean));
        onBackPressed();
    }

    /**
     * Skipped while the refresh layout view has not been found.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    public void refreshCoupons() {
        pageIndex = 1;
        refreshing = true;
        loadCoupons();
    }

    /**
     * Called from the callback's onFinish and from each loader's early return; without it on those
     * paths loading would stay true and onRefresh would ignore every later pull.
     */
    public void finishLoading() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    private void loadCoupons() {
        switch (fromType) {
            case FROM_STORE_GOODS:
                loadCouponsForStoreGoods();
                break;
            case FROM_GOODS_LIST:
                loadCouponsForGoods();
                break;
            case FROM_ORDER:
                loadCouponsForOrder();
                break;
            case FROM_CART:
                loadCouponsForCart();
                break;
            default:
                break;
        }
    }

    /**
     * Needs both a store and at least one item. Unlike the other three loaders, it sends the raw
     * OrderGoodsBean list rather than converting it through toSubmitGoods.
     */
    private void loadCouponsForStoreGoods() {
        if (store == null || goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsList", goodsList);

        OrderApi.getInstance().getMyTickets(getSelf(), params, loadCallback);
    }

    /**
     * Needs only items, not a store.
     */
    private void loadCouponsForGoods() {
        if (goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("goodsList", toSubmitGoods());

        MallApi.getInstance().getMyTickets(getSelf(), params, loadCallback);
    }

    /**
     * Needs a store and items, and also sends orderType.
     */
    private void loadCouponsForOrder() {
        if (store == null || goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsList", toSubmitGoods());
        params.put("orderType", orderType);

        WaiMaiApi.getInstance().getMyTickets(getSelf(), params, loadCallback);
    }

    /**
     * Same inputs as the goods-list path, but the request goes to GroupPurchaseApi.
     */
    private void loadCouponsForCart() {
        if (goodsList == null || goodsList.size() == 0) {
            finishLoading();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("goodsList", toSubmitGoods());

        GroupPurchaseApi.getInstance().getMyTickets(getSelf(), params, loadCallback);
    }

    /**
     * Replaces the list contents rather than appending, so only the latest response is shown; a
     * null or empty response leaves the list empty and the adapter shows emptyView.
     */
    private void showCoupons(List<CouponBean> data) {
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        coupons.clear();
        if (data != null && !data.isEmpty()) {
            coupons.addAll(data);
        }

        couponAdapter.setNewData(coupons);
    }

    /**
     * Copies each ordered item into a submit bean, taking price from getGoodsPrice and vipPrice
     * from getCostPrice. Two goods lines give two beans in the same order, each keeping its own
     * quantity and ids.
     */
    private List<QGSSubmitGoodsBean> toSubmitGoods() {
        List<QGSSubmitGoodsBean> list = new ArrayList<>();
        for (OrderGoodsBean item : goodsList) {
            QGSSubmitGoodsBean bean = new QGSSubmitGoodsBean();
            bean.setGoodsBaseId(item.getGoodsBaseId());
            bean.setGoodsQuantity(item.getGoodsQuantity());
            bean.setGoodsRelationId(item.getGoodsRelationId());
            bean.setPrice(item.getGoodsPrice());
            bean.setVipPrice(item.getCostPrice());
            list.add(bean);
        }
        return list;
    }

    // Does no background work; only defers the coupon request until after the refresh callback.
    private class CouponLoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onLoadDone(strings);
        }

        /**
         * With refreshing true, as every shown path sets it, this goes through refreshCoupons and
         * resets pageIndex first; otherwise it calls loadCoupons directly.
         */
        protected void onLoadDone(String[] strings) {
            if (refreshing) {
                refreshCoupons();
            } else {
                loadCoupons();
            }
            super.onPostExecute(strings);
        }
    }

}
