/*
 * Lists shopping-cart entries, or a single placeholder row when the list is null or empty.
 * getItemCount and getItemViewType decide this together: an empty cart gives one row of type 8,
 * which builds the shared empty holder. Any other cart gives type 9 rows, each a CartViewHolder
 * filled from the bean at that position. The adapter never changes the beans or the list itself.
 * Check taps and quantity changes are only reported to the CartClickListener with the row position
 * and bean, so what appears on screen depends on the caller updating the data and notifying.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.AmountView;

import java.util.List;

public class QGSShoppingCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held as given and may be null; null is treated the same as an empty cart.
     */
    private List<QGSShoppingCartBean> cartItems;
    /**
     * Stays null until setListener is called; both callbacks are skipped while it is null.
     */
    private CartClickListener listener;

    public interface CartClickListener {
        /**
         * now is the new quantity reported by the row's AmountView.
         */
        void onQuantityChange(View view, int position, int now, QGSShoppingCartBean bean);
        /**
         * Reports a tap on the check icon; the view passed is always that icon.
         */
        void onCheckChanged(View view, int position, QGSShoppingCartBean bean);
    }

    public QGSShoppingCartAdapter(Context context, List<QGSShoppingCartBean> cartItems) {
        this.context = context;
        this.cartItems = cartItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Type 8 is the empty-cart type from getItemViewType; every other type builds a cart row.
        if (i == 8) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_empty_view, viewGroup, false);
            return new EmptyViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart, viewGroup, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The placeholder hides its refresh view and only shows the empty-cart message.
        if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;
            emptyViewHolder.refreshView.setVisibility(View.GONE);
            emptyViewHolder.noMsgView.setText("购物车为空");
        } else if (viewHolder instanceof CartViewHolder){
            CartViewHolder cartViewHolder = (CartViewHolder) viewHolder;
            QGSShoppingCartBean item = cartItems.get(position);

            // The check icon's selected state mirrors the bean's check flag; tapping it does not
            // toggle the state here.
            cartViewHolder.checkIcon.setSelected(item.isIsCheck());
            cartViewHolder.titleText.setText(item.getTitle());
            cartViewHolder.propertyText.setText(String.format("已选规格: %s", item.getGoodsProperty()));
            cartViewHolder.amountView.setAmount(item.getGoodsQuantity());
            cartViewHolder.discountTag.setVisibility(item.isDiscount() ? View.VISIBLE : View.GONE);

            SpanUtils spanUtils = SpanUtils.with(cartViewHolder.priceText)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getPrice())))
                    .setForegroundColor(context.getResources().getColor(R.color.casamiel_red5))
                    .setFontSize(17, true);
            if (item.isDiscount()) {
                spanUtils.appendSpace(5)
                        .append((CharSequence) String.format("¥%s", PriceFormatter.format(item.getCostPrice())))
                        .setForegroundColor(context.getResources().getColor(R.color.gray_888))
                        .setFontSize(12, true)
                        .setStrikethrough();
            }
            spanUtils.create();
            GlideUtils.loadRoundedImage(context, cartViewHolder.productImage, item.getImageUrl());

            // Handlers are attached on every bind because they capture this bind's position and
            // bean; a recycled holder would otherwise report the earlier row.
            cartViewHolder.checkIcon.setOnClickListener(v -> onItemClick(cartViewHolder, position, item, v));

            cartViewHolder.amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChanged(View view, int now) {
                    if (listener != null) {
                        listener.onQuantityChange(view, position, now, item);
                    }
                }

                @Override
                public void onAmountLimit(View view, int now) {

                }
            });

        }
    }

    private void onItemClick(CartViewHolder viewHolder, int position, QGSShoppingCartBean item, View view) {
        if (listener != null) {
            listener.onCheckChanged(viewHolder.checkIcon, position, item);
        }
    }

    @Override
    public int getItemCount() {
        // Example: a null or empty cart gives 1 row, the placeholder, while a cart of 3 items
        // gives 3 rows.
        return cartItems == null || cartItems.size() == 0 ? 1 : cartItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the cart is empty, not on position, so the placeholder
        // and cart rows never appear together.
        return cartItems == null || cartItems.size() == 0 ? 8 : 9;
    }

    public void setListener(CartClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once when the holder is created; binding only fills them.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView productImage;
        TextView titleText;
        TextView propertyText;
        TextView priceText;
        TextView discountTag;
        AmountView amountView;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            productImage = itemView.findViewById(R.id.iv_product);
            titleText = itemView.findViewById(R.id.tv_title);
            propertyText = itemView.findViewById(R.id.tv_propery);
            priceText = itemView.findViewById(R.id.tv_price);
            discountTag = itemView.findViewById(R.id.tv_tag_discount);
            amountView = itemView.findViewById(R.id.av_count);
        }
    }
}
