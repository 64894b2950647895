/*
 * ListView adapter over a coupon list that the caller owns. Each row shows the coupon's name, is
 * enabled only for state 1, and is marked selected when it equals the coupon passed to
 * setSelectedCoupon.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    private List<CouponBean> coupons;
    /**
     * Compared with equals, so the match depends on CouponBean's equals; null means no row is
     * selected.
     */
    private CouponBean selectedCoupon;

    public CouponAdapter(Context context, List<CouponBean> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    /**
     * Redraws all rows so the old selection clears and the new one shows.
     */
    public void setSelectedCoupon(CouponBean couponBean) {
        selectedCoupon = couponBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public CouponBean getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows whose state is not 1 report disabled, which makes the ListView ignore taps on them.
     */
    @Override
    public boolean isEnabled(int position) {
        return coupons.get(position).getState() == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are fully rebound below, because the name, enabled state and selected
        // state are set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_list_my_coupon, parent, false);
        }
        CouponBean coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(coupon.getTicketname());
        convertView.setEnabled(coupon.getState() == 1);
        convertView.setSelected(selectedCoupon != null && selectedCoupon.equals(coupon));
        return convertView;
    }
}
