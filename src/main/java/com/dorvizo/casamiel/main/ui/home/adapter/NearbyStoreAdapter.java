/*
 * Turns each nearby StoreBean into one row of the store list, filling name, address and distance,
 * passing false to setGone for the pickup and delivery tags, and forwarding taps on the phone and
 * detail icons as child clicks to the adapter's listener.
 */
package com.dorvizo.casamiel.main.ui.home.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;

import java.text.DecimalFormat;
import java.util.List;

public class NearbyStoreAdapter extends BaseQuickAdapter<StoreBean, BaseViewHolder> {

    public NearbyStoreAdapter(List<StoreBean> data) {
        super(R.layout.item_store_list_takeout_store, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreBean item) {
        // The ##0.00 pattern always keeps two decimals, so a distance of 1.5 is shown as 1.50Km.
        helper.setText(R.id.tv_name, item.getStoreName())
                .setText(R.id.tv_address, item.getFullAddress())
                .setText(R.id.tv_distance, String.format("%sKm", new DecimalFormat("##0.00").format(item.getDistance())))
                .setGone(R.id.tv_pickup, false)
                .setGone(R.id.tv_delivery, false)
                .addOnClickListener(R.id.iv_phone)
                .addOnClickListener(R.id.iv_detail);
    }
}
