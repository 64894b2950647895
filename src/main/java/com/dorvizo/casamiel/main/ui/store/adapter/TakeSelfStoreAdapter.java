/*
 * Lists stores for self pickup in a BaseQuickAdapter, with one store marked as selected. Each row
 * shows the store's name, address, distance and pickup and delivery labels. bindStore fills each
 * row from its StoreBean and registers the phone and detail icons as child click targets for the
 * BaseQuickAdapter to report. selectedPosition is compared with each row's layout position on
 * every bind. setSelectedPosition and clearSelection change it and redraw the whole list.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;

import java.text.DecimalFormat;
import java.util.List;

public class TakeSelfStoreAdapter extends BaseQuickAdapter<StoreBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first store is checked until this changes; clearSelection also returns
     * to 0, not to no selection.
     */
    private int selectedPosition = 0;

    @Override
    protected void convert(BaseViewHolder holder, StoreBean item) {
        StoreBean store = (StoreBean) item;
        bindStore(holder, store);
    }

    public TakeSelfStoreAdapter(List data) {
        super(R.layout.item_store_list_takeself_store, data);
    }

    protected void bindStore(BaseViewHolder holder, StoreBean store) {
        // Distance gets two decimals and a Km suffix: 2.5 becomes "2.50Km" and 0.123 becomes
        // "0.12Km". The delivery label's test needs isCakeClose 0, a distance of at most 3 and
        // isOpenSend 1, so a store 3.2 away never passes it.
        holder.setText(R.id.tv_name, store.getStoreName())
                .setText(R.id.tv_address, store.getFullAddress())
                .setText(R.id.tv_distance, String.format("%sKm", new DecimalFormat("##0.00").format(store.getDistance())))
                .setGone(R.id.tv_pickup, store.getIsCakeClose() == 0 && store.getIsSelfTake() == 0)
                .setGone(R.id.tv_delivery, store.getIsCakeClose() == 0 && store.getDistance() <= 3d && store.getIsOpenSend() == 1)
                .addOnClickListener(R.id.iv_phone)
                .addOnClickListener(R.id.iv_detail);
        // Set both ways on every bind, so a recycled row does not keep a check from the store it
        // showed before.
        holder.getView(R.id.iv_select).setSelected(holder.getLayoutPosition() == selectedPosition);
        // A width of 0 with weight 1.0 lets the name take the space left over in its LinearLayout
        // parent instead of its own text width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        holder.getView(R.id.tv_name).setLayoutParams(lp);

    }

    public void clearSelection() {
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Out-of-range positions are ignored and the current selection stays; with 4 stores, 4 or
        // -1 change nothing.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
