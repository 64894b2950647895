/*
 * Renders a list of store products as one section of a delegate-based RecyclerView, each row
 * showing a picture, title, subtitle, a price with a yuan sign and a cart button. The caller
 * supplies the layout helper and the product list at construction. onCreateViewHolder inflates a
 * row, and onBindViewHolder fills it from the list entry at that position. Taps on the whole row
 * and on the cart button go to an optional listener together with the row position, and do nothing
 * until setOnProductClickListener has been called.
 */
package com.dorvizo.casamiel.main.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreProductBean;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class ProductAdapter extends DelegateAdapter.Adapter {

    private LayoutHelper layoutHelper;
    private Context context;
    private List<StoreProductBean.ProductListBean> products;
    private OnProductClickListener listener;

    public ProductAdapter(Context context, LayoutHelper layoutHelper, List<StoreProductBean.ProductListBean> products) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.products = products;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Hands back the helper given to the constructor, so whoever builds the adapter decides
        // how the section is arranged.
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // view type of the product section
        return 5;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createProductHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindProductHolder((ProductViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Row count follows the list passed in, so an empty list gives an empty section.
        return products.size();
    }

    @NonNull
    public ProductViewHolder createProductHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_product_item, parent, false);
        return new ProductViewHolder(view);
    }

    public void bindProductHolder(@NonNull ProductViewHolder holder, int position) {
        StoreProductBean.ProductListBean product = products.get(position);
        holder.titleView.setText(product.getTitle());
        holder.subtitleView.setText(product.getSubTitle());
        // The price is shown as stored with a yuan sign in front; for example, a price of 12.5
        // becomes ¥12.5.
        holder.priceView.setText(String.format("¥%s", product.getPrice()));
        GlideUtils.loadImage(context, holder.pictureView, product.getImage());
        // Both listeners are set again on every bind and replace those from the holder's earlier
        // row, so a reused holder reports the position it was last bound to.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(position, v));
        holder.cartButton.setOnClickListener(v -> dispatchCartClick(position, v));
    }

    private void dispatchItemClick(int position, View view) {
        // With no listener set, a click is ignored rather than failing.
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    private void dispatchCartClick(int position, View view) {
        if (listener != null) {
            listener.onCartClick(view, position);
        }
    }

    public void setOnProductClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the row's child views once, when the holder is created, so binding does not search the
     * layout again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        TextView titleView;
        TextView subtitleView;
        TextView priceView;
        ImageView cartButton;

        public ProductViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.iv_pic);
            cartButton = itemView.findViewById(R.id.iv_cart);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            priceView = itemView.findViewById(R.id.tv_price);
        }
    }

    public interface OnProductClickListener {
        void onItemClick(View view, int position);
        void onCartClick(View view, int position);
    }
}
