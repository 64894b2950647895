/*
 * Binds gift coupons through the quick-adapter base class and decides for each bean whether the
 * use and give buttons appear and what the use button says. Both buttons are registered as child
 * views, so their taps reach the adapter's child-click listener together with the position.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.List;

public class GiftCouponAdapter extends BaseQuickAdapter<GiftCouponBean, BaseViewHolder> {


    public GiftCouponAdapter(@Nullable List<GiftCouponBean> data) {
        super(R.layout.item_list_gift_coupon, data);
    }

    @Override protected void convert(BaseViewHolder helper, GiftCouponBean item) {
        bindCoupon(helper, item);
    }

    protected void bindCoupon(BaseViewHolder holder, GiftCouponBean bean) {
        boolean usable, shareable;
        // Both buttons start hidden, so a state other than 3, or a give status outside the four
        // cases, shows neither.
        usable = shareable = false;
        String buttonText = "立即使用";

        if (bean.getState() == 3) { //可使用
            switch (bean.getGiveStatus()) {

                case -1:
                case 0:
                    usable = shareable = true;
                    // Give status -1 labels the use button "待朋友领取" instead of the default text,
                    // while both buttons stay shown.
                    buttonText = bean.getGiveStatus() == 0 ? "立即使用" : "待朋友领取";
                    break;
                case 1:
                case -2:
                    usable = true;
                    buttonText = "立即使用";
                    break;
            }
        }

        holder.setText(R.id.tv_title, bean.getProductname())
                .setText(R.id.tv_price, PriceFormatter.formatPrice(bean.getPrice()))
                .setText(R.id.tv_date, String.format("有效期  %s-%s", DateUtils.formatDate(bean.getStartdate(), 0), DateUtils.formatDate(bean.getEnddate(), 0)))
                .setText(R.id.tv_use_now, buttonText)
                .setGone(R.id.tv_use_now, usable)
                .setGone(R.id.tv_give_other, shareable)
                .setBackgroundRes(R.id.rl_item, bean.getState() == 3 ? R.drawable.pic_lpq_coupon_available : R.drawable.pic_lpq_coupon_unavailable)
                .addOnClickListener(R.id.tv_use_now)
                .addOnClickListener(R.id.tv_give_other);

    }
}
