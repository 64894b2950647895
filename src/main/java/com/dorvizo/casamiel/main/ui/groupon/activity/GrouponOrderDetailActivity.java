/*
 * Shows one group-buy order fetched by its order code and changes the screen's actions to match
 * the order's status. The static start methods put the code in the intent, and initData reads it
 * back. onResume reloads the order from GroupPurchaseApi each time the screen is shown.
 * bindOrderDetail stores the result in orderDetail, and refreshViews redraws from it. The click
 * handlers read orderDetail and do nothing until a load has succeeded. Depending on status, they
 * open a refund dialog, go to payment, open the share popup or reopen the group-buy page, and a
 * successful refund triggers another load.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.SocialPopupWindow;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponJoinsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponJoinsAdapter;
import com.dorvizo.casamiel.main.ui.groupon.adapter.MyGrouponGoodsAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.socialHelper.SocialHelper;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.SocialUtil;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.GroupPurchaseApi;
import unnamed.ShareInfo;
import unnamed.ShareInfoFactory;
import unnamed.SimpleApiCallback;

/**
 * Implements ActionListener so this activity can be passed to socialHelper.share and receive
 * onShareSuccess or onShareError.
 */
public class GrouponOrderDetailActivity extends BaseActivity implements ActionListener {

    private ImageButton backButton;

    private TextView timeText;
    private TextView applyRefundText;

    private RecyclerView goodsRecycler;
    private RecyclerView ordersRecycler;

    private LinearLayout countdownLayout;
    private CountDownTimeTextView countDownTimeText;
    private TextView grouponTipsText;

    private ImageView statusImage;
    private Button submitButton;

    private MyGrouponGoodsAdapter goodsAdapter;
    private GrouponJoinsAdapter joinsAdapter;
    /**
     * The same list instance is owned by joinsAdapter; refreshViews clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<GrouponJoinsBean> joinList;

    /**
     * Null until the first successful load; every action method checks it first.
     */
    private GrouponOrderDetailBean orderDetail;
    /**
     * Defaults to an empty string when the intent has no "code" extra, so loadOrderDetail still
     * gets a non-null code.
     */
    private String orderCode = "";

    private SocialHelper socialHelper;
    /**
     * Created lazily on the first share request and then reused.
     */
    private SocialPopupWindow sharePopup;

    public static void start(Context context, @NonNull String code) {
        startWithFinish(context, code, false);
    }

