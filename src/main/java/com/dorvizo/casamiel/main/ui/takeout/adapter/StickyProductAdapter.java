/*
 * Builds a grouped product menu in which each WaiMaiTagsBean is a group titled by its tag name,
 * with that tag's products as its children. tagList is the only data source: every count, bind and
 * callback reads it by group and child position, and setTagList swaps it and redraws everything.
 * Child rows render price, count and sale state. They route three user actions (row tap, spec
 * selection, add or remove on the shop button) to one ProductClickListener, resolving the product
 * from tagList at the moment of the event.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiProductBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiTagsBean;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.add.AnimShopButton;
import com.dorvizo.casamiel.widget.add.IOnAddDelListener;

import java.util.List;

public class StickyProductAdapter extends GroupedRecyclerViewAdapter {
    /**
     * May be null, which the counts below treat as zero groups.
     */
    private List<WaiMaiTagsBean> tagList;
    private ProductClickListener listener;

    public StickyProductAdapter(Context context) {
        super(context);
    }

    public StickyProductAdapter(Context context, @Nullable List<WaiMaiTagsBean> tagList) {
        super(context);
        this.tagList = tagList;
    }

    public void setTagList(List<WaiMaiTagsBean> tagList) {
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list gives 0 groups, so an adapter built with the one-argument constructor shows
        // nothing until setTagList is called.
        return tagList == null ? 0 : tagList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A tag whose product list is null contributes no children. groupPosition itself is not
        // range-checked here.
        if (tagList == null || tagList.isEmpty()) {
            return 0;
        }
        List<WaiMaiProductBean> t = tagList.get(groupPosition).getProductList();
        return t != null ? t.size() : 0;
    }

    /**
     * Returns true for every group.
     */
    @Override
    public boolean I(int groupPosition) {
        return true;
    }

    @Override
    public boolean J(int groupPosition) {
        return false;
    }

    /**
     * K returns item_waimai_sticky and M returns item_waimai_product whatever the viewType; L
     * returns 0.
     */
    @Override
    public int K(int viewType) {
        return R.layout.item_waimai_sticky;
    }

    @Override
    public int L(int viewType) {
        return 0;
    }

    @Override
    public int M(int viewType) {
        return R.layout.item_waimai_product;
    }

    @Override
    public void a(BaseViewHolder holder, int groupPosition) {
        // Out-of-range or missing data returns early instead of throwing, leaving the row as it
        // was bound before.
        if (tagList == null || groupPosition >= tagList.size()) {
            return;
        }
        WaiMaiTagsBean tag = tagList.get(groupPosition);
        holder.a(R.id.tv_sticky_title, tag.getTagName());
    }

    @Override
    public void b(BaseViewHolder holder, int groupPosition) {
        // bind footer
    }

    @Override
    public void a(BaseViewHolder holder, int groupPosition, int childPosition) {
        if (tagList == null || groupPosition >= tagList.size()) {
            return;
        }
        List<WaiMaiProductBean> t = tagList.get(groupPosition).getProductList();
        if (t == null || childPosition >= t.size()) {
            return;
        }
        WaiMaiProductBean product = t.get(childPosition);
        GlideUtils.loadImage(e, (ImageView) holder.a(R.id.iv_goods), product.getImage());
        // The count label caps at "99+": 150 shows "99+", 7 shows "7", and 0 or a negative count
        // shows "0". The boolean calls below receive complementary flags: tv_select_propery gets
        // !isIsSingle, tv_count gets the same flag but also needs a count above 0, and
        // animShopButton gets isIsSingle.
        long count = product.getCount();
        holder.a(R.id.tv_title, product.getTitle())
                .a(R.id.tv_subtitle, product.getSubTitle())
                .a(R.id.tv_count, count >= 100 ? "99+" : count > 0 ? String.valueOf(count) : "0")
                .a(R.id.tv_select_propery, !product.isIsSingle())
                .a(R.id.tv_count, !product.isIsSingle() && product.getCount() > 0)
                .a(R.id.animShopButton, product.isIsSingle())
                .a(R.id.tv_tag_discount, product.isDiscount());
        // 指定价格字体
        SpanUtils spanUtils = SpanUtils.with((TextView) holder.a(R.id.tv_price))
                .append(String.format("¥%s", PriceFormatter.format(product.getPrice())))
                .setForegroundColor(e.getResources().getColor(R.color.casamiel_red5))
                .setFontSize(14, true);
        // A discounted product shows its cost price struck through after five spaces, smaller and
        // in gray, beside the red sale price.
        if (product.isDiscount()) {
            spanUtils.appendSpace(5)
                    .append(String.format("¥%s", PriceFormatter.format(product.getCostPrice())))
                    .setForegroundColor(e.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }
        spanUtils.create();
        // Both click handlers capture the positions from this bind and look the product up again
        // in tagList when tapped.
        holder.itemView.setOnClickListener(v -> notifyItemClick(groupPosition, childPosition, v));
        holder.a(R.id.tv_select_propery).setOnClickListener(v -> notifySelectPropertyClick(groupPosition, childPosition, v));
        // 商品销售状态
        holder.a(R.id.tv_sellout).setVisibility(product.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // 停售时禁用选择规格按钮
        holder.a(R.id.tv_select_propery).setEnabled(product.getStatus() == 2 ? false : true);
        // 添加购物车
        AnimShopButton shopButton = (AnimShopButton) holder.a(R.id.animShopButton);
        // Status 2 means sold out. In that case the sellout label is shown, spec selection is
        // disabled and the button's maximum is set to 0; otherwise the maximum is 999. The current
        // count is applied after the maximum.
        shopButton.setMaxCount(product.getStatus() == 2 ? 0 : 999)
                .setCount((int) product.getCount())
                .setOnAddDelListener(new IOnAddDelListener() {
                    @Override
                    public void onAddSuccess(int count) {
                        // Only single products report changes through this button; for any other
                        // product the event is ignored.
                        if (product.isIsSingle()) {
                            // When the product is sold out, the increment is undone with a toast.
                            // A count of 1 goes back to 0, and a count of 0 is left unchanged so
                            // it never goes negative.
                            if (product.getStatus() == 2) {
                                AppUtils.showToast(e, "该商品已售罄");
                                // 数量大于0才能恢复数量
                                shopButton.setCount(count > 0 ? count - 1 : count);
                                return;
                            }
                            // The bean passed on is read again from tagList by the bound
                            // positions, not taken from the captured product.
                            if (listener != null) {
                                listener.onCountChanged(shopButton,
                                        groupPosition, childPosition,
                                        tagList.get(groupPosition).getProductList().get(childPosition), count);
                            }
                        }
                    }

                    @Override
                    public void onAddFailed(int count, IOnAddDelListener.FailType failType) {

                    }

                    @Override
                    public void onDelSuccess(int count) {
                        // Decrements are reported for single products without the sold-out check
                        // that additions get.
                        if (product.isIsSingle() && listener != null) {
                            listener.onCountChanged(shopButton,
                                    groupPosition, childPosition,
                                    tagList.get(groupPosition).getProductList().get(childPosition), count);
                        }
                    }

                    @Override
                    public void onDelFailed(int count, IOnAddDelListener.FailType failType) {

                    }
                });
    }

    /**
     * Does nothing without a listener; otherwise it passes on the product found at the given
     * positions. notifySelectPropertyClick follows the same pattern.
     */
    private void notifyItemClick(int groupPosition, int childPosition, View view) {
        if (listener == null) return;
        listener.onItemClick(view, groupPosition, childPosition,
                tagList.get(groupPosition).getProductList().get(childPosition));
    }

    private void notifySelectPropertyClick(int groupPosition, int childPosition, View view) {
        if (listener == null) return;
        listener.onSelectPropertyClick(view, groupPosition, childPosition,
                tagList.get(groupPosition).getProductList().get(childPosition));
    }

    public void setProductClickListener(ProductClickListener listener) {
        this.listener = listener;
    }

    public interface ProductClickListener {
        /**
         * 点击商品
         *
         * @param view          View
         * @param groupPosition 商品所在分组位置
         * @param childPosition 商品在当前分组中的位置
         * @param info          商品信息
         */
        void onItemClick(View view, int groupPosition, int childPosition, WaiMaiProductBean info);

        /**
         * 选择商品规格
         *
         * @param view          View
         * @param groupPosition 商品所在分组位置
         * @param childPosition 商品在当前分组中的位置
         * @param info          商品信息
         */
        void onSelectPropertyClick(View view, int groupPosition, int childPosition, WaiMaiProductBean info);

        /**
         * 加减数量
         *
         * @param view          View
         * @param groupPosition 商品所在分组位置
         * @param childPosition 商品在当前分组中的位置
         * @param info          商品信息
         * @param count         数量
         */
        void onCountChanged(View view, int groupPosition, int childPosition, WaiMaiProductBean info, long count);
    }
}
