/*
 * Shows the user's gift coupons for one state in a paged pull-to-refresh list, and handles adding
 * new coupons by code. The pull and load-more handlers set isRefresh and start LoadCouponTask,
 * whose onPostExecute calls refresh() or loadCoupons(). The server result goes to onCouponsLoaded,
 * which clears or appends to the giftCoupons list, advances pageIndex and hands the list to the
 * adapter. A code typed into the bind popup is first checked with checkQrcode, then either bound
 * directly or shown as a package preview from which it can be received or exchanged. Each
 * successful bind or receive calls autoRefresh, and row buttons act only on coupons whose state is
 * 3.
 */
package com.dorvizo.casamiel.main.ui.my.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.crazysunj.cardslideview.CardSlideView;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CouponPackageInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.QRCodeType;
import com.dorvizo.casamiel.main.popupwindow.BindGiftCouponPopup;
import com.dorvizo.casamiel.main.popupwindow.GiftCouponCodePopup;
import com.dorvizo.casamiel.main.popupwindow.PreviewCouponPopup;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.base.RegisterMode;
import com.dorvizo.casamiel.main.ui.my.activity.BindGiftCouponActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExchangeCouponActivity;
import com.dorvizo.casamiel.main.ui.my.activity.GiftingCouponOtherActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.GiftCouponAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

import unnamed.CouponApi;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * 礼品券列表页
 */