    /**
     * The context is cast to Activity only after startActivity, so for a non-Activity context the
     * screen still opens, and the ClassCastException is caught before finish or the transition
     * runs.
     */
    public static void startWithFinish(Context context, @NonNull String code, boolean finish) {
        try {
            Intent it = new Intent(context, GrouponOrderDetailActivity.class);
            // CLEAR_TOP removes activities stacked above an existing instance of this screen in
            // the task instead of piling up another copy.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            it.putExtras(bundle);
            context.startActivity(it);
            if (finish) {
                ((Activity) context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the helper is already set when the base class's
        // onCreate runs.
        socialHelper = SocialUtil.INSTANCE.socialHelper;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);

        timeText = (TextView) findViewById(R.id.tv_time);
        applyRefundText = (TextView) findViewById(R.id.tv_apply_refund);

        goodsRecycler = (RecyclerView) findViewById(R.id.mRecycleView_goods);
        ordersRecycler = (RecyclerView) findViewById(R.id.mRecycleView_orders);

        countdownLayout = (LinearLayout) findViewById(R.id.ll_countdown);
        countDownTimeText = (CountDownTimeTextView) findViewById(R.id.tv_countdown_time);
        grouponTipsText = (TextView) findViewById(R.id.tv_groupon_tips);

        statusImage = (ImageView) findViewById(R.id.iv_status_tag);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The numeric format argument is passed to CountDownTimeTextView unchanged; its meaning is
        // defined by that widget.
        countDownTimeText.setTimeFormat(20);
        countDownTimeText.setAutoDisplayText(true);

        goodsRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));
        // The participant list scrolls horizontally, while the goods list above keeps the default
        // vertical layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getSelf());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ordersRecycler.setLayoutManager(layoutManager);
        goodsRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        ordersRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(15.0F), 0));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("code")) {
            orderCode = bundle.getString("code", "");
        }

        // Both adapters are created empty; rows only appear after refreshViews feeds them data
        // from a successful load.
        joinList = new ArrayList<>();
        goodsAdapter = new MyGrouponGoodsAdapter();
        joinsAdapter = new GrouponJoinsAdapter(joinList);

        goodsAdapter.bindToRecyclerView(goodsRecycler);
        joinsAdapter.bindToRecyclerView(ordersRecycler);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        applyRefundText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_order_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up status changes made on other screens, such as paying
        // or rejoining, when the user comes back.
        loadOrderDetail();
    }

    @Override
    public void onSingleClick(View v) {
        // Routes the three click targets registered in initListener; any other view id is ignored.
        switch (v.getId()) {
            case R.id.tv_apply_refund:
                showRefundDialog();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                handleSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出确定是否退款的框
     */
    private void showRefundDialog() {
        if (orderDetail == null) {
            return;
        }

        // 只有状态 2、3、4 才可申请退款
        int orderStatus = orderDetail.getOrderStatus();
        // Same status set that refreshViews uses for the refund branch. Status 7 also shows
        // applyRefundText (as "已退款"), but tapping it stops here without a dialog.
        if (orderStatus != 2 && orderStatus != 3 && orderStatus != 4) {
            return;
        }

        new IphoneDialogBuilder(getSelf())
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要申请退款吗？")
                .setPositiveButtonText("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before the request starts, so the order is reloaded
                    // only after the server answers.
                    cancelOrder();
                }).setNegativeButtonText("再想想看", ((dialog, which) -> dialog.dismiss()))
                .getDialog().show();
    }

    /**
     * 取消订单（申请退款）
     */
    private void cancelOrder() {
        if (orderDetail == null) {
            return;
        }

        GroupPurchaseApi.getInstance().cancelOrder(getSelf(), orderDetail.getOrderCode(), new SimpleApiCallback<String>() {
            @Override
            public void onError(int errorCode, String message) {
                AppUtils.handleErrorCode(getSelf(), errorCode, message);
            }

            @Override
            public void onSuccess(String result) {
                AppUtils.showToast(getSelf(), "取消订单成功");
                // Reloading redraws the screen with the status the server now reports, instead of
                // changing it locally.
                loadOrderDetail();
            }
        });
    }

    /**
     * 处理按钮响应事件
     */
    private void handleSubmit() {
        if (orderDetail == null) {
            return;
        }

        // Matches the button labels set in refreshViews: 0 leads to payment, 1 to sharing, 5 to 7
        // to rejoining; for 2 to 4 the button is hidden, so no case is needed.
        switch (orderDetail.getOrderStatus()) {
            case 0:
                if (orderDetail != null) {
                    // Passes the loaded order to the submit screen along with a numeric mode
                    // argument.
                    GrouponSubmitOrderActivity.start(getSelf(), 3, null, orderDetail);
                }
                break;
            case 1:
                showSharePopup();
                break;
            case 5:
            case 6:
            case 7:
                openGrouponDetail();
                break;
            default:
                break;
        }
    }

    /**
     * 显示分享弹窗
     */
    private void showSharePopup() {
        if (sharePopup == null) {
            sharePopup = new SocialPopupWindow(getSelf());
            // The listener is registered once, at creation, so repeated taps never add extra
            // listeners.
            sharePopup.setOnItemClickListener((position, type) -> onShareItemSelected(position, type));
        }
        // The popup's m and d members decide whether d is called; this method only creates the
        // popup and makes those calls.
        if (!sharePopup.m()) {
            sharePopup.d();
        }
    }

    /**
     * 处理分享选取响应事件
     */
    private void onShareItemSelected(int position, int type) {
        // Only share types 2, 3 and 4 lead to a share; other types and the list position are
        // ignored.
        switch (type) {
            case 2:
            case 3:
            case 4:
                if (orderDetail != null) {
                    // Passing this as the listener sends the result back to onShareSuccess or
                    // onShareError.
                    socialHelper.share(getSelf(), createShareContent(type), this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建分享内容
     *
     * @param type 分享类型
     * @return 分享内容实体
     */
    private ShareInfo createShareContent(int type) {
        String url = "";
        String title = "";
        String content = "";
        // Falls back to empty url, title and content when no order is loaded; onShareItemSelected
        // already checks for that case before calling.
        if (orderDetail != null) {
            url = HtmlUtils.getGrouponShareUrl(orderDetail.getOrderCode());
            title = orderDetail.getGrouponName();
            content = orderDetail.getGoodsName();
        }

        // Builds a web-page share that uses the app launcher icon as its thumbnail.
        return ShareInfoFactory.createWebShare(type, url, R.mipmap.ic_launcher, title, content);
    }

    /**
     * 打开团购详情
     */
    private void openGrouponDetail() {
        if (orderDetail == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The target screen receives the group-buy id under the "groupid" key, so the user can
        // join a new group for the same deal.
        bundle.putInt("groupid", orderDetail.getGrouponId());
        ActivityUtils.startActivityWithBundle(getSelf(), GrouponDetailActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socialHelper != null) {
            // Releases the helper taken from SocialUtil.INSTANCE when this screen is destroyed.
            socialHelper.release();
        }
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail() {
        // Responses are not cached; each call fetches fresh data, and its callback replaces
        // orderDetail.
        GroupPurchaseApi.getInstance().getOrderDetail(getSelf(), orderCode, new SimpleApiCallback<GrouponOrderDetailBean>() {
            @Override
            public void onSuccess(GrouponOrderDetailBean orderDetailBean) {
                bindOrderDetail(orderDetailBean);
            }

            @Override
            public void onError(int errorCode, String message) {
                AppUtils.handleErrorCode(getSelf(), errorCode, message);
            }
        });
    }

    /**
     * 刷新订单详情
     *
     * @param orderDetailBean 服务器返回的实体
     */
    private void bindOrderDetail(GrouponOrderDetailBean orderDetailBean) {
        if (orderDetailBean == null) {
            return;
        }

        // Records when the response arrived, giving the bean a local reference time alongside the
        // server's data.
        orderDetailBean.setLastRequestMillis(System.currentTimeMillis());
        if (orderDetailBean.getOrderGoodsList() != null) {
            // Copies the group-buy name and price onto each goods entry in the server's list.
            // refreshViews builds its own goods row from the top-level fields instead of reading
            // this list.
            for (GrouponOrderGoodsBean bean : orderDetailBean.getOrderGoodsList()) {
                bean.setActiveName(orderDetailBean.getGrouponName());
                bean.setGrouponPrice(orderDetailBean.getPrice());
            }
        }

        // orderDetail is assigned only after the bean is fully prepared, so the click handlers
        // never see a half-filled order.
        this.orderDetail = orderDetailBean;
        refreshViews();
    }

    /**
     * 刷新界面视图
     */
    private void refreshViews() {
        if (orderDetail == null) {
            return;
        }

        // The goods list always holds exactly one row, built from the order's own name, image,
        // price and quantity.
        List<GrouponOrderGoodsBean> goodsList = new ArrayList<>();
        GrouponOrderGoodsBean goodsBean = new GrouponOrderGoodsBean();
        goodsBean.setActiveName(orderDetail.getGrouponName());
        goodsBean.setGoodsName(orderDetail.getGoodsName());
        goodsBean.setImagePath(orderDetail.getImagePath());
        goodsBean.setGrouponPrice(orderDetail.getPrice());
        goodsBean.setQuantity(orderDetail.getQuantity());
        goodsList.add(goodsBean);
        goodsAdapter.setNewData(goodsList);

        // Leaders are put at index 0 and everyone else is added at the end. For example, numbers 3
        // with orders [member, leader] gives [leader, member, empty]. With several leaders, the
        // last one seen ends up first.
        joinList.clear();
        int count = 0;
        if (orderDetail.getGrouponOrders() != null) {
            count = orderDetail.getGrouponOrders().size();
            for (GrouponJoinsBean bean : orderDetail.getGrouponOrders()) {
                if (bean.isIsLeader()) {
                    joinList.add(0, bean);
                } else {
                    joinList.add(bean);
                }
            }
        }
        // Adds one empty bean per open seat, up to getNumbers(). When participants meet or exceed
        // that number, the difference is zero or negative and nothing is added.
        for (int i = 0; i < orderDetail.getNumbers() - count; i++) {
            joinList.add(new GrouponJoinsBean());
        }
        joinsAdapter.setNewData(joinList);

        // Creation time is formatted by DateUtils with a numeric format code that this class
        // passes through unchanged.
        timeText.setText(DateUtils.formatDate(orderDetail.getCreateTime(), 9));

        // Each branch below either restarts or cancels the countdown, so a timer left over from an
        // earlier status cannot keep running after a reload.
        long countDownTime = orderDetail.getCountDownTime();
        switch (orderDetail.getOrderStatus()) {
            case 0: // 待付款（有剩余时间时显示倒计时）
                statusImage.setVisibility(View.VISIBLE);
                // The countdown row and timer are shown only when time remains; at zero or below,
                // the row is hidden and the timer cancelled.
                countdownLayout.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                applyRefundText.setVisibility(View.GONE);
                grouponTipsText.setVisibility(View.GONE);
                if (countDownTime > 0) {
                    countDownTimeText.setTimeInFuture(countDownTime);
                    countDownTimeText.start();
                } else {
                    countDownTimeText.cancel();
                }
                statusImage.setImageResource(R.drawable.tg_jxz);
                submitButton.setText("去付款");
                break;
            case 1: // 拼团中，可邀请好友（有剩余时间时显示倒计时）
                statusImage.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                applyRefundText.setVisibility(View.GONE);
                grouponTipsText.setVisibility(View.GONE);
                if (countDownTime > 0) {
                    countDownTimeText.setTimeInFuture(countDownTime);
                    countDownTimeText.start();
                } else {
                    countDownTimeText.cancel();
                }
                statusImage.setImageResource(R.drawable.tg_jxz);
                submitButton.setText("邀请好友参团");
                break;
            case 2:
            case 3:
            case 4: // 可申请退款
                statusImage.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundText.setVisibility(View.VISIBLE);
                grouponTipsText.setVisibility(View.GONE);
                countDownTimeText.cancel();
                applyRefundText.setText("申请退款");
                statusImage.setImageResource(R.drawable.tg_cg);
                // The button is hidden in this branch; clearing its text means no label is left
                // from an earlier status.
                submitButton.setText("");
                break;
            case 5:
            case 6: // 拼团失败
                statusImage.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                applyRefundText.setVisibility(View.GONE);
                grouponTipsText.setVisibility(View.VISIBLE);
                countDownTimeText.cancel();
                // Status 5 and status 6 show different failure tips, but both use the same image
                // and "重新拼团" button.
                grouponTipsText.setText(orderDetail.getOrderStatus() == 5 ? getResources().getString(R.string.groupon_failed_tips_unpay) : getResources().getString(R.string.groupon_failed_tips_timeout));
                statusImage.setImageResource(R.drawable.tg_sb);
                submitButton.setText("重新拼团");
                break;
            case 7: // 已退款
                statusImage.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                // applyRefundText is visible here only as a label; showRefundDialog ignores status
                // 7.
                applyRefundText.setVisibility(View.VISIBLE);
                grouponTipsText.setVisibility(View.GONE);
                countDownTimeText.cancel();
                applyRefundText.setText("已退款");
                statusImage.setImageResource(R.drawable.tg_cg);
                submitButton.setText("重新拼团");
                break;
            default:
                // Any unknown status hides all status views and stops the timer, leaving only the
                // goods, participants and time.
                statusImage.setVisibility(View.GONE);
                countdownLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundText.setVisibility(View.GONE);
                grouponTipsText.setVisibility(View.GONE);
                countDownTimeText.cancel();
                break;
        }
    }

    @Override
    public void onShareSuccess(int method) {
        if (sharePopup != null) {
            // Called only when the popup exists, since it is created lazily on the first share
            // request.
            sharePopup.H();
        }
    }

    @Override
    public void onShareError(String errorMsg) {
        // Shows the error message as a toast, then makes the same popup call as on success.
        AppUtils.showToast(getSelf(), errorMsg);
        if (sharePopup != null) {
            sharePopup.H();
        }
    }

}
