/*
 * Shows one vlayout row per StoreProductBean in the constructor's list. Each row has the group's
 * tag image above a nested vertical RecyclerView of its product list, driven by a
 * ProductItemAdapter. Each ProductViewHolder creates its nested layout manager, divider and item
 * adapter once; binding then swaps data, resets sizes and installs listeners. Clicks on the title
 * image, a nested item, or a nested cart icon go to the ProductClickListener with the outer row
 * position, and nested clicks also carry the inner index and item.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreProductBean;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

public class ProductAdapter extends DelegateAdapter.Adapter {
    private Context context;
    /**
     * Declared as LinearLayoutHelper, so the constructor only accepts a linear helper, though
     * onCreateLayoutHelper returns it as a plain LayoutHelper.
     */
    private LinearLayoutHelper layoutHelper;
    /**
     * Held by reference and not copied; getItemCount reads its size directly, so it must be
     * non-null while the adapter is attached.
     */
    private List<StoreProductBean> products;

    private ProductClickListener clickListener;

    public ProductAdapter(Context context, LinearLayoutHelper layoutHelper, List<StoreProductBean> products) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.products = products;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // One outer row per product group, for example three groups give three rows each with its
        // own nested list.
        return products.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public ProductViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindProductHolder(((ProductViewHolder) holder), position);
    }

    public void bindProductHolder(@NonNull ProductViewHolder holder, int position) {
        GlideUtils.loadRoundedImage(context, holder.titleImage, products.get(position).getTagBigImage());

        // Width is forced to MATCH_PARENT and height to WRAP_CONTENT on every bind, so the nested
        // list fills the row's width and grows to fit all its items.
        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.recyclerView.setLayoutParams(layoutParams);
        // Removing before adding keeps a recycled holder from stacking a second copy of the same
        // divider; on a holder's first bind the removal finds nothing.
        holder.recyclerView.removeItemDecoration(holder.decoration);
        holder.recyclerView.addItemDecoration(holder.decoration);

        // Replaces the nested adapter's data with this group's product list, so a recycled holder
        // shows only the current group.
        holder.itemAdapter.setNewData(products.get(position).getProductList());
        // The lambdas capture the position passed to this bind, so the outer index reported is the
        // one from the most recent bind of this holder.
        holder.titleImage.setOnClickListener(view -> onProductImageClick(position, view));
        holder.itemAdapter.setOnItemClickListener((adapter, view, pos) -> onSubItemClick(position, holder, adapter, view, pos));
        // Child clicks come from views that ProductItemAdapter registers with addOnClickListener.
        // onSubCartClick still checks for iv_cart before reporting.
        holder.itemAdapter.setOnItemChildClickListener((adapter, view, pos) -> onSubCartClick(position, holder, adapter, view, pos));
    }

    private void onProductImageClick(int position, View view) {
        if (clickListener != null) {
            clickListener.onProductClick(view, position, getProduct(position));
        }
    }

    private void onSubItemClick(int position, ProductViewHolder holder, BaseQuickAdapter adapter, View view, int pos) {
        if (clickListener != null) {
            // The item is taken from the nested adapter by its inner index, not looked up through
            // products.
            clickListener.onSubItemClick(view, position, pos, (StoreProductBean.ProductListBean) holder.itemAdapter.getItem(pos));
        }
    }

    private void onSubCartClick(int position, ProductViewHolder holder, BaseQuickAdapter adapter, View view, int pos) {
        // Only the cart icon is forwarded; any other registered child id is ignored.
        if (view.getId() == R.id.iv_cart) {
            if (clickListener != null) {
                clickListener.onSubCartClick(view, position, pos, (StoreProductBean.ProductListBean) holder.itemAdapter.getItem(pos));
            }
        }
    }

    public StoreProductBean getProduct(int position) {
        // Returns null when the list itself is null, but an out-of-range position still throws
        // from List.get.
        return products == null ? null : products.get(position);
    }

    public void setClickListener(ProductClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 5 keeps this holder class apart from the other store sections.
        return 5;
    }

    public interface ProductClickListener {
        void onProductClick(View view, int position, StoreProductBean product);

        void onSubCartClick(View view, int position, int pos, StoreProductBean.ProductListBean product);

        void onSubItemClick(View view, int position, int pos, StoreProductBean.ProductListBean product);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView titleImage;
        RecyclerView recyclerView;
        CustomDecoration decoration;
        ProductItemAdapter itemAdapter;

        public ProductViewHolder(View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.iv_title);
            recyclerView = itemView.findViewById(R.id.mRecycleView);
            // Built once per holder, so bindProductHolder can remove and re-add the same instance.
            // The 15dp and 20dp values are converted to pixels first.
            decoration = new CustomDecoration(context, 1,
                    R.drawable.recyclerview_divider_weight, DensityUtils.dp2px(15.0F), DensityUtils.dp2px(20.0F));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the inner list does not take scroll gestures, and with
            // its WRAP_CONTENT height all items scroll with the outer list.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusableInTouchMode(false);

            itemAdapter = new ProductItemAdapter();
            // Attaches the item adapter to this nested list once; later binds only supply new data
            // through setNewData.
            itemAdapter.bindToRecyclerView(recyclerView);
        }
    }
}