public class GiftCouponListFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the coupon state and onCreate reads it back.
     */
    private static final String ARG_KEY = "giftcouponlistfragment";
    /**
     * Number of coupons asked for per page, sent as "pageSize".
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private GiftCouponAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The same list object is given to the adapter in initView and again through setNewData, so
     * clearing or appending here changes what the adapter holds.
     */
    private List<GiftCouponBean> giftCoupons;
    /**
     * Set after a pull or load-more starts a LoadCouponTask and cleared in the request's onFinish;
     * while it is true both handlers ignore new triggers.
     */
    private boolean isRequesting;

    /**
     * Next page to request; starts at 1, is reset to 1 by refresh() and grows only when a
     * non-empty page arrives.
     */
    private long pageIndex = 1;
    /**
     * Chosen by the pull or load-more handler before the task starts; LoadCouponTask reads it to
     * pick refresh() or loadCoupons(), and onCouponsLoaded reads it to decide whether to clear the
     * list first.
     */
    private boolean isRefresh = true;

    private RelativeLayout bindGiftCouponLayout;
    BindGiftCouponPopup bindCouponPopup;
    private PreviewCouponPopup previewPopup;
    private int pageCounter = 1;
    private GiftCouponCodePopup codePopup;

    /**
     * Marks that the automatic first load has been done, so loadData fires autoRefresh only once
     * until setCouponState clears it.
     */
    private boolean hasLoaded;
    /**
     * Sent to the server as "state"; stays 0 when no argument was supplied.
     */
    private int couponState = 0;

    /**
     * Stores the state as a Serializable Integer, which onCreate unboxes with a cast.
     */
    public static GiftCouponListFragment newInstance(int state) {
        GiftCouponListFragment fragment = new GiftCouponListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the field keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY)) {
            couponState = (Integer) getArguments().getSerializable(ARG_KEY);
        }
    }

    /**
     * If the fragment is loaded and visible the list is reloaded at once; otherwise hasLoaded is
     * cleared so the next loadData call with loaded and visible both true runs autoRefresh for the
     * new state.
     */
    public void setCouponState(int state) {
        this.couponState = state;
        if (loaded && visible) {
            autoRefresh();
        } else {
            hasLoaded = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_coupon_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        bindGiftCouponLayout = view.findViewById(R.id.rl_bind_gift_coupon);
        refreshLayout = view.findViewById(R.id.mRefreshLayout);
        recyclerView = view.findViewById(R.id.mRecycleView);

        // The list must exist before the adapter is built because the adapter is constructed
        // around it.
        giftCoupons = new ArrayList<>();
        adapter = new GiftCouponAdapter(giftCoupons);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Shown by the adapter when the list is empty; its refresh button calls autoRefresh.
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.tv_no_msg)).setText("暂无礼品券");
        emptyView.findViewById(R.id.tv_refresh).setOnClickListener(this::onRefreshClick);

        // 10 dp is converted to pixels for the spacing between rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        adapter.setEmptyView(emptyView);
        adapter.bindToRecyclerView(recyclerView);
    }

    private void onRefreshClick(View view) {
        autoRefresh();
    }

    @Override
    protected void initListener() {
        bindGiftCouponLayout.setOnClickListener(this);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        refreshLayout.a((OnLoadMoreListener) this::onLoadMore);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.tv_give_other:
                // Looks the bean up through the fragment's adapter field, not the adapter
                // parameter passed in.
                onGiveOther((GiftCouponBean) this.adapter.getItem(position));
                break;
            case R.id.tv_use_now:
                onUseNow((GiftCouponBean) this.adapter.getItem(position), position);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh handler; isRefresh is set before the task runs because onPostExecute reads
     * it to choose the reset-and-reload path.
     */
    private void onRefresh(RefreshLayout e) {
        if (isRequesting) {
            return;
        }

        isRefresh = true;
        new LoadCouponTask().execute();
        isRequesting = true;
    }

    /**
     * Load-more handler; isRefresh = false makes onPostExecute call loadCoupons, which requests
     * the current pageIndex without resetting it.
     */
    private void onLoadMore(RefreshLayout e) {
        if (isRequesting) {
            return;
        }

        isRefresh = false;
        new LoadCouponTask().execute();
        isRequesting = true;
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bind_gift_coupon:
                showBindPopup();
                break;
        }
    }

    /**
     * The popup and its listener are created on the first call and reused afterwards; d() is
     * called only when m() is false.
     */
    private void showBindPopup() {
        if (bindCouponPopup == null) {
            bindCouponPopup = new BindGiftCouponPopup(getActivity());
            bindCouponPopup.setOnCouponActionListener(new BindGiftCouponPopup.OnCouponActionListener() {
                @Override
                public void onConfirmClick(BasePopupWindow popupWindow, View anchorView, String ticketCode) {
                    checkQrCode(ticketCode);
                }

                @Override
                public void onCancelClick(BasePopupWindow popupWindow, View anchorView) {

                }
            });
        }

        if (!bindCouponPopup.m()) {
            bindCouponPopup.d();
        }
    }

    /**
     * An empty code shows a tip and sends nothing. A server code type of 1 sends the code to
     * bindTicketCode; any other type sends it to queryCouponPackage for a preview; a null result
     * does nothing.
     */
    private void checkQrCode(String ticketCode) {
        if (TextUtils.isEmpty(ticketCode)) {
            AppUtils.showToast(getContext(), getString(R.string.tip_please_input_gift_coupon_code));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("qrcode", ticketCode);

        CouponApi.getInstance().checkQrcode(getActivity(), params, new SimpleApiCallback<QRCodeType>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(QRCodeType qrCodeType) {
                if (qrCodeType != null) {
                    if (qrCodeType.getCodeType() != 1) {
                        queryCouponPackage(ticketCode);
                    } else {
                        bindTicketCode(ticketCode);
                    }
                }
            }
        });
    }

    private void bindTicketCode(String ticketCode) {
        if (TextUtils.isEmpty(ticketCode)) {
            AppUtils.showToast(getContext(), getString(R.string.tip_please_input_gift_coupon_code));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("ticketcode", ticketCode);

        CouponApi.getInstance().bindCoupon(getContext(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getContext(), code, msg);
            }

            @Override
            public void onSuccess(String s) {
                AppUtils.showToast(getContext(), getString(R.string.bind_gift_coupon_success));
                // The bind popup gets H() only if it exists and m() is true, then the list is
                // reloaded so the new coupon appears.
                if (bindCouponPopup != null && bindCouponPopup.m()) {
                    bindCouponPopup.H();
                }

                autoRefresh();
            }
        });
    }

    /**
     * On success the bind popup is handled as in bindTicketCode and the returned package info is
     * passed with the code to the preview popup.
     */
    private void queryCouponPackage(String qrcode) {
        if (TextUtils.isEmpty(qrcode)) {
            AppUtils.showToast(getContext(), getString(R.string.tip_please_input_gift_coupon_code));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("qrcode", qrcode);
        CouponApi.getInstance().getPackageInfoByQrcode(getActivity(), params, new SimpleApiCallback<CouponPackageInfoBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(CouponPackageInfoBean couponPackageInfoBean) {
                if (bindCouponPopup != null && bindCouponPopup.m()) {
                    bindCouponPopup.H();
                }

                showPreviewPopup(qrcode, couponPackageInfoBean);
            }
        });
    }

    /**
     * Only the first call creates the popup and its listener; later calls only replace the shown
     * code and package through updateData.
     */
    private void showPreviewPopup(String qrcode, CouponPackageInfoBean bean) {
        if (previewPopup == null) {
            previewPopup = new PreviewCouponPopup(getActivity());
            previewPopup.setOnPreviewClickListener(new PreviewCouponPopup.OnPreviewClickListener() {
                @Override
                public void onPreviewClick(BasePopupWindow window, View view, String qrcode, CouponPackageInfoBean info) {
                    // The listener uses the code handed back by the popup, not the one captured
                    // here; when it is empty the popup window gets H() and neither action runs.
                    if (TextUtils.isEmpty(qrcode)) {
                        window.H();
                        return;
                    }

                    switch (view.getId()) {
                        case R.id.tv_exchange:
                            ExchangeCouponActivity.launch(getActivity(), qrcode);
                            break;
                        case R.id.tv_confirm:
                            receiveCoupon(qrcode);
                            break;
                    }
                }
            });
        }

        previewPopup.updateData(qrcode, bean);
        if (!previewPopup.m()) {
            previewPopup.d();
        }
    }

    /**
     * Claims the coupons of a previewed package by code; on success it shows the same success tip
     * as binding, calls H() on the preview popup when m() is true, and reloads the list.
     */
    private void receiveCoupon(String qrcode) {
        if (TextUtils.isEmpty(qrcode)) {
            AppUtils.showToast(getContext(), getString(R.string.tip_please_input_gift_coupon_code));
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("qrcode", qrcode);
        CouponApi.getInstance().getTicketsByQrcode(getActivity(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(String s) {
                AppUtils.showToast(getContext(), getString(R.string.bind_gift_coupon_success));
                if (previewPopup != null && previewPopup.m()) {
                    previewPopup.H();
                }

                autoRefresh();
            }
        });
    }

    private void openBindCoupon() {
        if (AppCommon.isLoggedIn(getActivity())) {
            ActivityUtils.startActivity(getActivity(), BindGiftCouponActivity.class);
        } else {
            AppCommon.showNotLoggedInDialog(getActivity());
        }
    }

    /**
     * 立即使用，仅处理 state 为 3 的礼品券
     */
    private void onUseNow(GiftCouponBean bean, int position) {
        if (bean == null || bean.getState() != 3) {
            return;
        }

        // -2 and -1 only show a tip; 0 and 1 open the code popup on the whole adapter list at the
        // tapped position; any other give status does nothing.
        switch (bean.getGiveStatus()) {
            case -2:
                AppUtils.showToast(getActivity(), "该礼品券已赠送");
                break;
            case -1:
                AppUtils.showToast(getActivity(), "该礼品券待朋友领取中");
                break;
            case 0:
            case 1:
                showCodePopup(adapter.getData(), position);
                break;
        }
    }

    /**
     * The popup and its listeners are built once, so the slide listener keeps the coupons list
     * passed on the first call. Each time the popup is dismissed the list is reloaded.
     */
    private void showCodePopup(List<GiftCouponBean> coupons, int position) {
        if (codePopup == null) {
            codePopup = new GiftCouponCodePopup(getActivity());
            codePopup.a(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    autoRefresh();
                }
            });
            codePopup.setOnSlideToBottomListener(slideView -> {
                GiftCouponListFragment.this.onSlideToBottom(coupons, slideView);
            });
        }

        // Every call sets the list and position, then calls d() without checking m().
        codePopup.setCouponsAt(coupons, position);
        codePopup.d();
    }

    /**
     * Logs the list as JSON and then calls j() on the refresh layout, guarded for a null layout
     * before initView.
     */
    private void onSlideToBottom(List couponList, CardSlideView slideView) {
        LogUtils.debug(tag, "onSlideToBottom: " + new Gson().toJson(couponList));

        if (refreshLayout != null) {
            refreshLayout.j();
        }
    }

    /**
     * 赠送给好友，仅处理 state 为 3 的礼品券
     */
    private void onGiveOther(GiftCouponBean bean) {
        if (bean == null || bean.getState() != 3) {
            return;
        }

        // -2 means already given away; -1 and 0 open the gifting screen with the coupon's mcid; 1
        // means the coupon was itself received as a gift and cannot be passed on.
        switch (bean.getGiveStatus()) {
            case -2:
                AppUtils.showToast(getActivity(), "该礼品券已赠送");
                break;
            case -1:
            case 0:
                GiftingCouponOtherActivity.start(getActivity(), bean.getMcid());
                break;
            case 1:
                AppUtils.showToast(getActivity(), "获赠的礼品券无法再次赠送");
                break;
        }
    }

    /**
     * Resets paging to the first page and marks the load as a refresh so onCouponsLoaded replaces
     * the list instead of appending.
     */
    public void refresh() {
        pageIndex = 1;
        isRefresh = true;
        pageCounter = 1;
        loadCoupons();
    }

    /**
     * Requests the page at pageIndex for the current couponState; pageIndex is not advanced here
     * but in onCouponsLoaded, and only when the page has items.
     */
    private void loadCoupons() {
        Map<String, Object> params = new HashMap<>();
        params.put("state", couponState);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", PAGE_SIZE);

        CouponApi.getInstance().getMyCouponList(getActivity(), params, new SimpleApiCallback<List<GiftCouponBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getActivity(), code, msg);
            }

            @Override
            public void onSuccess(List<GiftCouponBean> giftCouponBeans) {
                onCouponsLoaded(giftCouponBeans);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the flag in onFinish lets the next pull or load-more start another
                // request.
                isRequesting = false;
                refreshLayout.c();
                refreshLayout.d();
            }
        });
    }

    /**
     * Example: a refresh that returns 20 coupons clears the list, adds the 20 and moves pageIndex
     * from 1 to 2; a later load-more that returns an empty list keeps pageIndex at 2 and calls f()
     * on the refresh layout.
     */
    private void onCouponsLoaded(List<GiftCouponBean> list) {
        if (giftCoupons == null) {
            giftCoupons = new ArrayList<>();
        }

        if (isRefresh) {
            giftCoupons.clear();
        }

        // An empty page on refresh leaves the list cleared, so the adapter shows the empty view;
        // f() is called only on load-more.
        if (list == null || list.isEmpty()) {
            if (!isRefresh) {
                refreshLayout.f();
            }
        } else {
            giftCoupons.addAll(list);
            pageIndex++;
        }

        adapter.setNewData(giftCoupons);
        // When the code popup reports m() true it is given the reloaded list at its current
        // position so the shown cards match the new data.
        if (codePopup != null && codePopup.m()) {
            codePopup.setCouponsAt(giftCoupons, codePopup.getCurrentPosition());
        }
    }

    @Override
    protected void loadData() {
        // Runs the first automatic load only when the inherited loaded and visible flags are both
        // set and it has not already run.
        if (loaded && visible && !hasLoaded) {
            hasLoaded = true;
            autoRefresh();
        }
    }

    /**
     * Guarded because refreshLayout is null until initView has run.
     */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * doInBackground returns null, so the work happens in onPostExecute on the main thread, where
     * isRefresh picks between a full reload and the next page.
     */
    private class LoadCouponTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            if (isRefresh) {
                refresh();
            } else {
                loadCoupons();
            }
            super.onPostExecute(strings);
        }
    }

    @Override
    protected int getEventBusMode() {
        return RegisterMode.MODE_NONE;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
