/*
 * Binds one product row inside an order card: a rounded image, the activity name, the chosen spec,
 * the quantity, and a price pair of groupon price and struck-through original price.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

public class GrouponMaterialOrderGoodsAdapter  extends BaseQuickAdapter<GrouponOrderGoodsBean, BaseViewHolder> {

    public GrouponMaterialOrderGoodsAdapter() {
        super(R.layout.item_groupon_order_goods);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        GlideUtils.loadRoundedImage(mContext, (ImageView) holder.getView(R.id.iv_goods), item.getImagePath());
        // The spec line is prefixed with 已选规格; quantity shows as × followed by the count and is
        // made visible.
        holder.setText(R.id.tv_goods_title, item.getActiveName())
                .setText(R.id.tv_goods_content, String.format("已选规格：%s", item.getGoodsName()))
                .setText(R.id.tv_price, String.format("¥%s", PriceFormatter.format(item.getGrouponPrice())))
                .setText(R.id.tv_quantity, String.format("×%s", item.getQuantity()))
                .setGone(R.id.tv_quantity, true);
        // Builds on the same tv_price view that received plain text above: groupon price in dark
        // size-14 text, a 5dp gap, then the original price in gray size 12 with a strikethrough,
        // both with ¥; prices formatted as 39 and 59 read ¥39 ¥59.
        SpanUtils.with((TextView) holder.getView(R.id.tv_price))
                .append(String.format("¥%s", PriceFormatter.format(item.getGrouponPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_444))
                .setFontSize(14, true)
                .appendSpace(DensityUtils.dp2px(5))
                .append(String.format("¥%s", PriceFormatter.format(item.getOriginalPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                .setFontSize(12, true)
                .setStrikethrough()
                .create();
    }
}
