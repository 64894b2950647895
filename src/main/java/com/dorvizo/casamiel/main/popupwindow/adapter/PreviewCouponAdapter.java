/*
 * Lists coupon package entries for a preview. Each row gets a yen-prefixed price from
 * PriceFormatter, the coupon name, and the count after a multiplication sign.
 */
package com.dorvizo.casamiel.main.popupwindow.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponPackageBean;
import com.dorvizo.casamiel.utils.PriceFormatter;

public class PreviewCouponAdapter extends BaseQuickAdapter<CouponPackageBean, BaseViewHolder> {

    public PreviewCouponAdapter() {
        super(R.layout.item_preview_coupon);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CouponPackageBean couponPackageBean) {
        bindCoupon(baseViewHolder, couponPackageBean);
    }

    protected void bindCoupon(@NonNull BaseViewHolder holder, CouponPackageBean coupon) {
        // setText returns the holder, so the three calls chain. getNums goes through %s, so a
        // count of 3 renders as ×3.
        holder.setText(R.id.tv_price, String.format("¥%s", PriceFormatter.formatPrice(coupon.getPrice())))
                .setText(R.id.tv_name, coupon.getCouponName())
                .setText(R.id.tv_num, String.format("×%s", coupon.getNums()));
    }
}
