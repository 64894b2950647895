/*
 * Shows gift coupons in a BaseQuickAdapter list and lets the user toggle one of them as the chosen
 * coupon. convert casts each raw item to GiftCouponBean, and bindCoupon fills in the title, the
 * formatted price and the validity dates. bindCoupon also sets the row's enabled state from a
 * usability test and marks the check icon of the selected coupon. selectCoupon toggles
 * selectedCoupon and redraws the whole list, and getSelectedCoupon returns it, or null when none
 * is chosen.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.List;

public class SelectGiftingCouponAdapter extends BaseQuickAdapter {

    private GiftCouponBean selectedCoupon;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The adapter is raw-typed, so items arrive as Object; an item that is not a
        // GiftCouponBean throws ClassCastException here.
        GiftCouponBean coupon = (GiftCouponBean) item;
        bindCoupon(holder, coupon);
    }

    public SelectGiftingCouponAdapter(@Nullable List data) {
        super(R.layout.item_store_list_select_gifting_coupon, data);
    }

    protected void bindCoupon(BaseViewHolder holder, GiftCouponBean coupon) {
        // Usable only when state is 3 and give status is 0 or 1. For example, state 3 with give
        // status 2 fails, and so does state 2 with give status 0.
        boolean isAvailable = coupon.getState() == 3 && (coupon.getGiveStatus() == 0 || coupon.getGiveStatus() == 1);
        holder.setText(R.id.tv_title, coupon.getProductname())
                .setText(R.id.tv_price, PriceFormatter.format(coupon.getPrice()))
                .setText(R.id.tv_date, String.format("有效期  %s-%s",
                        DateUtils.formatDate(coupon.getStartdate(), 0),
                        DateUtils.formatDate(coupon.getEnddate(), 0)))
                .setGone(R.id.iv_select, isAvailable);
        holder.itemView.setEnabled(isAvailable);

        // Coupons are matched with equals, so what counts as the same coupon depends on
        // GiftCouponBean's equals. Both branches are needed so a recycled row drops an old check.
        if (selectedCoupon != null && selectedCoupon.equals(coupon)) {
            holder.getView(R.id.iv_select).setSelected(true);
        } else {
            holder.getView(R.id.iv_select).setSelected(false);
        }

    }


    public void selectCoupon(GiftCouponBean coupon) {
        // Passing the selected coupon again clears the selection, and any other coupon replaces
        // it, so at most one is selected. Passing null also leaves nothing selected.
        if (selectedCoupon != null && selectedCoupon.equals(coupon)) {
            selectedCoupon = null;
        } else {
            selectedCoupon = coupon;
        }
        notifyDataSetChanged();
    }

    public GiftCouponBean getSelectedCoupon() {
        return selectedCoupon;
    }
}
