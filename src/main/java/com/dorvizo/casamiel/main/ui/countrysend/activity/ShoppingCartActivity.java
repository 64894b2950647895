/*
 * Shows the nationwide-delivery shopping cart in a swipeable list and keeps the check marks,
 * quantities and deletions in step with the server. Every change (check, select-all, quantity,
 * delete) is sent to MallApi, and a successful reply calls reloadCart, which fetches the whole
 * cart again instead of editing local rows. Fetched data goes through setCartData into cartList,
 * the same list instance the adapter renders, and then updateSummary recomputes the select-all
 * state and the total. The flags isFirstPage and isLoading coordinate pull-to-refresh with direct
 * reloads, and autoCheckDone makes the first non-empty load check every item once.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSFreightRuleBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.event.QGSFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.QGSShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSShoppingCartAdapter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.MallApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * @描述：购物车
 */
public class ShoppingCartActivity extends BaseActivity {
    private ImageButton backButton;
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;
    private TextView checkAllView;
    private TextView totalMoneyView;
    private Button paymentButton;
    private TextView freightTipsView;
    private QGSShoppingCartAdapter cartAdapter;
    /**
     * Shared with cartAdapter as the same instance, so rows are updated by mutating this list and
     * notifying; assigning a different list here would leave the adapter showing the old one.
     */
    private List<QGSShoppingCartBean> cartList;
    /**
     * When true, setCartData clears cartList before adding; when false, it appends the new data.
     */
    private boolean isFirstPage = true;
    /**
     * Guards onRefresh so a pull cannot start a second load while one is running; only
     * onRequestEnd clears it.
     */
    private boolean isLoading;
    /**
     * Set once by setCartData so the automatic select-all runs only on the first non-empty load,
     * not on the reloads that its own request triggers.
     */
    private boolean autoCheckDone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void initView() {
        this.backButton = findViewById(R.id.ib_back);
        this.refreshLayout = findViewById(R.id.mRefreshLayout);
        this.recyclerView = findViewById(R.id.mRecycleView);
        this.checkAllView = findViewById(R.id.tv_check_all);
        this.totalMoneyView = findViewById(R.id.tv_total_money);
        this.paymentButton = findViewById(R.id.btn_payment_now);

        this.refreshLayout.c(true);
        this.refreshLayout.b(false);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(ContextCompat.getColor(getSelf(), R.color.view_color));
        this.recyclerView.addItemDecoration(itemDecoration);
        // header
        View headerView = getLayoutInflater().inflate(R.layout.layout_cart_header, recyclerView, false);
        this.freightTipsView = headerView.findViewById(R.id.tv_freight_tips);
        this.recyclerView.addHeaderView(headerView);
    }

    @Override
    protected void initData() {
        this.cartList = new ArrayList<>();
        this.cartAdapter = new QGSShoppingCartAdapter(getSelf(), cartList);
        // The swipe menu creator builds a single right-side delete item, and onMenuItemClick
        // relies on that layout.
        this.recyclerView.setSwipeMenuCreator(new DeleteMenuCreator(getSelf()));
        this.recyclerView.setOnItemMenuClickListener((menuBridge, position) -> onMenuItemClick(menuBridge, position));
        this.recyclerView.setAdapter(cartAdapter);
    }

