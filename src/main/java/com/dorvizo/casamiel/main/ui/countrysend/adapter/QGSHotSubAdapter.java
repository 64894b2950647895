/*
 * Binds each image in the hot strip. Every item is sized as a square whose side depends on how
 * many items the adapter holds, and the bean's image URL is then loaded through Glide.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class QGSHotSubAdapter extends BaseQuickAdapter {

    public QGSHotSubAdapter() {
        super(R.layout.item_qgs_store_hot_sub);
    }

    public QGSHotSubAdapter(List list) {
        super(R.layout.item_qgs_store_hot_sub, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        bindItem(helper, (BannerInfoBean) item);
    }

    protected void bindItem(BaseViewHolder helper, BannerInfoBean bean) {
        // Passing getItemCount() as the size makes all items share the screen width evenly.
        setItemSize(mContext, helper.itemView, getItemCount(), 10);

        GlideUtils.loadImage(mContext, helper.getView(R.id.iv_hot),
                bean.getImageUrl());
    }

    public void setItemSize(Context context, View view, int size, int gapSize) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // The side is the screen width minus (size + 1) gaps, divided by size. For example, 1080
        // px at 3× density with a 10 dp (30 px) gap and 3 items gives 1080 − 120 = 960, so each
        // item is 320 × 320 px. Integer division truncates any remainder.
        int width = (screenWidth - DensityUtils.dp2px(gapSize) * (size + 1));

        layoutParams.height = layoutParams.width = width / size;
        view.setLayoutParams(layoutParams);

    }
}
