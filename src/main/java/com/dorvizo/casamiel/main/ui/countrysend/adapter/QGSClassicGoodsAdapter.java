/*
 * Binds grid cells for goods beans. Each cell gets a title, a discount tag whose visibility
 * follows the bean's discount flag, an image loaded through Glide with a corner transform, and a
 * styled price line. When the item is discounted, the cost price is appended after the selling
 * price in smaller grey struck-through text.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSClassicGoodsBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.util.List;

import unnamed.CornerTransform;

public class QGSClassicGoodsAdapter extends BaseQuickAdapter<QGSClassicGoodsBean, BaseViewHolder> {

    public QGSClassicGoodsAdapter(List list) {
        super(R.layout.item_grid_favorite, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, QGSClassicGoodsBean item) {
        bindGoods(helper, (QGSClassicGoodsBean) item);
    }

    protected void bindGoods(BaseViewHolder helper, QGSClassicGoodsBean bean) {
        helper.setText(R.id.tv_title, bean.getTitle())
                .setGone(R.id.tv_tag_discount, bean.isDiscount());

        // A new transform is created on every bind and handed to the image load for this cell.
        CornerTransform transform = new CornerTransform(mContext);
        transform.setCorners(true, true, false, false);

        GlideUtils.loadImageWithOptions(mContext, helper.getView(R.id.iv_pic),
                bean.getImage(), transform);

        // Each price is rendered as a yen sign followed by PriceFormatter output. Spans accumulate
        // on spanUtils and are not shown until create() runs.
        SpanUtils spanUtils = SpanUtils.with((TextView) helper.getView(R.id.tv_price_propery))
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_444))
                .setFontSize(14, true);

        if (bean.isDiscount()) {
            // original price, struck through
            spanUtils.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true).setStrikethrough();
        }

        // This builds the accumulated spans and applies them to the price TextView. Without this
        // call the price text would not be set.
        spanUtils.create();
    }


}
