/*
 * Shows recharge amounts as selectable tiles through BaseQuickAdapter and marks the tile whose
 * layout position equals selectedPosition. The selection is stored here and applied to each item
 * view as it is bound.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.RechargePriceBean;

import java.util.List;

public class RechargePriceAdapter extends BaseQuickAdapter<RechargePriceBean, BaseViewHolder> {

    private Context context;

    private List<RechargePriceBean> prices;

    /**
     * -1 means no tile is selected, since no layout position equals it.
     */
    private int selectedPosition = -1;

    public RechargePriceAdapter() {
        super(R.layout.item_recycle_recharge_price);
    }

    @Override
    protected void convert( @NonNull BaseViewHolder baseViewHolder, RechargePriceBean o) {
        bindItem(baseViewHolder, (RechargePriceBean) o);
    }

    protected void bindItem(@NonNull BaseViewHolder helper, RechargePriceBean item) {
        helper.setText(R.id.tv_price, String.format("¥%s", item.getMoney()))
                .setText(R.id.tv_content, item.getDescribe())
                .setText(R.id.tv_tag, item.getTagName())
                .setGone(R.id.tv_tag, item.isShowTag());
        helper.itemView.setSelected(selectedPosition == helper.getLayoutPosition());
    }

    /**
     * Takes any value without a range check and rebinds all rows; for example, 2 selects the third
     * tile.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // Reports -1 when there are no items, whatever was set.
        return getItemCount() > 0 ? selectedPosition : -1;
    }

}
