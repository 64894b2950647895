/*
 * Binds product rows on the material submit screen, using the same row layout as
 * GrouponSubmitGoodsAdapter but adding the quantity and an original price.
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

public class GrouponMaterialSubmitGoodsAdapter extends BaseQuickAdapter<GrouponOrderGoodsBean, BaseViewHolder> {

    public GrouponMaterialSubmitGoodsAdapter() {
        super(R.layout.item_groupon_goods);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        // Sets the image, activity name, goods name and a ×quantity label; the quantity view's
        // visibility is left as the layout defines it.
        GlideUtils.loadRoundedImage(mContext, (ImageView) holder.getView(R.id.iv_goods), item.getImagePath());
        holder.setText(R.id.tv_goods_title, item.getActiveName())
                .setText(R.id.tv_goods_content, item.getGoodsName())
                .setText(R.id.tv_quantity, String.format("×%s", item.getQuantity()));
        // Red size-19 groupon price with ¥, a 10dp gap, then a gray size-11 struck-through
        // original price labelled 原价 with no ¥ sign; prices formatted as 39 and 59 read ¥39 原价59.
        SpanUtils.with((TextView) holder.getView(R.id.tv_price))
                .append(String.format("¥%s", PriceFormatter.format(item.getGrouponPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_red5))
                .setFontSize(19, true)
                .appendSpace(DensityUtils.dp2px(10))
                .append(String.format("原价%s", PriceFormatter.format(item.getOriginalPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                .setFontSize(11, true)
                .setStrikethrough()
                .create();
    }
}
