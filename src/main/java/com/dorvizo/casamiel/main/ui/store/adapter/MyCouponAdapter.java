/*
 * Lists coupons by name. A row is enabled only when its coupon's state is 1, and the row whose
 * coupon equals the one passed to setSelectedCoupon is marked selected. The selection is held
 * here, and all rows rebind when it changes.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;

import java.util.List;

public class MyCouponAdapter extends BaseQuickAdapter<CouponBean, BaseViewHolder> {

    private CouponBean selectedCoupon;

    public MyCouponAdapter(@Nullable List<CouponBean> data) {
        super(R.layout.item_store_list_my_coupon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        helper.setText(R.id.tv_name, item.getTicketname());
        // Only state 1 enables the row; any other state value disables it.
        helper.itemView.setEnabled(item.getState() == 1);

        // Both branches set the flag because rows are recycled, so a reused row must not keep an
        // earlier selected state. A null selection clears every row.
        if (selectedCoupon != null && selectedCoupon.equals(item)) {
            helper.itemView.setSelected(true);
        } else {
            helper.itemView.setSelected(false);
        }
    }

    public void setSelectedCoupon(CouponBean couponBean) {
        selectedCoupon = couponBean;
        // A full refresh is used because both the old and new selected rows must rebind.
        notifyDataSetChanged();
    }
}
