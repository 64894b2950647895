/*
 * Binds one nested product line for each StoreProductBean.ProductListBean. Each line shows a
 * title, a subtitle, a discount tag tied to isDiscount, a price line and the product image. The
 * price uses 19sp text in the brand colour; on discounted items it is followed by the
 * struck-through cost price in 12sp grey. The cart icon is registered as a child click target so
 * the owning list can handle it.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreProductBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

public class ProductItemAdapter extends BaseQuickAdapter<StoreProductBean.ProductListBean, BaseViewHolder> {
    public ProductItemAdapter() {
        super(R.layout.item_store_product_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreProductBean.ProductListBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_subtitle, item.getSubTitle())
                .setGone(R.id.tv_tag_discount, item.isDiscount())
                .addOnClickListener(R.id.iv_cart);

        SpanUtils spanUtils = SpanUtils.with((TextView) helper.getView(R.id.tv_price))
                .append("¥" + PriceFormatter.format(item.getPrice()))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(19, true);

        // Only discounted items get the 5-unit space and the struck-through cost price after the
        // main price.
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append("¥" + PriceFormatter.format(item.getCostPrice()))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true).setStrikethrough();
        }
        // Called after the optional discount segment so that segment is part of the same price
        // text.
        spanUtils.create();

        GlideUtils.loadImage(mContext, ((ImageView) helper.getView(R.id.iv_pic)), item.getImage());
    }
}
