/*
 * Binds search results for a two-column grid: each tile shows title, subtitle, discount tag and a
 * price line, with a struck-through cost price after the current price when discounted. Before
 * loading the picture, it resizes the image view so its height equals the width one column gets
 * after 12dp gaps. That gives square-sized image slots on any screen width.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSSearchBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

import java.util.List;

public class QGSSearchAdapter extends BaseQuickAdapter<QGSSearchBean, BaseViewHolder> {

    public QGSSearchAdapter(List<QGSSearchBean> mData){
        // The list passed in becomes the adapter's data.
        super(R.layout.item_qgs_list_search, mData);

    }

    @Override
    protected void convert(BaseViewHolder helper, QGSSearchBean item) {
        convertSearch(helper, item);
    }

    protected void convertSearch(BaseViewHolder helper, QGSSearchBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_content, item.getSubTitle())
                .setGone(R.id.tv_tag_discount, item.isDiscount());

        SpanUtils spanUtils = SpanUtils.with(helper.getView(R.id.tv_price))
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_444))
                .setFontSize(14, true);
        if (item.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        spanUtils.create();
        // The height is recomputed on every bind from the current display width, with 2 columns
        // and 12dp gaps fixed here.
        adjustImageHeight(mContext, helper.getView(R.id.iv_product), 2, 12);
        GlideUtils.loadImage(mContext, helper.getView(R.id.iv_product), item.getImage());
    }
    /**
     * 根据屏幕列数调整 ImageView 高度
     *
     * @param context 上下文
     * @param imageView 目标ImageView
     * @param columns 列数
     * @param margins 水平间距（单位：dp）
     */
    public void adjustImageHeight(Context context, View imageView, int columns, int margins) {
        // 获取屏幕宽度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: a screen 1080px wide at density 3 gives 36px for 12dp, and the three gaps
        // (left, middle, right) take 108px, so (1080 - 108) / 2 = 486px; integer division drops
        // any remainder.
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // 计算每个图片的宽度
        int imageSize = (screenWidth - DensityUtils.dp2px((float) margins) * (columns + 1)) / columns;

        // 设置 ImageView 的高度
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = imageSize; // 设置高度为每个图片的宽度
        imageView.setLayoutParams(layoutParams);
    }

}
