/*
 * Binds one goods row of an order being submitted: title, chosen spec, quantity, discount tag,
 * rounded image and a price line. Discounted goods also get a struck-through cost price. When the
 * goods carry a confirmed receive time, the row also shows a labelled time range whose label
 * depends on the order type; otherwise that line is hidden.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.util.List;

public class QGSSubmitOrderGoodsAdapter extends BaseQuickAdapter<OrderGoodsBean, BaseViewHolder> {
    public QGSSubmitOrderGoodsAdapter() {
        super(R.layout.item_list_order_item);
    }

    public QGSSubmitOrderGoodsAdapter(@Nullable List<OrderGoodsBean> data) {
        super(R.layout.item_list_order_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderGoodsBean item) {
        convertGoods(helper, item);
    }

    protected void convertGoods(BaseViewHolder helper, OrderGoodsBean item) {
        // Stays empty when no receive time is set, which matches the time row being hidden below.
        String takeTime = "";
        if (!TextUtils.isEmpty(item.getConfrimReceiveTime())) {
            // Order type 1 takes the pick-up time label and any other type takes the send time
            // label; DateUtils.formatTimeRange turns the raw time string into a range.
            takeTime = String.format("%s: %s",
                    item.getOrderType() == 1 ? mContext.getResources().getString(R.string.pick_up_time)
                            : mContext.getResources().getString(R.string.send_time),
                    DateUtils.formatTimeRange(item.getConfrimReceiveTime()));
        }
        // tv_taketime is shown only when a receive time exists, and the discount tag only for
        // discounted goods; the quantity is prefixed with "×".
        helper.setText(R.id.tv_title, item.getGoodsTitle())
                .setText(R.id.tv_propery, String.format("已选规格 %s", item.getGoodsPropery()))
                .setText(R.id.tv_taketime, takeTime)
                .setText(R.id.tv_number, String.format("×%s", item.getGoodsQuantity()))
                .setGone(R.id.tv_taketime, !TextUtils.isEmpty(item.getConfrimReceiveTime()))
                .setGone(R.id.tv_tag_discount, item.isDiscount());

        GlideUtils.loadRoundedImage(mContext, helper.getView(R.id.iv_img), item.getGoodsImage());

        // The current price is brown at size 17; for discounted goods, the cost price follows five
        // spaces later in smaller grey struck-through text.
        SpanUtils spanUtils = SpanUtils.with(helper.getView(R.id.tv_price))
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getGoodsPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(17, true);
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        // Builds the spans and sets them on tv_price.
        spanUtils.create();
    }
}
