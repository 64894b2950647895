/*
 * Shows map app entries as popup option rows, using the same item layout as the string adapter and
 * labelling each row with the entry's name.
 */
package com.dorvizo.casamiel.main.popupwindow.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.MapAppInfo;

public class MapPopupAdapter extends BaseQuickAdapter<MapAppInfo, BaseViewHolder> {

    public MapPopupAdapter() {
        super(R.layout.basetools_popup_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MapAppInfo item) {
        setOptionText(helper, item);
    }

    /**
     * Overridable hook like the string adapter's; only getName feeds the row text.
     */
    protected void setOptionText(BaseViewHolder holder, MapAppInfo option) {
        holder.setText(R.id.btn_popup_option, option.getName());
    }

}
