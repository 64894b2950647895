/*
 * Lists stores for takeout, each row showing the name, address, distance and whichever service
 * badges apply. Taps on the phone and detail icons are reported as child clicks. A selected
 * position is kept alongside the list and can be reset to 0 or moved within the item range.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;

import java.text.DecimalFormat;
import java.util.List;

public class TakeOutStoreAdapter extends BaseQuickAdapter<StoreBean, BaseViewHolder> {

    private int selectedPosition = 0;

    public TakeOutStoreAdapter(List<StoreBean> data) {
        super(R.layout.item_store_list_takeout_store, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreBean item) {
        bindStore(helper, item);
    }

    protected void bindStore(BaseViewHolder holder, StoreBean item) {
        // The pattern keeps two decimals and at least one integer digit, so a distance of 12.3
        // prints "12.30Km" and 0.5 prints "0.50Km".
        DecimalFormat df = new DecimalFormat("##0.00");
        // Pickup shows when takeout is not closed and self-take is 1. Delivery also needs a
        // distance of at most 3, so a store 3.2 away never shows it.
        holder.setText(R.id.tv_name, item.getStoreName())
                .setText(R.id.tv_address, item.getFullAddress())
                .setText(R.id.tv_distance, String.format("%sKm", df.format(item.getDistance())))
                .setGone(R.id.tv_pickup, item.getIsWaimaiClose() == 0 && item.getIsWaimaiSelfTake() == 1)
                .setGone(R.id.tv_delivery, item.getIsWaimaiClose() == 0 &&
                        item.getDistance() <= 3 &&
                        item.getIsWaimaiOpenSend() == 1)
                .addOnClickListener(R.id.iv_phone)
                .addOnClickListener(R.id.iv_detail);

        //修改权重
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        holder.getView(R.id.tv_name).setLayoutParams(layoutParams);
    }

    public void clearSelection() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Positions outside 0 to getItemCount()-1 are ignored, and the old selection is kept.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
