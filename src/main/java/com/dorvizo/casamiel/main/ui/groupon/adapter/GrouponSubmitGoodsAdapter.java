/*
 * Binds product rows on the submit screen with the image, activity name, goods name and a plain ¥
 * groupon price.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

public class GrouponSubmitGoodsAdapter extends BaseQuickAdapter<GrouponOrderGoodsBean, BaseViewHolder> {

    public GrouponSubmitGoodsAdapter() {
        super(R.layout.item_groupon_goods);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, GrouponOrderGoodsBean item) {
        GlideUtils.loadRoundedImage(mContext, (ImageView) holder.getView(R.id.iv_goods), item.getImagePath());
        // The shared layout's quantity view is hidden here, so only the price line shows; a price
        // formatted as 39 reads ¥39.
        holder.setText(R.id.tv_goods_title, item.getActiveName())
                .setText(R.id.tv_goods_content, item.getGoodsName())
                .setText(R.id.tv_price, String.format("¥%s", PriceFormatter.format(item.getGrouponPrice())))
                .setGone(R.id.tv_quantity, false);
    }
}
