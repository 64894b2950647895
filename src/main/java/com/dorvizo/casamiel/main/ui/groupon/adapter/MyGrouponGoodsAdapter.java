/*
 * Renders one goods entry of a group-buy order: a rounded image loaded through GlideUtils, the
 * activity and goods names, the formatted price, and the quantity. convert casts every item to
 * GrouponOrderGoodsBean, so the data list must hold only that type.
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

public class MyGrouponGoodsAdapter extends BaseQuickAdapter {

    public MyGrouponGoodsAdapter() {
        super(R.layout.item_groupon_goods);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder viewHolder, Object item) {
        bindGoods(viewHolder, (GrouponOrderGoodsBean) item);
    }

    protected void bindGoods(@NonNull BaseViewHolder viewHolder, GrouponOrderGoodsBean order) {
        ImageView goodsImage = (ImageView) viewHolder.getView(R.id.iv_goods);
        GlideUtils.loadRoundedImage(mContext, goodsImage, order.getImagePath());

        // The price is formatted by PriceFormatter and prefixed with ¥. The quantity is written as
        // ×n, so 2 becomes ×2. Passing true to setGone keeps the quantity visible.
        viewHolder.setText(R.id.tv_goods_title, order.getActiveName())
                .setText(R.id.tv_goods_content, order.getGoodsName())
                .setText(R.id.tv_price, String.format("¥%s", PriceFormatter.format(order.getGrouponPrice())))
                .setText(R.id.tv_quantity, String.format("×%s", order.getQuantity()))
                .setGone(R.id.tv_quantity, true);
    }
}
