/*
 * Binds grid cards for CakeClassifyBean items in item_grid_favorite. Each card shows a title, a
 * discount tag tied to isDiscount, a styled price line and a corner-transformed image. The price
 * line shows the price in 14sp dark text. On discounted items it is followed, after a 5-unit
 * space, by the cost price in 12sp grey with strikethrough.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.CakeClassifyBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.util.List;

import unnamed.CornerTransform;

public class CakeClassifyAdapter extends BaseQuickAdapter<CakeClassifyBean, BaseViewHolder> {
    public CakeClassifyAdapter(List<CakeClassifyBean> data) {
        super(R.layout.item_grid_favorite, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CakeClassifyBean item) {
        // With BaseQuickAdapter's setGone, true means visible, so the discount tag shows only on
        // discounted items and is gone on the rest.
        helper.setText(R.id.tv_title, item.getTitle())
                .setGone(R.id.tv_tag_discount, item.isDiscount());

        SpanUtils spanUtils = SpanUtils.with((TextView) helper.getView(R.id.tv_price_propery))
                .append("¥" + PriceFormatter.format(item.getPrice()))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_444))
                .setFontSize(14, true);

        // Only discounted items get the struck-through cost price, so a full-price card shows a
        // single price.
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append("¥" + PriceFormatter.format(item.getCostPrice()))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true).setStrikethrough();
        }
        // Called after the optional discount segment so that segment is part of the same price
        // text.
        spanUtils.create();

        // A new transform is built on each bind, with corner flags true, true, false, false, and
        // passed to the image load.
        CornerTransform cornerTransform = new CornerTransform(mContext);
        cornerTransform.setCorners(true, true, false, false);
        GlideUtils.loadImageWithOptions(mContext, ((ImageView) helper.getView(R.id.iv_pic)), item.getImage(), cornerTransform);
    }
}
