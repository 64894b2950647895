/*
 * Binds a list of plain strings to popup option rows, putting each string on the row's option
 * button.
 */
package com.dorvizo.casamiel.main.popupwindow.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;

public class BottomPopupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public BottomPopupAdapter() {
        super(R.layout.basetools_popup_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        setOptionText(helper, item);
    }

    /**
     * Protected, so a subclass can change how each row's label is set without overriding convert.
     */
    protected void setOptionText(BaseViewHolder holder, String option) {
        holder.setText(R.id.btn_popup_option, option);
    }

}
