/*
 * Shows the user's shopping cart in a swipe-to-delete list, keeps the select-all view and the
 * total of checked items in step with it, and opens order submission with the checked items. Each
 * user change (check, quantity, delete) goes to CartApi, and success is followed by refreshCart.
 * refreshCart fetches the whole cart, saves the response through StorageUtil, reads the list back
 * via UserSession and redraws it with showCart. cartList is the one list shared with the adapter,
 * so it is cleared and refilled in place. The loadFirstPage and loading flags decide whether
 * showCart replaces or appends and whether pull-to-refresh may start a load. EventBus registration
 * spans onCreateView to onDestroyView, and ShoppingCartEvent posts also feed showCart.
 */
package com.dorvizo.casamiel.main.ui.countrysend.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.data.UserSession;
import com.dorvizo.casamiel.utils.Logger;
import com.dorvizo.casamiel.utils.StorageUtil;
import com.dorvizo.casamiel.utils.ToastUtil;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.event.ShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSSubmitOrderActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSShoppingCartAdapter;
import com.dorvizo.casamiel.net.api.CartApi;
import com.dorvizo.casamiel.net.ResponseCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "ShoppingCartFragment";
    private SmartRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private TextView checkAllView;
    private TextView totalMoneyView;
    private Button paymentButton;

    private QGSShoppingCartAdapter adapter;
    /**
     * Same instance handed to the adapter in setupList, so it must be mutated in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<QGSShoppingCartBean> cartList;

    // true when the list is reloaded from the start instead of appended to
    private boolean loadFirstPage = true;
    /**
     * Set while a cart request is in flight and cleared in requestCart's onFinish; pull-to-refresh
     * is ignored while it is true.
     */
    private boolean loading;
    /**
     * Becomes true on the first showCart call, so the select-everything step on first load runs
     * once per fragment instance.
     */
    private boolean initialized;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping_cart;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called explicitly here; lazyLoad only acts when isVisibleToUser and isPrepared are both
        // set.
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The isRegistered check stops a second registration when the view is recreated, since
        // EventBus rejects registering the same subscriber twice; onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupList needs recyclerView from bindViews, and bindListeners needs the
        // adapter created by setupList.
        bindViews(view);
        setupList();
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.mRecycleView);
        checkAllView = view.findViewById(R.id.tv_check_all);
        totalMoneyView = view.findViewById(R.id.tv_total_money);
        paymentButton = view.findViewById(R.id.btn_payment_now);
        refreshLayout.b(true);
        refreshLayout.a(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // ContextCompat.getColor needs a context, so the divider is skipped when the fragment has
        // no activity.
        if (getActivity() != null)
            recyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getActivity(), R.color.view_color)));
        // Inflated against recyclerView for layout params but not attached, so the list itself can
        // hold the header.
        View headerView = getLayoutInflater().inflate(R.layout.layout_cart_header, recyclerView, false);
        recyclerView.a(headerView);
    }

    private void setupList(){
        cartList = new ArrayList<>();
        adapter = new QGSShoppingCartAdapter(getActivity(), cartList);
        recyclerView.setSwipeMenuCreator(new DeleteMenuCreator(getActivity()));
        // Only position 0 of the right-side menu deletes; the size check skips a position past the
        // end of cartList.
        recyclerView.setSwipeMenuItemClickListener((menuBridge, adapterPosition)->{
            menuBridge.c();
            int direction = menuBridge.a();
            int menuPosition = menuBridge.b();
            // -1 is the right-side menu
            if (direction == -1){
                if (menuPosition == 0){
                    if (cartList != null && cartList.size() > adapterPosition){
                        QGSShoppingCartBean item = cartList.get(adapterPosition);
                        deleteGoods(item.getGoodsBaseId());
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners(){
        checkAllView.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener((OnRefreshListener)(refreshLayout)-> {
            // Ignored while a request runs; otherwise LoadCartTask ends by calling reload on the
            // main thread, which with loadFirstPage set goes through refreshCart.
            if (!loading) {
                loadFirstPage = true;
                new LoadCartTask(this).execute();
                loading = true;
            }
        });
        adapter.setOnCartItemListener(new QGSShoppingCartAdapter.OnCartItemListener() {
            @Override
            public void onCheckClick(View view, int position, QGSShoppingCartBean t) {
                if (t != null) {
                    // Sends the opposite of the item's current check state for that one id; the
                    // local item changes only when the refreshed cart arrives.
                    setChecked(!t.isIsCheck(), t.getGoodsBaseId());
                }
            }

            @Override
            public void onQuantityChanged(View view, int position, int quantity, QGSShoppingCartBean t) {
                if (t != null) {
                    // The new quantity is passed on unchecked; the server result and the following
                    // refresh decide what is shown.
                    updateQuantity(t.getGoodsBaseId(), quantity);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_check_all:
                // An empty cart is stopped here, before getAllGoodsIds would build an empty id
                // array.
                if (cartList == null || cartList.size() <= 0){
                    ToastUtil.show(getActivity(), "购物车为空");
                    break;
                }
                // The view's selected state mirrors isAllChecked through updateSummary: if every
                // item is checked this unchecks all, otherwise it checks all. For example, 3 items
                // with 2 checked means the view is not selected, so isCheck=true is sent for all 3
                // ids.
                setChecked(!checkAllView.isSelected(), getAllGoodsIds());
                break;
            case R.id.btn_payment_now:
                checkout();
                break;
        }
    }

    private void checkout() {
        ArrayList<OrderGoodsBean> list = collectCheckedGoods();
        // Order submission opens only when at least one item is checked.
        if (list != null && list.size() > 0){
            QGSSubmitOrderActivity.start(getActivity(), 1, list, new QGSOrderDetailBean());
        } else {
            ToastUtil.show(getActivity(), "请选择商品");
        }
    }

    /**
     * Copies each checked cart item into a new OrderGoodsBean with id, image, price, property,
     * quantity, title and relation id. It returns an empty list, never null, when cartList is null
     * or nothing is checked.
     */
    private ArrayList<OrderGoodsBean> collectCheckedGoods() {
        ArrayList<OrderGoodsBean> list = new ArrayList<>();
        if (cartList != null) {
            for (QGSShoppingCartBean bean : cartList) {
                if (bean.isIsCheck()) {
                    OrderGoodsBean goodsBean = new OrderGoodsBean();
                    goodsBean.setGoodsBaseId(bean.getGoodsBaseId());
                    goodsBean.setGoodsImage(bean.getImageUrl());
                    goodsBean.setGoodsPrice(bean.getPrice());
                    goodsBean.setGoodsPropery(bean.getGoodsProperty());
                    goodsBean.setGoodsQuantity(bean.getGoodsQuantity());
                    goodsBean.setGoodsTitle(bean.getTitle());
                    goodsBean.setGoodsRelationId(bean.getGoodsRelationId());
                    list.add(goodsBean);
                }
            }
        }
        return list;
    }

    /**
     * Called from LoadCartTask once it finishes: with loadFirstPage set the next result replaces
     * the list, otherwise it is appended.
     */
    public void reload(){
        if (loadFirstPage){
            refreshCart();
        } else {
            requestCart();
        }
    }

    private void stopRefreshing(){
        if (refreshLayout != null){
            refreshLayout.j();
        }
    }

    /**
     * Marks the next result as a full replacement before fetching; every successful check,
     * quantity and delete request ends here.
     */
    public void refreshCart(){
        loadFirstPage = true;
        loading = true;
        requestCart();
    }

    private void requestCart(){
        loading = true;
        CartApi.getInstance().getCartList(getActivity(), new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw response is saved through StorageUtil, and the list to show is then
                // taken from UserSession.getShoppingCart rather than from result itself.
                StorageUtil.getInstance(getActivity()).saveShoppingCart(result.toString());
                List<QGSShoppingCartBean> shoppingCartBeans = UserSession.getShoppingCart(getActivity());
                showCart(shoppingCartBeans);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(getActivity(), code, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing loading here lets a later pull-to-refresh start a new load.
                loading = false;
                refreshLayout.g();
                refreshLayout.h();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(ShoppingCartEvent event){
        if (event != null && event.getList() != null){
            List<QGSShoppingCartBean> list = event.getList();
            showCart(list);
        }
    }

    private void showCart(List<QGSShoppingCartBean> shoppingCartBeans){
        if (cartList == null){
            cartList = new ArrayList<>();
        }
        // When replacing, the list is cleared first; a null or empty result then leaves the cart
        // empty.
        if (loadFirstPage){
            cartList.clear();
        }
        if (shoppingCartBeans != null && shoppingCartBeans.size() > 0){
            cartList.addAll(shoppingCartBeans);
        } else {
            if (!loadFirstPage){
                refreshLayout.i();
            }
        }
        // The adapter is notified before the summary is recomputed from the same cartList.
        adapter.notifyDataSetChanged();
        updateSummary();
        if (!initialized){
            initialized = true;
            // On the first result only, if some item is unchecked, all items are checked on the
            // server. That success calls refreshCart, which shows the cart again with initialized
            // already true, so this step does not repeat.
            if (cartList.size() > 0 && !isAllChecked()){
                // 首次加载，将商品全部选中
                setChecked(true, getAllGoodsIds());
            }
        }
    }

    private void updateSummary(){
        checkAllView.setSelected(isAllChecked());
        double total = calculateTotal();
        // "#0.00" always prints two decimals and at least one integer digit: 0 gives 0.00 and 12.5
        // gives 12.50.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String obj = decimalFormat.format(total);
        totalMoneyView.setText(String.format("¥%s", obj));
    }

    /**
     * False for a null or empty cart, so the select-all view shows unselected then. Otherwise it
     * is true only when every item is checked, and the loop stops at the first unchecked one.
     */
    private boolean isAllChecked(){
        boolean allIsChecked = false;
        if (cartList != null && cartList.size() > 0){
            allIsChecked = true;
            for (QGSShoppingCartBean bean : cartList) {
                if (!(allIsChecked && bean.isIsCheck())) {
                    allIsChecked = false;
                    break;
                }
            }
        }
        Logger.debug(TAG, "isAllChecked: " + allIsChecked);
        return allIsChecked;
    }

    private int[] getAllGoodsIds(){
        // Expects cartList to be non-null: onClick reaches here after its empty check, and
        // showCart after creating the list.
        int[] ids = new int[cartList.size()];
        for (int i = 0;i < cartList.size();i++) {
            ids[i] = cartList.get(i).getGoodsBaseId();
        }
        return ids;
    }

    /**
     * Sums price × quantity over checked items only. For example, one checked item at 12.5 × 2
     * plus one unchecked item gives 25.0.
     */
    private double calculateTotal(){
        double total = 0;
        for (QGSShoppingCartBean bean : cartList) {
            if (bean.isIsCheck()) {
                total += bean.getPrice() * bean.getGoodsQuantity();
            }
        }
        return total;
    }

    /**
     * 将购物车某些商品设置为选中状态
     */
    private void setChecked(boolean isChecked, @NonNull int... goodsIds){
        // An empty id array shows a message and sends nothing.
        if (goodsIds.length <= 0){
            ToastUtil.show(getActivity(), "请至少选择一个商品");
            return;
        }
        MemberInfoBean infoBean = UserSession.getMemberInfo(getActivity());
        // The request needs the member's mobile; if there is no member info or the mobile is
        // empty, a message is shown instead of a request.
        if (infoBean != null && !TextUtils.isEmpty(infoBean.getMobile())){
            List<Integer> ids = new ArrayList<>();
            for (int goodsId : goodsIds) {
                ids.add(goodsId);
            }
            // Body keys: goodsIdList (boxed ids), isCheck and mobile.
            Map<String, Object> map = new HashMap<>();
            map.put("goodsIdList",ids);
            map.put("isCheck",isChecked);
            map.put("mobile",infoBean.getMobile());
            CartApi.getInstance().checkGoods(getActivity(), map, new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    // On success the whole cart is fetched again rather than patching local items.
                    refreshCart();
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showError(getActivity(), code, msg);
                }
            });
        } else {
            ToastUtil.show(getActivity(), "请登录或者完善用户信息");
        }
    }

    /**
     * 设置购物车商品数量
     */
    private void updateQuantity(int goodsId, int quantity) {
        // Unlike setChecked, no mobile is sent, only the item id and the new quantity.
        Map<String, Object> map = new HashMap<>();
        map.put("goodsBaseId", goodsId);
        map.put("quantity", quantity);
        CartApi.getInstance().updateGoodsQuantity(getActivity(), map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshCart();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(getActivity(), code, msg);
            }
        });
    }

    /**
     * 删除购物车中商品
     */
    private void deleteGoods(@NonNull int... goodsIds){
        if (goodsIds.length <= 0){
            ToastUtil.show(getActivity(), "请至少选择一个商品");
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (int goodsId : goodsIds) {
            ids.add(goodsId);
        }
        Map<String,Object> map = new HashMap<>();
        // The ids go as a boxed list under "ids"; from the swipe menu this is always a single id.
        map.put("ids", ids);
        CartApi.getInstance().deleteGoods(getActivity(), map, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshCart();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showError(getActivity(), code, msg);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Only stops the refresh indicator through stopRefreshing, and only when both flags are
        // set; it loads no data itself.
        if (isVisibleToUser && isPrepared) {
            stopRefreshing();
        }
    }

    /**
     * Builds one labelled item from the red selector drawable, Color.WHITE, the pixel size of
     * R.dimen.dp_70 and MATCH_PARENT, then adds it to the second menu argument. The click listener
     * in setupList treats position 0 of the right-side menu as delete.
     */
    class DeleteMenuCreator implements SwipeMenuCreator {
        private Context context;

        public DeleteMenuCreator(Context context){
            this.context = context;
        }

        @Override
        public void onCreateMenu(SwipeMenu rightMenu, SwipeMenu rightMenu1, int viewType) {
            // Uses the outer fragment's resources, so the fragment must be attached when menus are
            // built.
            int dim70press = getResources().getDimensionPixelSize(R.dimen.dp_70);
            SwipeMenuItem rightItem = new SwipeMenuItem(context)
                    .a(R.drawable.selector_red)
                    .setText("删除")
                    .b(Color.WHITE)
                    .c(dim70press)
                    .d(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu1.a(rightItem);
        }
    }

    /**
     * Holds the fragment weakly so a pending task does not keep a destroyed fragment alive. The
     * background step returns null, and the real effect is handleResult calling reload on the main
     * thread.
     */
    private static class LoadCartTask extends AsyncTask<Void, Void, String[]>{

        private WeakReference<ShoppingCartFragment> fragmentRef;

        LoadCartTask(ShoppingCartFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        protected String[] loadInBackground(Void... voids){
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            handleResult(strings);
        }

        protected void handleResult(String[] stringData){
            ShoppingCartFragment fragment = fragmentRef.get();
            // The fragment may already be collected, in which case nothing is reloaded.
            if (fragment != null){
                fragment.reload();
            }
            super.onPostExecute(stringData);
        }
    }
}
