/*
 * Builds the account page: the member's name and points, a horizontal strip of cards, four
 * order-status shortcuts and six account option rows. initView binds the views, initData builds
 * each list from parallel icon and title arrays, and initListener wires taps to the private
 * handlers. Most of these handlers ask the user to sign in first. loadData and pull-to-refresh
 * both go through refreshData, which for a signed-in user sends a member-info request and a card
 * request, saves their results through PreferenceHelper, and then redraws the header. The two
 * requests share one refresh spinner, and login events redraw the header from the same AppCommon
 * getters.
 */
package com.dorvizo.casamiel.main.ui.my.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.OrderOptionsBean;
import com.dorvizo.casamiel.main.modle.bean.my.UserOptionsBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExpenseRecordActivity;
import com.dorvizo.casamiel.main.ui.my.activity.FavoriteActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
import com.dorvizo.casamiel.main.ui.my.activity.OpenInvoiceActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.main.ui.my.activity.UserInfoActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.CardInfoAdapter;
import com.dorvizo.casamiel.main.ui.my.adapter.MyOrderItemAdapter;
import com.dorvizo.casamiel.main.ui.my.adapter.MyUserOptionAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SimpleApiCallback;
import unnamed.CardApi;
import unnamed.LoginApi;

public class MyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String tag2 = "MyFragment";

    /**
     * Tapping it opens the user info screen when signed in; otherwise the not-logged-in dialog is
     * shown.
     */
    private CircularImage headImage;

    /**
     * 用户昵称
     */
    private TextView usernameText;

    /**
     * 用户积分
     */
    private TextView scoreText;

    /**
     * 我的喜欢
     */
    private LinearLayout likeLayout;

    /**
     * Laid out horizontally in initData; refreshScore pushes the current VIP card into its
     * adapter.
     */
    private RecyclerView cardRecycler;

    /**
     * Normally created in initData, but refreshScore also creates it if a redraw comes first.
     */
    private CardInfoAdapter cardAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout allOrderLayout;

    private RecyclerView orderRecycler;

    private MyOrderItemAdapter orderAdapter;

    /**
     * One entry per orderIcons item, each created with a count of 0; the list position is what
     * navigateMainTab switches on.
     */
    private List<OrderOptionsBean> orderOptions;

    /**
     * Parallel to orderTitles: the loop in initData runs over this array's length and indexes
     * orderTitles with the same index, so orderTitles must be at least as long.
     */
    private int[] orderIcons = new int[]{
            R.drawable.icon_my_tobepay,
            R.drawable.icon_my_daitihuo,
            R.drawable.icon_my_stayservice,
            R.drawable.icon_my_complete
    };

    /**
     * Pending payment, pending pickup, pending delivery and completed, in shortcut order 0 to 3.
     */
    private String[] orderTitles = new String[]{
            "待付款",
            "待提货",
            "待送达",
            "已完成"
    };

    private RecyclerView optionsRecycler;

    private List<UserOptionsBean> userOptions;

    private MyUserOptionAdapter userOptionAdapter;

    /**
     * Parallel to userTitles: the loop runs over userTitles.length and reads userIcons[i], so this
     * array must not be shorter or initData throws ArrayIndexOutOfBoundsException.
     */
    private int[] userIcons = new int[]{
            R.drawable.icon_my_pt,
            R.drawable.icon_my_consoum_records,
            R.drawable.icon_my_coupon,
            R.drawable.icon_my_address,
            R.drawable.icon_my_controloverinvoices,
            R.drawable.icon_my_setting
    };

    /**
     * The order here fixes the positions 0 to 5 that onUserOptionClick switches on, so reordering
     * titles without changing that switch sends taps to the wrong screen.
     */
    private String[] userTitles = new String[]{
            "我的拼团",
            "消费记录",
            "券包",
            "地址管理",
            "发票管理",
            "设置"
    };

    private TextView giftCouponText;

    /**
     * Set to true each time loadData gets past its visibility guard.
     */
    private boolean hasLoadedData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void initView(View view) {
        headImage = view.findViewById(R.id.iv_headpic);
        usernameText = view.findViewById(R.id.tv_username);
        scoreText = view.findViewById(R.id.tv_score);
        likeLayout = view.findViewById(R.id.ll_mine_like);
        cardRecycler = view.findViewById(R.id.rv_card);
        swipeRefresh = view.findViewById(R.id.id_swipe_ly);
        // The fragment is its own refresh listener, so a pull gesture lands in onRefresh and then
        // refreshData.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        allOrderLayout = view.findViewById(R.id.ll_all_order);
        orderRecycler = view.findViewById(R.id.rv_order);
        optionsRecycler = view.findViewById(R.id.rv_options);
        giftCouponText = view.findViewById(R.id.tv_enter_gift_coupon);
    }

    @Override
    protected void initData() {
        LinearLayoutManager cardManager = new LinearLayoutManager(getActivity());
        cardManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecycler.setLayoutManager(cardManager);
        cardAdapter = new CardInfoAdapter(getActivity());
        cardRecycler.setAdapter(cardAdapter);

        orderOptions = new ArrayList<>();
        // All counts start at 0 here; nothing in this class updates them later.
        for (int i = 0; i < orderIcons.length; i++) {
            OrderOptionsBean optionsBean = new OrderOptionsBean(orderIcons[i],
                    orderTitles[i], 0);
            orderOptions.add(optionsBean);
        }
        LinearLayoutManager orderManager = new LinearLayoutManager(getActivity());
        orderManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orderRecycler.setLayoutManager(orderManager);
        orderAdapter = new MyOrderItemAdapter(getActivity(), orderOptions);
        orderRecycler.setAdapter(orderAdapter);

        userOptions = new ArrayList<>();
        for (int i = 0; i < userTitles.length; i++) {
            UserOptionsBean optionsBean = new UserOptionsBean(userIcons[i],
                    userTitles[i]);
            userOptions.add(optionsBean);
        }

        userOptionAdapter = new MyUserOptionAdapter(getActivity(), userOptions);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider decoration needs a Context, so it is only added while an activity is
        // attached; its 15dp inset is converted to pixels first.
        if (getActivity() != null) {
            optionsRecycler.addItemDecoration(new CustomDecoration(getActivity(),
                    1, R.drawable.recyclerview_divider,
                    DensityUtils.dp2px(15.0F)));
        }
        // Turning off nested scrolling keeps the option list from scrolling on its own inside the
        // page.
        optionsRecycler.setNestedScrollingEnabled(false);
        optionsRecycler.setAdapter(userOptionAdapter);
    }

    @Override
    protected void initListener() {
        headImage.setOnClickListener(this);
        usernameText.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        allOrderLayout.setOnClickListener(this);
        giftCouponText.setOnClickListener(this);

        // Each adapter forwards its item taps, with the position, to a private handler below.
        cardAdapter.setListener((view, i, cardInfoBean) ->
                onCardItemClick(view, i, cardInfoBean));

        orderAdapter.setListener((view, i) -> navigateMainTab(view, i));

        userOptionAdapter.setListener((view, i) ->
                onUserOptionClick(view, i));
    }

    /**
     * Requires a signed-in user. Position 0 opens recharge when a card bean is present and shows
     * the bind-card dialog when it is null; position 1 always opens recharge; any other position
     * does nothing.
     */
    private void onCardItemClick(View view, int i, CardInfoBean bean) {
        if (!AppCommon.isLoggedIn(getActivity())) {
            AppCommon.showNotLoggedInDialog(getActivity());
            return;
        }
        switch (i) {
            case 0:
                if (bean != null) {
                    AppCommon.openRecharge(getActivity());
                } else {
                    AppCommon.showBindCardOrSettingDialog(getActivity());
                }
                break;
            case 1:
                AppCommon.openRecharge(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Maps a shortcut position to an order tab index that is not the same number: 0→0, 1→1, 2→3
     * and 3→4, so tab 2 is never reached from here. It is static and goes through
     * MainActivity.instance rather than the fragment's own activity.
     */
    private static void navigateMainTab(View view, int i) {
        switch (i) {
            case 0:
                // 点击是待付款,这里传的待付款对应的状态就是0
                MainActivity.instance.openOrderTab(0);
                break;
            case 1:
                MainActivity.instance.openOrderTab(1);
                break;
            case 2:
                MainActivity.instance.openOrderTab(3);
                break;
            case 3:
                MainActivity.instance.openOrderTab(4);
                break;
            default:
                break;
        }
    }

    /**
     * Every row needs a signed-in user; consumption records (1) and the coupon wallet (2) also
     * need a VIP card, and without one the bind-card dialog is shown instead.
     */
    private void onUserOptionClick(View view, int i) {
        if (AppCommon.isLoggedIn(getActivity())) {
            switch (i) {
                case 0:
                    // 我的拼团
                    AppCommon.openMyGroupon(getContext(), false);
                    break;
                case 1:
                    // 消费记录
                    if (AppCommon.hasVipCard(getActivity())) {
                        // 判断是否有会员卡
                        ActivityUtils.startActivity(getActivity(),
                                ExpenseRecordActivity.class);
                    } else {
                        AppCommon.showBindCardOrSettingDialog(getActivity());
                    }
                    break;
                case 2:
                    if (AppCommon.hasVipCard(getActivity())) {
                        CouponWalletActivity.start(getActivity());
                    } else {
                        AppCommon.showBindCardOrSettingDialog(getActivity());
                    }
                    break;
                case 3:
                    openAddressManage();
                    break;
                case 4:
                    openInvoice();
                    break;
                case 5:
                    ActivityUtils.startActivity(getActivity(), SettingActivity.class);
                    break;
                default:
                    break;
            }
        } else {
            AppCommon.showNotLoggedInDialog(getActivity());
        }
    }

    private void openInvoice() {
        ActivityUtils.startActivity(getActivity(), OpenInvoiceActivity.class);
    }

    /**
     * Passes the extra "from" = 1 to the address screen, which is the only data this launcher
     * sends.
     */
    private void openAddressManage() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        ActivityUtils.startActivityWithBundle(getActivity(),
                AddressManageActivity.class, bundle);
    }

    /**
     * The head image and the name react differently when signed out: the image shows the dialog,
     * while the name opens LoginActivity directly. The all-orders row has no login check and opens
     * tab 4, the same tab as the completed shortcut.
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_headpic:
                if (AppCommon.isLoggedIn(getActivity())) {
                    ActivityUtils.startActivity(getActivity(), UserInfoActivity.class);
                } else {
                    AppCommon.showNotLoggedInDialog(getActivity());
                }
                break;
            case R.id.tv_username:
                if (AppCommon.isLoggedIn(getActivity())) {
                    ActivityUtils.startActivity(getActivity(), UserInfoActivity.class);
                } else {
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.ll_mine_like:
                if (AppCommon.isLoggedIn(getActivity())) {
                    ActivityUtils.startActivity(getActivity(), FavoriteActivity.class);
                } else {
                    AppCommon.showNotLoggedInDialog(getActivity());
                }
                break;
            case R.id.ll_all_order:
                MainActivity.instance.openOrderTab(4);
                break;

            case R.id.tv_enter_gift_coupon:
                openCouponWallet();
                break;

            default:

                break;
        }
    }

    /**
     * Unlike the coupon row in onUserOptionClick, this entry checks only the login, not a VIP
     * card, and passes 1 to CouponWalletActivity.start.
     */
    private void openCouponWallet() {
        if (!AppCommon.isLoggedIn(getActivity())) {
            AppCommon.showNotLoggedInDialog(getActivity());
            return;
        }
        CouponWalletActivity.start(getActivity(), 1);
    }

    /**
     * When signed out, no request is sent: the spinner is stopped and both header parts are
     * redrawn from whatever AppCommon returns. When signed in, both requests are sent and the
     * spinner is switched on unless the pull gesture already shows it.
     */
    private void refreshData() {
        if (!AppCommon.isLoggedIn(getActivity())) {
            swipeRefresh.setRefreshing(false);
            refreshUsername();
            refreshScore();
        } else {
            loadUserInfo();
            loadCards();
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * The false argument is passed straight to getMemberInfo. On success the "data" object is
     * stored as a JSON string. A response without "data", or one that is not JSON, is only logged,
     * so the previously stored member info stays in place.
     */
    private void loadUserInfo() {
        // get member info
        LoginApi.getInstance().getMemberInfo(getActivity(), false,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getActivity(), code, msg);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String memberInfoStr = jsonObject.getJSONObject("data")
                                    .toString();
                            PreferenceHelper.getInstance(getActivity())
                                    .setMemberInfo(memberInfoStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // 判断是否刷新
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // The name is redrawn in onFinish rather than in onSuccess, so it is
                        // refreshed after errors as well.
                        refreshUsername();
                    }
                });
    }

    /**
     * Saves the card list through Gson as JSON in PreferenceHelper. The header is redrawn
     * afterwards through refreshScore in onFinish.
     */
    private void loadCards() {
        CardApi.getInstance().getMyCardV3(getActivity(), false,
                new SimpleApiCallback<List<CardInfoBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        // A code flagged by isCardMergeRequired starts a card merge instead of
                        // showing the error.
                        if (AppCommon.isCardMergeRequired(code)) {
                            // 进行合并操作
                            AppCommon.mergeCards(getActivity(), new SimpleApiCallback<String>() {
                                @Override
                                public void onError(int code, String msg) {
                                    AppUtils.handleErrorCode(getActivity(), code, msg);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    AppUtils.showToast(getActivity(),
                                            getResources().getString(R.string.merge_card_success));
                                    // After a successful merge the whole card request runs again,
                                    // and its own onFinish then redraws the points.
                                    loadCards();
                                }
                            });
                        } else {
                            AppUtils.handleErrorCode(getActivity(), code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(List<CardInfoBean> response) {
                        PreferenceHelper.getInstance(getActivity())
                                .setCardInfo(new Gson().toJson(response));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        refreshScore();
                    }
                });
    }

    /**
     * Runs on the main thread because it writes to TextViews and the card adapter; it only redraws
     * from stored values and sends no request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        refreshUsername();
        refreshScore();
    }

    /**
     * Picks the first non-empty value in the order nickname, true name, mobile, and falls back to
     * the login/register prompt when every value is empty or the member info is null. For example,
     * an empty nickname with true name "Li" shows "Li".
     */
    private void refreshUsername() {

        MemberInfoBean info = AppCommon.getMemberInfo(getActivity());
        String userName = "登录/注册";
        if (info != null) {
            if (!TextUtils.isEmpty(info.getNick())) {
                userName = info.getNick();
            } else if (!TextUtils.isEmpty(info.getTrueName())) {
                userName = info.getTrueName();
            } else if (!TextUtils.isEmpty(info.getMobile())) {
                userName = info.getMobile();
            }
        }
        usernameText.setText(userName);
    }

    private void refreshScore() {

        // "--" is shown when AppCommon has no VIP card.
        String score = "--";
        CardInfoBean cardInfoBean = AppCommon.getVipCard(getActivity());
        if (cardInfoBean != null) {
            score = cardInfoBean.getPoint();
        }
        // Covers a redraw, such as a login event, that arrives before initData has created the
        // adapter.
        if (cardAdapter == null) {
            cardAdapter = new CardInfoAdapter(getActivity());
            cardRecycler.setAdapter(cardAdapter);
        }
        cardAdapter.setVipCard(AppCommon.getVipCard(getActivity()));
        // A card whose point value is "120" is shown as "积分  120", with two spaces kept from the
        // format string.
        scoreText.setText(String.format("积分  %s", score));
    }

    @Override
    protected void loadData() {
        // Both flags come from BaseFragment, and data is only requested once both are true.
        if (!loaded || !visible) {
            return;
        }
        hasLoadedData = true;
        refreshData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false leaves the back press to the caller.
        return false;
    }
}
