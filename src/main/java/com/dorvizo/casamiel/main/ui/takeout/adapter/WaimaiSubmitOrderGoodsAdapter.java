/*
 * Renders the goods of an order being submitted, one row per OrderGoodsBean with a rounded image,
 * title, chosen spec, quantity and price. The constructor gives only the row layout, so rows
 * appear once data is supplied through the base adapter.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

public class WaimaiSubmitOrderGoodsAdapter extends BaseQuickAdapter<OrderGoodsBean, BaseViewHolder> {

    public WaimaiSubmitOrderGoodsAdapter() {
        super(R.layout.item_list_waimai_order_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderGoodsBean item) {
        bindOrderGoods(helper, item);
    }

    protected void bindOrderGoods(BaseViewHolder holder, OrderGoodsBean item) {
        GlideUtils.loadRoundedImage(mContext, (ImageView) holder.getView(R.id.iv_img), item.getGoodsImage());
        // Spec and quantity get fixed labels; a quantity of 2, for example, shows "×2". The
        // take-time view is always hidden, and the discount tag shows only for discounted goods.
        holder.setText(R.id.tv_title, item.getGoodsTitle())
                .setText(R.id.tv_propery, String.format("已选规格 %s", item.getGoodsPropery()))
                .setText(R.id.tv_number, String.format("×%s", item.getGoodsQuantity()))
                .setGone(R.id.tv_taketime, false)
                .setGone(R.id.tv_tag_discount, item.isDiscount());
        SpanUtils spanUtils = SpanUtils.with((TextView) holder.getView(R.id.tv_price))
                .append(String.format("¥%s", PriceFormatter.format(item.getGoodsPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(17, true);
        // Discounted goods add the cost price struck through after five spaces, in smaller gray
        // text next to the brown sale price.
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append(String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        spanUtils.create();
    }

}
