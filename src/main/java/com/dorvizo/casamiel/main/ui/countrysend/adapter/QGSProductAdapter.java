/*
 * Shows store products grouped under banners inside a vlayout page: each group row is a rounded
 * banner image above a nested vertical RecyclerView whose rows QGSProductItemAdapter draws. Every
 * holder builds its inner list, divider and item adapter once, and each bind then swaps in that
 * group's product list and reattaches click handlers that capture the group position. Taps on the
 * banner, on an item and on the cart icon become ProductClickListener calls carrying the group
 * index, the inner item index and the matching bean. Those taps are dropped while no listener has
 * been set.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSStoreProductBean;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

public class QGSProductAdapter  extends DelegateAdapter.Adapter {
    private Context context;
    /**
     * Supplied by the caller and returned unchanged from onCreateLayoutHelper, so the caller
     * decides how vlayout places these rows.
     */
    private LinearLayoutHelper helperProvider;
    /**
     * Held as given, not copied; the row count and every lookup read it directly, so the caller's
     * changes appear after the next notify.
     */
    private List<QGSStoreProductBean> products;
    /**
     * Stays null until setListener is called; every dispatch method checks it before calling out.
     */
    private ProductClickListener listener;

    public interface ProductClickListener {
        /**
         * 列表的item点击事件
         * @param view view
         * @param productInfo 当前列表路数据
         */
        void onItemClick(View view, int position, int itemPosition, QGSStoreProductBean.ProductListBean productInfo);

        void onGroupClick(View view, int groupPosition, QGSStoreProductBean productInfo);

        void onCartClick(View view, int position, int itemPosition, QGSStoreProductBean.ProductListBean productInfo);
    }

    public QGSProductAdapter(Context context, LinearLayoutHelper helperProvider, List<QGSStoreProductBean> products) {
        this.context = context;
        this.helperProvider = helperProvider;
        this.products = products;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 5, so all group rows share one holder type and
        // onCreateViewHolder never branches on it.
        return 5;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return helperProvider;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createProductViewHolder(viewGroup, i);
    }

    public ProductViewHolder createProductViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_product, viewGroup, false);
        return new ProductViewHolder(view);
    }

    /**
     * Passes the whole group bean, fetched through getProduct, so the callback gets the banner's
     * group rather than a single product.
     */
    private void onGroupClick(int groupPosition, View view) {
        if (listener != null) {
            listener.onGroupClick(view, groupPosition, getProduct(groupPosition));
        }
    }

    /**
     * The product bean is read from the holder's inner adapter at the tapped index, which holds
     * the product list set for this group in bindProductViewHolder.
     */
    private void onItemClick(int groupPosition, ProductViewHolder productViewHolder, BaseQuickAdapter baseQuickAdapter, View view, int itemPosition) {
        if (listener != null) {
            listener.onItemClick(view, groupPosition, itemPosition, (QGSStoreProductBean.ProductListBean) productViewHolder.itemAdapter.getItem(itemPosition));
        }
    }

    private void onItemChildClick(int groupPosition, ProductViewHolder productViewHolder, BaseQuickAdapter baseQuickAdapter, View view, int itemPosition) {
        // Only taps on the cart icon are forwarded; iv_cart is the child view that
        // QGSProductItemAdapter registers for child clicks.
        if (view.getId() == R.id.iv_cart && listener != null) {
            listener.onCartClick(view, groupPosition, itemPosition, (QGSStoreProductBean.ProductListBean) productViewHolder.itemAdapter.getItem(itemPosition));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindProductViewHolder((ProductViewHolder) viewHolder, i);
    }

    public void bindProductViewHolder(@NonNull ProductViewHolder productViewHolder, final int position) {
        GlideUtils.loadRoundedImage(context, productViewHolder.titleImage, products.get(position).getTagBigImage());

        // The inner list is forced to full width and content height on each bind, so its height
        // follows the number of products in the group.
        ViewGroup.LayoutParams layoutParams = productViewHolder.recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        productViewHolder.recyclerView.setLayoutParams(layoutParams);
        // Removing before adding keeps exactly one copy of the holder's divider; adding on every
        // rebind without removing would stack the offsets and draw the divider repeatedly.
        productViewHolder.recyclerView.removeItemDecoration(productViewHolder.decoration);
        productViewHolder.recyclerView.addItemDecoration(productViewHolder.decoration);
        // Replaces the inner adapter's data with this group's products, so a recycled holder no
        // longer shows the previous group.
        productViewHolder.itemAdapter.setNewData(products.get(position).getProductList());

        // Handlers are set again on every bind because the lambdas capture the position given at
        // bind time; a recycled holder would otherwise report its old group.
        productViewHolder.titleImage.setOnClickListener(v -> onGroupClick(position, v));

        productViewHolder.itemAdapter.setOnItemClickListener((adapter, view, i) -> onItemClick(position, productViewHolder, adapter, view, i));

        productViewHolder.itemAdapter.setOnItemChildClickListener((adapter, view, i) -> onItemChildClick(position, productViewHolder, adapter, view, i));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public QGSStoreProductBean getProduct(int position) {
        // Returns null when no list was given; a position outside the list still throws from get.
        return products == null ? null : products.get(position);
    }

    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView titleImage;
        RecyclerView recyclerView;
        QGSProductItemAdapter itemAdapter;
        CustomDecoration decoration;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.iv_title);
            recyclerView = itemView.findViewById(R.id.mRecycleView);
            // One decoration per holder, created here so the bind step can remove and re-add this
            // same instance.
            decoration = new CustomDecoration(context, DividerItemDecoration.VERTICAL, R.drawable.recyclerview_divider_weight, DensityUtils.dp2px(15f), DensityUtils.dp2px(20f));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the inner list does not scroll by itself and moves with
            // the outer page.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);
            itemAdapter = new QGSProductItemAdapter();
            // Attaches the item adapter to this inner list once; later binds only change its data.
            itemAdapter.bindToRecyclerView(recyclerView);
        }
    }
}
