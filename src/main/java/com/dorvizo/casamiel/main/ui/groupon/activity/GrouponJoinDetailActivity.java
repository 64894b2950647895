/*
 * Shows one joined group-buy order, found by the code passed to start(), and lets the user join
 * it. initView and initData set up a vertical goods list, a horizontal member list and their
 * adapters. Every onResume requests the detail again; onDetailLoaded keeps the response in
 * grouponJoinDetailBean, and bindDetail redraws both lists and sets the header, countdown and
 * button for the order status. The join button builds a GrouponSubmitBean from that same stored
 * bean in joinGroupon and opens GrouponSubmitOrderActivity, so it does nothing until a first load
 * has succeeded.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.content.Context;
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
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponJoinDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponJoinsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponSubmitBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.groupon.adapter.GrouponJoinsAdapter;
import com.dorvizo.casamiel.main.ui.groupon.adapter.MyGrouponGoodsAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupPurchaseApi;
import unnamed.SimpleApiCallback;

/**
 * 拼团详情activity
 */
public class GrouponJoinDetailActivity extends BaseActivity {
    private ImageButton backImageButton;
    private TextView timeTextView;
    private TextView applyRefundTextView;
    private RecyclerView goodsRecyclerView;
    private RecyclerView ordersRecyclerView;
    private LinearLayout countDowLinearLayout;
    private CountDownTimeTextView countDownTimeTextView;
    private TextView grouponTipsTextView;
    private ImageView statusImageView;
    private Button submitButton;

    /**
     * Order code sent to getJoinOrderDetail; it stays empty when the launch bundle has no "code"
     * entry.
     */
    private String code = "";
    private MyGrouponGoodsAdapter myGrouponGoodsAdapter;
    private GrouponJoinsAdapter grouponJoinsAdapter;

