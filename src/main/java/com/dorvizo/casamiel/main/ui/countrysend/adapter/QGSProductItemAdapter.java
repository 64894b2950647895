/*
 * Draws one product row inside a group's nested list: title, subtitle, discount tag, a styled
 * price line and the picture. It also registers the cart icon as a child click target, which
 * QGSProductAdapter listens for.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSStoreProductBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

public class QGSProductItemAdapter extends BaseQuickAdapter<QGSStoreProductBean.ProductListBean, BaseViewHolder> {

    public QGSProductItemAdapter() {
        super(R.layout.item_store_product_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, QGSStoreProductBean.ProductListBean item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, QGSStoreProductBean.ProductListBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_subtitle, item.getSubTitle())
                .setGone(R.id.tv_tag_discount, item.isDiscount())
                .addOnClickListener(R.id.iv_cart);

        SpanUtils spanUtils = SpanUtils.with(helper.getView(R.id.tv_price))
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(19, true);
        // For a discounted product, a smaller grey struck-through cost price is appended five
        // spaces after the brown current price.
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        // create() builds the spans and sets them on tv_price, the view the builder was started
        // from.
        spanUtils.create();
        GlideUtils.loadImage(mContext, helper.getView(R.id.iv_pic), item.getImage());
    }
}