    private void onMenuItemClick(SwipeMenuBridge menuBridge, int position) {
        menuBridge.closeMenu();
        int direction = menuBridge.getDirection();
        int menuPosition = menuBridge.getPosition();
        // right-side menu, first item: delete
        if (direction == -1) {
            // Menu position 0 is the only item DeleteMenuCreator adds, the delete button.
            if (menuPosition == 0) {
                // The bounds check skips a click whose position no longer fits the list, for
                // example after a reload shrank it.
                if (cartList != null && cartList.size() > position) {
                    QGSShoppingCartBean goodsBean = cartList.get(position);
                    int goodsId = goodsBean.getGoodsBaseId();
                    deleteGoods(goodsId);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        this.backButton.setOnClickListener(this);
        this.checkAllView.setOnClickListener(this);
        this.paymentButton.setOnClickListener(this);
        this.refreshLayout.a((OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));

        this.cartAdapter.setListener(new QGSShoppingCartAdapter.CartClickListener() {
            @Override
            public void onCheckChanged(View v, int adapterPosition, QGSShoppingCartBean goodsBean) {
                if (goodsBean != null) {
                    // Sends the inverse of the row's current state, so the visible check mark
                    // changes only after the server accepts and the cart reloads.
                    changeCheckState(!goodsBean.isIsCheck(), goodsBean.getGoodsBaseId());
                }
            }

            @Override
            public void onQuantityChange(View v, int adapterPosition, int count, QGSShoppingCartBean goodsBean) {
                if (goodsBean != null) {
                    // The count from the adapter goes to the server without local validation; the
                    // row shows it only after reloadCart returns.
                    changeQuantity(goodsBean.getGoodsBaseId(), count);
                }
            }
        });
    }

    /**
     * Only starts a load when none is running. LoadCartTask's onPostExecute calls loadCart on the
     * main thread, and because isFirstPage was just set, that call resolves to reloadCart.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (!isLoading) {
            isFirstPage = true;
            new LoadCartTask(this).execute();
            isLoading = true;
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_check_all:
                if (cartList == null || cartList.size() <= 0) {
                    AppUtils.showToast(getSelf(), "购物车为空");
                    break;
                }
                // Select-all sends the inverse of the current select-all state for every id, so
                // tapping it when all rows are checked sends false and unchecks them all.
                changeCheckState(!checkAllView.isSelected(), getAllGoodsIds());
                break;
            case R.id.btn_payment_now:
                goToSubmitOrder();
                break;
        }
    }

    private void goToSubmitOrder() {
        ArrayList<OrderGoodsBean> goodsBeans = getCheckedGoods();
        // getCheckedGoods returns an empty list, never null, when nothing is checked, so the toast
        // below is the path for an empty selection.
        if (null != goodsBeans && goodsBeans.size() > 0) {
            QGSSubmitOrderActivity.launch(getSelf(), 1, goodsBeans, null);
            return;
        }
        AppUtils.showToast(getSelf(), "请选择商品");
    }

    /**
     * Copies each checked cart row into a new OrderGoodsBean in list order and leaves unchecked
     * rows out.
     */
    private ArrayList<OrderGoodsBean> getCheckedGoods() {
        ArrayList<OrderGoodsBean> goodsBeans = new ArrayList<>();
        if (cartList != null) {
            for (QGSShoppingCartBean cartBean : cartList) {
                if (cartBean.isIsCheck()) {
                    OrderGoodsBean goodsBean = new OrderGoodsBean();
                    goodsBean.setGoodsBaseId(cartBean.getGoodsBaseId());
                    goodsBean.setGoodsImage(cartBean.getImageUrl());
                    goodsBean.setGoodsPrice(cartBean.getPrice());
                    goodsBean.setCostPrice(cartBean.getCostPrice());
                    goodsBean.setGoodsPropery(cartBean.getGoodsProperty());
                    goodsBean.setGoodsQuantity(cartBean.getGoodsQuantity());
                    goodsBean.setGoodsTitle(cartBean.getTitle());
                    goodsBean.setGoodsRelationId(cartBean.getGoodsRelationId());
                    goodsBeans.add(goodsBean);
                }
            }
        }
        return goodsBeans;
    }

    /**
     * isFirstPage picks the path: a full reload that clears cartList, or a request whose results
     * setCartData appends.
     */
    public void loadCart() {
        if (isFirstPage) {
            reloadCart();
        } else {
            requestCartData();
        }
    }

    /**
     * Called from onResume, so the cart is refreshed each time the screen comes back into view,
     * for example on returning from order submission.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Runs from the cart request's onFinish on both success and error, so isLoading is cleared
     * even when the request fails.
     */
    private void onRequestEnd() {
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    public void reloadCart() {
        isFirstPage = true;
        isLoading = true;
        requestCartData();
    }

    /**
     * isLoading is set before the request and cleared in onFinish.
     */
    private void requestCartData() {
        isLoading = true;
        AppCommon.syncQgsFreightRule(getSelf());
        MallApi.getInstance().getShoppingCartList(getSelf(), new SimpleApiCallback<List<QGSShoppingCartBean>>() {
            @Override
            public void onSuccess(List<QGSShoppingCartBean> response) {
                // The response is stored as JSON before the list is taken from
                // AppCommon.getQgsCartList, so that read comes after the save and does not use the
                // response object directly.
                PreferenceHelper.getInstance(getSelf()).setShoppingCartInfo(new Gson().toJson(response));
                setCartData(AppCommon.getQgsCartList(getSelf()));
            }

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRequestEnd();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(QGSShoppingCartEvent event) {
        if (event != null) {
            if (event.getList() != null) {
                setCartData(event.getList());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQGSFreightRuleEvent(QGSFreightRuleEvent event) {
        loadFreightTips();
    }

    private void loadFreightTips() {
        QGSFreightRuleBean freightRuleBean = AppCommon.getQgsFreightRule(getSelf());
        if (null != freightRuleBean) {
            if (freightTipsView != null) {
                freightTipsView.setText(freightRuleBean.getYouxuanOrderTips());
            }
        }
    }

    /**
     * Empty or null data on a first-page load leaves cartList empty. On a later page, only the
     * extra refreshLayout call runs and nothing is appended.
     */
    private void setCartData(List<QGSShoppingCartBean> cartData) {
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        if (isFirstPage) {
            cartList.clear();
        }
        if (cartData != null && cartData.size() > 0) {
            cartList.addAll(cartData);
        } else {
            if (!isFirstPage) {
                refreshLayout.f();
            }
        }
        cartAdapter.notifyDataSetChanged();
        updateSummary();
        // The flag is set before changeCheckState because a successful check calls reloadCart and
        // returns here; without the flag first, every reload would send the check request again.
        if (!autoCheckDone) {
            autoCheckDone = true;
            // Example: on a first load of 3 rows with 1 checked, isAllChecked is false, so all 3
            // ids are sent with true. An empty first load still sets the flag, so a later
            // non-empty load is not auto-checked.
            if (cartList.size() > 0 && !isAllChecked()) {
                changeCheckState(true, getAllGoodsIds());
            }
        }
    }

    private void updateSummary() {
        // The select-all view's selected state mirrors isAllChecked, and onSingleClick reads it
        // back to choose the next check value.
        checkAllView.setSelected(isAllChecked());
        double totalMoney = calculateTotalPrice();
        totalMoneyView.setText(String.format("¥%s", PriceFormatter.format(totalMoney)));
    }

    /**
     * An empty or null list returns false, so select-all is never shown selected for an empty
     * cart.
     */
    private boolean isAllChecked() {
        boolean isAllChecked = false;
        if (cartList != null && cartList.size() > 0) {
            isAllChecked = true;
            for (QGSShoppingCartBean goodsBean : cartList) {
                isAllChecked = isAllChecked && goodsBean.isIsCheck();
            }
        }
        LogUtils.debug(logTag, "isAllChecked: " + isAllChecked);
        return isAllChecked;
    }

    /**
     * Expects cartList to be non-null. Ids come in list order and are not deduplicated.
     */
    private int[] getAllGoodsIds() {
        int[] goodsIds = new int[cartList.size()];
        for (int i = 0; i < cartList.size(); i++) {
            QGSShoppingCartBean cartBean = cartList.get(i);
            goodsIds[i] = cartBean.getGoodsBaseId();
        }
        return goodsIds;
    }

    /**
     * Only checked rows count. Each price times its quantity is summed as BigDecimal, then scaled
     * to 2 decimals with HALF_UP before converting to double. Example: price 19.9, quantity 2,
     * plus price 5, quantity 1, unchecked, gives 39.80.
     */
    private double calculateTotalPrice() {
        BigDecimal sum = new BigDecimal("0");
        for (QGSShoppingCartBean goodsBean : cartList) {
            if (goodsBean.isIsCheck()) {
                sum = sum.add(new BigDecimal(goodsBean.getPrice()).multiply(new BigDecimal(goodsBean.getGoodsQuantity())));
            }
        }
        return sum.divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * isCheckAll is the check value applied to every id given, not only to select-all. The request
     * needs a member with a non-empty mobile, which is sent along with the id list.
     */
    private void changeCheckState(boolean isCheckAll, @NonNull int... goodsIdArray) {
        if (goodsIdArray.length <= 0) {
            AppUtils.showToast(getSelf(), "请至少选择一个商品");
            return;
        }
        MemberInfoBean memberInfoBean = AppCommon.getMemberInfo(getSelf());
        // A missing member or an empty mobile stops the request before any network call, with a
        // toast asking to log in.
        if (memberInfoBean == null || TextUtils.isEmpty(memberInfoBean.getMobile())) {
            AppUtils.showToast(getSelf(), "请登录或者完善用户信息");
            return;
        }
        List<Integer> goodsIds = new ArrayList<>();
        for (int goodsId : goodsIdArray) {
            goodsIds.add(goodsId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("goodsIdList", goodsIds);
        params.put("isCheck", isCheckAll);
        params.put("mobile", memberInfoBean.getMobile());
        MallApi.getInstance().setShoppingCartCheck(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                reloadCart();
            }

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }
        });
    }

    /**
     * The server call has no local range check on quantity; a failure leaves the displayed count
     * as it was because no reload happens.
     */
    private void changeQuantity(int goodsId, int quantity) {
        Map<String, Object> params = new HashMap<>();
        params.put("goodsBaseId", goodsId);
        params.put("quantity", quantity);
        MallApi.getInstance().changeShoppingCartQuantity(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                reloadCart();
            }

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }
        });
    }

    /**
     * Takes any number of ids in one request under "ids", though the swipe menu passes a single
     * id.
     */
    private void deleteGoods(@NonNull int... goodsIdArray) {
        if (goodsIdArray.length <= 0) {
            AppUtils.showToast(getSelf(), "请至少选择一个商品");
            return;
        }
        List<Integer> goodsIds = new ArrayList<>();
        for (int goodsId : goodsIdArray) {
            goodsIds.add(goodsId);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ids", goodsIds);
        MallApi.getInstance().deleteShoppingCartItem(getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                reloadCart();
            }

            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }
        });
    }

    /**
     * Adds one delete item to the right menu for every view type, with its width taken from a
     * dimension resource and a height that fills the row.
     */
    class DeleteMenuCreator implements SwipeMenuCreator {
        private Context context;

        public DeleteMenuCreator(Context context) {
            this.context = context;
        }

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.pt_70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    }

    /**
     * Holds the activity through a WeakReference so the pending task does not keep a finished
     * activity in memory; if the activity is gone when it completes, loadCart is skipped.
     */
    private static class LoadCartTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<ShoppingCartActivity> activityRef;

        LoadCartTask(ShoppingCartActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return loadCartInBackground(voids);
        }

        protected String[] loadCartInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            onCartLoaded(strings);
        }

        /**
         * Runs on the main thread after the background step and triggers the actual network load
         * through loadCart.
         */
        protected void onCartLoaded(String[] strings) {
            ShoppingCartActivity activity = this.activityRef.get();
            if (null != activity) {
                activity.loadCart();
            }
            super.onPostExecute(strings);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoRefresh();
    }
}