    /**
     * Backing list for grouponJoinsAdapter; bindDetail clears and refills this same instance on
     * every bind and then hands it back to the adapter.
     */
    private ArrayList<GrouponJoinsBean> grouponJoinsBeanArrayList;
    /**
     * Last non-null detail from the server; it is null until the first successful load, which is
     * what joinGroupon and bindDetail check before doing anything.
     */
    private GrouponJoinDetailBean grouponJoinDetailBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_order_detail;
    }

    /**
     * The code goes into the bundle under "code", the same key initData reads back, so the two
     * must stay in step.
     */
    public static void start(Context context, @NonNull String code) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        ActivityUtils.startActivityWithBundle(context, GrouponJoinDetailActivity.class, bundle);
    }

    @Override
    protected void initView() {
        backImageButton = (ImageButton) findViewById(R.id.ib_back);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        applyRefundTextView = (TextView) findViewById(R.id.tv_apply_refund);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.mRecycleView_goods);
        ordersRecyclerView = (RecyclerView) findViewById(R.id.mRecycleView_orders);
        countDowLinearLayout = (LinearLayout) findViewById(R.id.ll_countdown);
        countDownTimeTextView = (CountDownTimeTextView) findViewById(R.id.tv_countdown_time);
        grouponTipsTextView = (TextView) findViewById(R.id.tv_groupon_tips);
        statusImageView = (ImageView) findViewById(R.id.iv_status_tag);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The countdown view is configured once here; bindDetail only starts it (status 1 with
        // time left) or cancels it.
        countDownTimeTextView.setTimeFormat(20);
        countDownTimeTextView.setAutoDisplayText(true);

        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));

        // The member list scrolls horizontally, one entry per member slot, while the goods list
        // above uses the default vertical manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getSelf());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);

        // Gaps are 10dp between goods rows and 15dp between member slots, converted to pixels
        // through DensityUtils.
        goodsRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
        ordersRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(15.0F), 0));
    }

    @Override
    protected void initData() {
        // The code is read here, before onResume, so the first loadDetail call already has it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("code")) {
            code = bundle.getString("code", "");
        }

        // The list must exist before the adapter is built around it and before bindDetail first
        // clears it.
        grouponJoinsBeanArrayList = new ArrayList<>();
        myGrouponGoodsAdapter = new MyGrouponGoodsAdapter();
        grouponJoinsAdapter = new GrouponJoinsAdapter(grouponJoinsBeanArrayList);
        myGrouponGoodsAdapter.bindToRecyclerView(goodsRecyclerView);
        grouponJoinsAdapter.bindToRecyclerView(ordersRecyclerView);
    }

    @Override
    protected void initListener() {
        backImageButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only at creation, so coming back from the order screen
        // shows the current status and member list.
        loadDetail();
    }

    @Override
    public void onSingleClick(View view) {
        // Only the back and submit ids are handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                joinGroupon();
                break;
        }
    }

    private void joinGroupon() {
        // Returns silently when no detail has loaded yet. The order always carries exactly one
        // goods entry built from the detail's image, quantity, price and names, plus this group's
        // leader code, stock flag, stock count and purchase limit.
        if (this.grouponJoinDetailBean == null) return;

        GrouponSubmitBean grouponSubmitBean = new GrouponSubmitBean();

        List<GrouponOrderGoodsBean> grouponOrderGoodsBeanList = new ArrayList<>();
        GrouponOrderGoodsBean grouponOrderGoodsBean = new GrouponOrderGoodsBean();
        grouponOrderGoodsBean.setImagePath(grouponJoinDetailBean.getImagePath());
        grouponOrderGoodsBean.setQuantity(grouponJoinDetailBean.getQuantity());
        grouponOrderGoodsBean.setGrouponPrice(grouponJoinDetailBean.getGrouponPrice());
        grouponOrderGoodsBean.setActiveName(this.grouponJoinDetailBean.getGrouponName());
        grouponOrderGoodsBean.setGoodsName(grouponJoinDetailBean.getGoodsName());
        grouponOrderGoodsBeanList.add(grouponOrderGoodsBean);

        grouponSubmitBean.setStocks(this.grouponJoinDetailBean.getStocks());
        grouponSubmitBean.setLeaderCode(this.grouponJoinDetailBean.getLeaderCode());
        grouponSubmitBean.setIsLimitlessStock(this.grouponJoinDetailBean.getIsLimitlessStock());
        grouponSubmitBean.setGrouponId(this.grouponJoinDetailBean.getGrouponId());
        grouponSubmitBean.setMaxBuyNums(this.grouponJoinDetailBean.getMaxBuyNums());
        grouponSubmitBean.setGoodsList(grouponOrderGoodsBeanList);

        GrouponSubmitOrderActivity.start(getSelf(), 2, grouponSubmitBean, null);
    }

    /**
     * 加载拼团订单详情
     */
    private void loadDetail() {
        // Requests the detail for the current code; errors go to AppUtils.handleErrorCode and
        // leave the last bound detail on screen.
        GroupPurchaseApi.getInstance().getJoinOrderDetail(getSelf(), code, new SimpleApiCallback<GrouponJoinDetailBean>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(GrouponJoinDetailBean info) {
                onDetailLoaded(info);
            }
        });
    }

    private void onDetailLoaded(GrouponJoinDetailBean grouponJoinDetailBean) {
        // A null response is ignored, so the previously stored detail and what is drawn stay
        // unchanged.
        if (grouponJoinDetailBean == null) return;

        // Stamps the bean with the local time the response arrived before it replaces the stored
        // one.
        grouponJoinDetailBean.setLastRequestMillis(System.currentTimeMillis());
        this.grouponJoinDetailBean = grouponJoinDetailBean;
        bindDetail();
    }

    private void bindDetail() {
        if (this.grouponJoinDetailBean == null) return;

        // The goods list is rebuilt as a fresh one-item list on every bind.
        GrouponOrderGoodsBean grouponOrderGoodsBean = new GrouponOrderGoodsBean();
        grouponOrderGoodsBean.setActiveName(this.grouponJoinDetailBean.getGrouponName());
        grouponOrderGoodsBean.setGoodsName(this.grouponJoinDetailBean.getGoodsName());
        grouponOrderGoodsBean.setGrouponPrice(this.grouponJoinDetailBean.getGrouponPrice());
        grouponOrderGoodsBean.setQuantity(this.grouponJoinDetailBean.getQuantity());
        grouponOrderGoodsBean.setImagePath(this.grouponJoinDetailBean.getImagePath());
        List<GrouponOrderGoodsBean> goodsList = new ArrayList<>();
        goodsList.add(grouponOrderGoodsBean);
        this.myGrouponGoodsAdapter.setNewData(goodsList);

        // Clearing first matters: without it each resume would append the members again.
        grouponJoinsBeanArrayList.clear();
        int size = 0;
        if (this.grouponJoinDetailBean.getGrouponOrders() != null) {
            size = this.grouponJoinDetailBean.getGrouponOrders().size();
            // A member flagged as leader is inserted at index 0 and all others keep the server
            // order; if more than one were flagged, the last one seen would end up first.
            for (GrouponJoinsBean bean : this.grouponJoinDetailBean.getGrouponOrders()) {
                // 团长排在第一位
                if (bean.isIsLeader()) {
                    grouponJoinsBeanArrayList.add(0, bean);
                } else {
                    grouponJoinsBeanArrayList.add(bean);
                }
            }
        }
        // 空位补齐到成团人数
        for (int i = 0; i < this.grouponJoinDetailBean.getNumbers() - size; i++) {
            grouponJoinsBeanArrayList.add(new GrouponJoinsBean());
        }
        grouponJoinsAdapter.setNewData(grouponJoinsBeanArrayList);

        timeTextView.setText(DateUtils.formatDate(this.grouponJoinDetailBean.getCreateTime(), 9));

        // Every branch sets the visibility of all five status views, so a rebind after a status
        // change leaves nothing from the previous state; the countdown is cancelled everywhere
        // except status 1 with time left.
        switch (this.grouponJoinDetailBean.getOrderStatus()) {
            // Status 1: the join button "立即参团" is shown, and the countdown row and timer appear
            // only while getCountDownTime() is positive.
            case 1: {
                long countDownTime = this.grouponJoinDetailBean.getCountDownTime();

                statusImageView.setVisibility(View.VISIBLE);
                countDowLinearLayout.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                applyRefundTextView.setVisibility(View.GONE);
                grouponTipsTextView.setVisibility(View.GONE);
                if (countDownTime > 0) {
                    countDownTimeTextView.setTimeInFuture(countDownTime);
                    countDownTimeTextView.start();
                } else {
                    countDownTimeTextView.cancel();
                }

                applyRefundTextView.setText("");
                grouponTipsTextView.setText("");
                statusImageView.setImageResource(R.drawable.tg_jxz);
                submitButton.setText("立即参团");
            }
            break;
            // Statuses 2, 3 and 4 show the "已成团" tip with the tg_cg tag and hide both the join
            // button and the countdown.
            case 2:
            case 3:
            case 4: {
                statusImageView.setVisibility(View.VISIBLE);
                countDowLinearLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundTextView.setVisibility(View.GONE);
                grouponTipsTextView.setVisibility(View.VISIBLE);
                countDownTimeTextView.cancel();

                applyRefundTextView.setText("");
                grouponTipsTextView.setText("已成团");
                statusImageView.setImageResource(R.drawable.tg_cg);
                submitButton.setText("");
            }
            break;
            // Statuses 5 and 6 show the "拼团时间到" tip with the tg_sb tag and hide the join button.
            case 5:
            case 6: {
                statusImageView.setVisibility(View.VISIBLE);
                countDowLinearLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundTextView.setVisibility(View.GONE);
                grouponTipsTextView.setVisibility(View.VISIBLE);
                countDownTimeTextView.cancel();

                applyRefundTextView.setText("");
                grouponTipsTextView.setText("拼团时间到");
                statusImageView.setImageResource(R.drawable.tg_sb);
                submitButton.setText("");
            }
            break;
            // Status 7 ends in the same views as 2 to 4; only the order of the two setText calls
            // differs.
            case 7: {
                statusImageView.setVisibility(View.VISIBLE);
                countDowLinearLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundTextView.setVisibility(View.GONE);
                grouponTipsTextView.setVisibility(View.VISIBLE);
                countDownTimeTextView.cancel();

                grouponTipsTextView.setText("已成团");
                applyRefundTextView.setText("");
                statusImageView.setImageResource(R.drawable.tg_cg);
                submitButton.setText("");
            }
            break;
            // Any other status hides the whole status area and the join button and stops the
            // timer.
            default: {
                statusImageView.setVisibility(View.GONE);
                countDowLinearLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                applyRefundTextView.setVisibility(View.GONE);
                grouponTipsTextView.setVisibility(View.GONE);
                countDownTimeTextView.cancel();
            }
            break;
        }
    }
}
