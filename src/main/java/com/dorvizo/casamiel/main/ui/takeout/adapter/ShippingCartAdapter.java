/*
 * Renders each entry of the takeout shopping cart as one list row and forwards quantity changes to
 * a single CartChangeListener. convert hands every item to bindCartItem, which fills in the name,
 * spec, image, quantity and price. It then decides from status and stock whether the row is
 * usable. The listener is held in one field and read only when a counter event fires, so setting
 * it after rows are bound still takes effect.
 */
package com.dorvizo.casamiel.main.ui.takeout.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.AmountView;

import java.util.List;

public class ShippingCartAdapter extends BaseQuickAdapter<WaiMaiCartBean, BaseViewHolder> {

    /**
     * Optional; when it is null, counter events are dropped. setCartChangeListener replaces it
     * outright.
     */
    private CartChangeListener listener;

    public ShippingCartAdapter(@Nullable List<WaiMaiCartBean> data) {
        super(R.layout.item_waimai_shipping_cart, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaiMaiCartBean item) {
        bindCartItem(helper, item);
    }

    /**
     * 绑定数据
     *
     * @param holder {@link BaseViewHolder}
     * @param item   商品项目
     */
    protected void bindCartItem(BaseViewHolder holder, WaiMaiCartBean item) {

        // 赋值 商品名称、规格
        holder.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_propery, item.getGoodsProperty())
                .setVisible(R.id.tv_tag_discount, item.isDiscount());

        // 赋值 商品图片
        GlideUtils.loadImage(mContext, (ImageView) holder.getView(R.id.iv_goods), item.getImageUrl());

        // 赋值 商品数量
        AmountView view = holder.getView(R.id.av_count);
        view.setMinAmount(0);
        view.setAmount(item.getGoodsQuantity());

        // 赋值 商品售价
        SpanUtils spanUtils = SpanUtils.with((TextView) holder.getView(R.id.tv_price))
                .append(String.format("¥%s", PriceFormatter.format(item.getPrice())))
                .setForegroundColor(mContext.getResources().getColor(R.color.black_444))
                .setFontSize(14, true);
        // For a discounted item, the crossed-out cost price goes on a second line under the sale
        // price, in smaller gray text.
        if (item.isDiscount()) {
            spanUtils.appendLine()
                    .append(String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                    .setForegroundColor(mContext.getResources().getColor(R.color.gray_888))
                    .setFontSize(11, true)
                    .setStrikethrough();
        }
        spanUtils.create();

        // 根据商品状态 显示是否可用 status为0时下架,库存为0时售罄
        boolean isAvailable = false;
        String tvStatus = "";
        // The checks run in priority order, so only one reason is shown. An item with status 0
        // reads 已下架 even when it is out of stock. A quantity of 3 against a stock of 2 yields 库存不足
        // only when the status is nonzero and the stock is above 0.
        if (item.getStatus() == 0) {
            tvStatus = "已下架";
        } else if (item.getStockQuantity() <= 0) {
            tvStatus = "售罄";
        } else if (item.getGoodsQuantity() > item.getStockQuantity()) {
            tvStatus = "库存不足";
        } else {
            isAvailable = true;
        }
        // The status layer is shown only for an unavailable item, and the whole row is disabled in
        // that case.
        holder.setText(R.id.tv_status, tvStatus)
                .setGone(R.id.rl_status, !isAvailable);
        holder.itemView.setEnabled(isAvailable);
        // A fresh listener is attached on every bind, replacing the one from the item this
        // recycled view showed before. The position is read from the holder when the event fires,
        // so it follows later inserts or removals, while item stays the bean bound here.
        view.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountAdded(View view, int amount) {
                if (listener != null) {
                    listener.onAmountAdded(view, holder.getAdapterPosition(), amount, item);
                }
            }

            @Override
            public void onAmountRemoved(View view, int amount) {
                if (listener != null) {
                    listener.onAmountRemoved(view, holder.getAdapterPosition(), amount, item);
                }
            }
        });
    }

    public void setCartChangeListener(CartChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 购物车变化回调
     */
    public interface CartChangeListener {
        /**
         * 商品增加
         *
         * @param view        商品
         * @param position    商品所处位置
         * @param count       数量
         * @param productBean 商品数据
         */
        void onAmountAdded(View view, int position, int count, WaiMaiCartBean productBean);

        /**
         * 商品减少
         *
         * @param view        商品
         * @param position    商品所处位置
         * @param count       数量
         * @param productBean 商品数据
         */
        void onAmountRemoved(View view, int position, int count, WaiMaiCartBean productBean);
    }

}
