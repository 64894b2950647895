/*
 * Lists payment methods through BaseQuickAdapter and marks one row as selected by its layout
 * position. bindItem fills in the name, balance and icon, then sets the selector view's selected
 * state. setSelectedPosition changes the choice and rebinds every row.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.utils.PriceFormatter;

public class PayWayAdapter extends BaseQuickAdapter {

    /**
     * Starts at 0, so the first method is selected before any choice is made.
     */
    private int selectedPosition = 0;

    public PayWayAdapter() {
        super(R.layout.item_list_submit_order_payway);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (PayWayBean) o);
    }

    protected void bindItem(@NonNull BaseViewHolder helper, PayWayBean item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_balance, String.format("(余额：¥%s)", PriceFormatter.format(item.getBalance())))
                .setGone(R.id.tv_balance, item.isShowBalance())
                .setGone(R.id.iv_icon, item.getIcon() != 0);
        // An icon value of 0 is treated as no icon, and no image resource is set.
        if (item.getIcon() != 0) {
            helper.setImageResource(R.id.iv_icon, item.getIcon());
        }

        if (selectedPosition == helper.getLayoutPosition()) {
            helper.getView(R.id.iv_select).setSelected(true);
        } else {
            helper.getView(R.id.iv_select).setSelected(false);
        }
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored; for example, with three methods,
        // setSelectedPosition(5) keeps the earlier choice.
        if (position >= 0 && position < getData().size()) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        // Returns -1 while the list is empty, whatever selectedPosition holds.
        return getData().size() > 0 ? selectedPosition : -1;
    }
}
