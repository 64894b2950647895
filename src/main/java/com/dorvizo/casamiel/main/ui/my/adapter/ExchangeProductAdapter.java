/*
 * Binds selectable exchange products through the quick-adapter base class, which inflates the
 * single item layout and calls convert for each bean. Each row shows the title, a gift-box detail
 * line, a rounded product image, and a check icon whose selected state follows isCheck.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.ExchangeProductBean;
import com.dorvizo.casamiel.utils.GlideUtils;

public class ExchangeProductAdapter extends BaseQuickAdapter<ExchangeProductBean, BaseViewHolder> {

    public ExchangeProductAdapter() {
        super(R.layout.item_exchange_product);
    }

    @Override protected void convert(@NonNull BaseViewHolder helper, ExchangeProductBean item) {
        bindProduct(helper, item);
    }

    protected void bindProduct(@NonNull BaseViewHolder holder, ExchangeProductBean bean) {

        // Registering iv_check sends its taps to the adapter's child-click listener rather than to
        // a handler here.
        holder.setText(R.id.tv_title, bean.getTitle())
                .setText(R.id.tv_subtitle, String.format("礼盒详情：%s", bean.getSubTitle()))
                .addOnClickListener(R.id.iv_check);

        holder.getView(R.id.iv_check).setSelected(bean.isCheck());

        GlideUtils.loadRoundedImage(mContext, (ImageView) holder.getView(R.id.iv_product), bean.getImageUrl());
    }
}
