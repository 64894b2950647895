/*
 * Binds each material group-buy order: a status label and color derived from the order's status
 * code, the order number, and a nested list that shows the order's product as a single row. Each
 * holder builds its nested RecyclerView and goods adapter once. bindItem then only swaps in a
 * fresh one-item list for each order.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderListBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GrouponMaterialOrderAdapter extends BaseQuickAdapter<GrouponOrderListBean, GrouponMaterialOrderAdapter.OrderViewHolder> {

    public GrouponMaterialOrderAdapter() {
        super(R.layout.item_list_order_groupon_material);
    }

    @Override
    protected void convert(@NonNull OrderViewHolder holder, GrouponOrderListBean item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull OrderViewHolder holder, GrouponOrderListBean item) {
        // Codes outside 0 to 7 leave the label empty and gray; 2, 3 and 4 turn red, while 0, 1, 5,
        // 6 and 7 stay gray, and 5 and 6 share one label.
        String status = "";
        int color = mContext.getResources().getColor(R.color.gray_888);
        switch (item.getOrderStatus()) {
            case 0:
                status = "待支付";
                break;
            case 1:
                status = "拼团中";
                break;
            case 2:
                status = "待发货";
                color = mContext.getResources().getColor(R.color.casamiel_red10);
                break;
            case 3:
                status = "已发货";
                color = mContext.getResources().getColor(R.color.casamiel_red10);
                break;
            case 4:
                status = "已完成";
                color = mContext.getResources().getColor(R.color.casamiel_red10);
                break;
            case 5:
            case 6:
                status = "拼团失败";
                break;
            case 7:
                status = "已退款";
                break;
        }

        // The nested list is reset to fill the width and wrap its height on every bind, not only
        // when the holder is created.
        ViewGroup.LayoutParams lp = holder.recyclerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.recyclerView.setLayoutParams(lp);//强制刷新

        // Copies the order's name, goods, image, price, original price and quantity into one goods
        // bean; the order's price becomes the groupon price that the goods row displays.
        List<GrouponOrderGoodsBean> list = new ArrayList<>();
        GrouponOrderGoodsBean orderGoodsBean = new GrouponOrderGoodsBean();
        orderGoodsBean.setActiveName(item.getGrouponName());
        orderGoodsBean.setGoodsName(item.getGoodsName());
        orderGoodsBean.setImagePath(item.getImagePath());
        orderGoodsBean.setGrouponPrice(item.getPrice());
        orderGoodsBean.setOriginalPrice(item.getOriginalPrice());
        orderGoodsBean.setQuantity(item.getQuantity());
        list.add(orderGoodsBean);
        // Replaces the nested adapter's data, so no goods from the previously bound order remain.
        holder.goodsAdapter.setNewData(list);

        holder.setText(R.id.tv_ordercode, String.format("订单编号：%s", item.getOrderCode()))
                .setText(R.id.tv_status, status)
                .setTextColor(R.id.tv_status, color);
    }

    /**
     * A non-static inner class, so its constructor can reach the outer adapter's mContext.
     */
    class OrderViewHolder extends BaseViewHolder {

        RecyclerView recyclerView;
        GrouponMaterialOrderGoodsAdapter goodsAdapter;

        /**
         * The layout manager, spacing decoration and goods adapter are set up once per holder;
         * doing this in bindItem would stack another decoration on every rebind.
         */
        public OrderViewHolder(View view) {
            super(view);

            recyclerView = view.findViewById(R.id.mRecycleView);
            recyclerView.setLayoutManager(new LinearLayoutManager(GrouponMaterialOrderAdapter.this.mContext));
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(10), 1));
            // Nested scrolling is off, so the inner list does not scroll on its own inside the
            // outer list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.requestFocus();

            goodsAdapter = new GrouponMaterialOrderGoodsAdapter();
            goodsAdapter.bindToRecyclerView(recyclerView);
        }
    }
}
