/*
 * Shows a list of banner images, one per BannerInfoBean, loading each image URL into the row's
 * picture view through GlideUtils. Rows have no text or click handling of their own.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class WaimaiHotAdapter extends BaseQuickAdapter<BannerInfoBean, BaseViewHolder> {

    public WaimaiHotAdapter(@Nullable List<BannerInfoBean> data) {
        super(R.layout.item_waimai_list_hot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BannerInfoBean item) {
        bindBanner(helper, item);
    }

    protected void bindBanner(BaseViewHolder holder, BannerInfoBean item) {
        // The row is only the image; nothing else from the bean is used.
        GlideUtils.loadImage(mContext, (ImageView) holder.getView(R.id.iv_pic), item.getImageUrl());
    }
}
