/*
 * Binds each group-buy order row: a status label and colour, the creation time, a clickable detail
 * button, a nested list holding one goods entry built from the order, and a countdown. The view
 * holder creates the nested list and its adapter once, and bindOrder refills them on every bind.
 * When a row's countdown ends, the event goes to the listener set through setFinishListener,
 * together with the order bound to that row and its current position.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderListBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;

import java.util.ArrayList;
import java.util.List;

public class MyGrouponAdapter extends BaseQuickAdapter<GrouponOrderListBean, MyGrouponAdapter.MyGrouponViewHolder> {

    public MyGrouponAdapter() {
        super(R.layout.item_list_my_groupon);
    }

    @Override
    protected void convert(@NonNull MyGrouponViewHolder viewHolder, GrouponOrderListBean item) {
        bindOrder((MyGrouponViewHolder) viewHolder, (GrouponOrderListBean) item);
    }

    /**
     * Status codes map to labels: 0 awaiting payment, 1 group in progress, 2 to 4 group succeeded
     * (shown in red), 5 and 6 group failed, 7 refunded. Any other code leaves the text empty in
     * the default gray.
     */
    protected void bindOrder(@NonNull final MyGrouponViewHolder viewHolder, final GrouponOrderListBean order) {
        String text = "";
        int color = mContext.getResources().getColor(R.color.gray_888);
        switch (order.getOrderStatus()) {
            case 0:
                text = "待支付";
                break;
            case 1:
                text = "拼团中";
                break;
            case 2:
            case 3:
            case 4:
                text = "拼团成功";
                color = mContext.getResources().getColor(R.color.casamiel_red10);
                break;
            case 5:
            case 6:
                text = "拼团失败";
                break;
            case 7:
                text = "已退款";
                break;
        }
        // Resets the nested list to full row width and content height on every bind.
        ViewGroup.LayoutParams params = viewHolder.goodsRecycler.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.goodsRecycler.setLayoutParams(params);

        // The nested adapter gets a fresh one-item list on each bind, copied from the order's
        // name, goods name, image, price and quantity. A recycled holder therefore never shows the
        // previous order's goods.
        List<GrouponOrderGoodsBean> goodsList = new ArrayList<>();
        GrouponOrderGoodsBean goodsBean = new GrouponOrderGoodsBean();
        goodsBean.setActiveName(order.getGrouponName());
        goodsBean.setGoodsName(order.getGoodsName());
        goodsBean.setImagePath(order.getImagePath());
        goodsBean.setGrouponPrice(order.getPrice());
        goodsBean.setQuantity(order.getQuantity());

        goodsList.add(goodsBean);
        viewHolder.goodsAdapter.setNewData(goodsList);

        // tv_detail is registered as a child click target, so taps on it reach the hosting list's
        // child-click listener with this row's position.
        viewHolder.setText(R.id.tv_time, DateUtils.formatDate(order.getCreateTime(), 9))
                .setText(R.id.tv_status, text)
                .setTextColor(R.id.tv_status, color)
                .addOnClickListener(R.id.tv_detail);

        // The listener is replaced on every bind, so a finish always reports the order bound now.
        // The position is read when the countdown ends, not when the row was bound.
        viewHolder.countdownTime.setCountdownListener(new CountDownTimeTextView.CountdownListener() {
            @Override
            public void onFinish(CountDownTimeTextView textView) {
                if (finishListener != null) {
                    finishListener.onFinish(textView, order, viewHolder.getLayoutPosition());
                }
            }

            @Override
            public void onTick(CountDownTimeTextView textView, long timeInFuture) {

            }
        });

        // Every branch either starts or cancels the countdown. Holders are recycled, and a timer
        // left running from an earlier order would otherwise keep ticking on this row.
        switch (order.getOrderStatus()) {
            case 0:
                // For unpaid orders, AppCommon.remainingMillis derives the remaining time from the
                // creation time. A result of zero or less hides both countdown views and cancels
                // the timer.
                long countdownMillis = AppCommon.remainingMillis(order.getCreateTime());
                if (countdownMillis > 0L) {
                    viewHolder.countdownName.setVisibility(View.VISIBLE);
                    viewHolder.countdownTime.setVisibility(View.VISIBLE);
                    viewHolder.countdownTime.setTimeInFuture(countdownMillis);
                    viewHolder.countdownTime.start();
                } else {
                    viewHolder.countdownName.setVisibility(View.GONE);
                    viewHolder.countdownTime.setVisibility(View.GONE);
                    viewHolder.countdownTime.cancel();
                }
                break;
            case 1:
                // For orders still in a group, the countdown comes directly from the order's own
                // value. For example, 90000 shows and starts a 90-second timer, while 0 hides both
                // views and cancels it.
                countdownMillis = order.getCountDownTime();

                viewHolder.countdownName.setVisibility(countdownMillis > 0L ? View.VISIBLE : View.GONE);
                viewHolder.countdownTime.setVisibility(countdownMillis > 0L ? View.VISIBLE : View.GONE);
                if (countdownMillis > 0L) {
                    viewHolder.countdownTime.setTimeInFuture(countdownMillis);
                    viewHolder.countdownTime.start();
                } else {
                    viewHolder.countdownTime.cancel();
                }
                break;
            default:
                viewHolder.countdownName.setVisibility(View.GONE);
                viewHolder.countdownTime.setVisibility(View.GONE);
                viewHolder.countdownTime.cancel();
        }
    }

    /**
     * Optional. While it is null, finished countdowns are ignored.
     */
    private CountdownFinishListener finishListener;

    public void setFinishListener(CountdownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Receives the view whose countdown ended, the order bound to that row, and the row's layout
     * position at that moment.
     */
    public interface CountdownFinishListener {
        void onFinish(CountDownTimeTextView textView, GrouponOrderListBean order, int position);
    }

    /**
     * An inner, non-static class so it can read the adapter's mContext. The nested list, its
     * spacing decoration and its adapter are set up once per holder here, not on every bind.
     */
    class MyGrouponViewHolder extends BaseViewHolder {

        TextView countdownName;
        CountDownTimeTextView countdownTime;
        RecyclerView goodsRecycler;
        MyGrouponGoodsAdapter goodsAdapter;

        public MyGrouponViewHolder(View itemView) {
            super(itemView);

            countdownName = itemView.findViewById(R.id.tv_countdown_name);
            countdownTime = itemView.findViewById(R.id.tv_countdown_time);
            goodsRecycler = itemView.findViewById(R.id.mRecycleView);

            // Display mode and time format are fixed once per holder. Each bind only changes the
            // remaining time.
            countdownTime.setAutoDisplayText(true);
            countdownTime.setTimeFormat(20);

            goodsRecycler.setLayoutManager(new LinearLayoutManager(MyGrouponAdapter.this.mContext));
            goodsRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10.0F), 1));
            // With nested scrolling disabled, the outer order list handles scrolling.
            goodsRecycler.setNestedScrollingEnabled(false);
            goodsRecycler.setFocusableInTouchMode(false);
            goodsRecycler.requestFocus();
            // Each holder owns one goods adapter, bound to its nested list and refilled by
            // bindOrder.
            goodsAdapter = new MyGrouponGoodsAdapter();
            goodsAdapter.bindToRecyclerView(goodsRecycler);
        }
    }
}
