/*
 * Shows the tag names as a list in which one row is marked selected, the first one by default.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiTagsBean;

import java.util.List;

public class TagsAdapter extends BaseQuickAdapter<WaiMaiTagsBean, BaseViewHolder> {

    private int selectedPosition = 0;

    public TagsAdapter(@Nullable List<WaiMaiTagsBean> data) {
        super(R.layout.item_waimai_tag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaiMaiTagsBean item) {
        bindTagItem(helper, item);
    }

    protected void bindTagItem(BaseViewHolder holder, WaiMaiTagsBean item) {
        holder.setText(R.id.tv_tag, item.getTagName());
        // The selected state comes from comparing the row's current adapter position with
        // selectedPosition.
        holder.getView(R.id.ll_item).setSelected(holder.getAdapterPosition() == selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Any int is accepted without a range check. Every row is rebound, so the previously
        // selected row loses its mark.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
