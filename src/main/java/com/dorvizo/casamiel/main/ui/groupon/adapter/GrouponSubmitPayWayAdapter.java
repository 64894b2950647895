/*
 * Renders payment-method rows and marks one as selected. The selection is kept as a row position
 * rather than on the item beans. convert casts each item to PayWayBean, and bindPayWay fills in
 * the name, balance and icon and sets the row's selection view. setSelectedPosition moves the
 * selection and rebinds every row.
 */
package com.dorvizo.casamiel.main.ui.groupon.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;
import com.dorvizo.casamiel.utils.PriceFormatter;

public class GrouponSubmitPayWayAdapter extends BaseQuickAdapter {

    /**
     * Index of the selected row. It starts at 0, so the first payment method is preselected.
     */
    private int selectedPosition = 0;

    public GrouponSubmitPayWayAdapter() {
        super(R.layout.item_list_submit_order_payway);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder viewHolder, Object item) {
         bindPayWay(viewHolder, (PayWayBean) item);
    }

    protected void bindPayWay(@NonNull BaseViewHolder viewHolder, PayWayBean payWay) {

        // The balance text is shown only when isShowBalance is true. The icon view is shown only
        // for a non-zero icon resource.
        viewHolder.setText(R.id.tv_name, payWay.getName())
                .setText(R.id.tv_balance, String.format("(余额：¥%s)", PriceFormatter.format(payWay.getBalance())))
                .setGone(R.id.tv_balance, payWay.isShowBalance())
                .setGone(R.id.iv_icon, payWay.getIcon() != 0);
        if (payWay.getIcon() != 0) {
            viewHolder.setImageResource(R.id.iv_icon, payWay.getIcon());
        }

        // Compared with the holder's current layout position, so the highlight follows the row
        // index rather than a particular bean.
        if (selectedPosition == viewHolder.getLayoutPosition()) {
            viewHolder.getView(R.id.iv_select).setSelected(true);
        } else {
            viewHolder.getView(R.id.iv_select).setSelected(false);
        }
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored and the old selection stays. notifyDataSetChanged
        // rebinds every row, so the previously selected row is cleared as well.
        if (position >= 0 && position < getData().size()) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        // Returns -1 when the list is empty, even though selectedPosition still holds 0.
        if (getData().size() > 0) {
            return selectedPosition;
        }

        return -1;
    }
}
