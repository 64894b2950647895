/*
 * Gives a vlayout DelegateAdapter a single block that holds a horizontal RecyclerView of submenu
 * entries; the LayoutHelper from the constructor places the block. Each SubMenuViewHolder builds
 * its own SubMenuItemAdapter over the shared items list and a spacing decoration, once. bindHolder
 * then sets the layout manager, animator, decoration and adapter on the inner list. A click on an
 * inner entry goes from SubMenuItemAdapter through dispatchItemClick to this adapter's
 * ItemClickListener. The position passed on is the entry's index in items, not this block's
 * position.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;

import java.util.List;

public class SubMenuAdapter extends DelegateAdapter.Adapter {

    private Context context;
    /**
     * Returned from onCreateLayoutHelper so vlayout can place this block; the caller picks the
     * kind of helper.
     */
    private LayoutHelper layoutHelper;
    private List<ClassicBean> items;

    private ItemClickListener listener;

    public SubMenuAdapter(Context context, LayoutHelper layoutHelper, List<ClassicBean> items) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.items = items;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns holders from createHolder.
        bindHolder((SubMenuViewHolder) holder, position);
    }

    @NonNull
    public SubMenuViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_submenu, parent, false);
        return new SubMenuViewHolder(view);
    }

    public void bindHolder(@NonNull SubMenuViewHolder holder, int position) {
        // A new horizontal LinearLayoutManager is made on every bind; setLayoutManager replaces
        // whatever manager the inner list had before.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Removing the decoration before adding it keeps it from being added twice when the same
        // holder is bound again, which would stack another copy of the spacing on each rebind.
        holder.recyclerView.removeItemDecoration(holder.decoration);
        holder.recyclerView.addItemDecoration(holder.decoration);
        holder.recyclerView.setAdapter(holder.adapter);

        // The lambda calls dispatchItemClick, which reads the listener field at click time, so
        // setOnItemClickListener may be called after binding.
        holder.adapter.setOnItemClickListener((v, p) -> dispatchItemClick(v, p));
    }

    private void dispatchItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    public int getItemCount() {
        // The whole submenu is one block; the entries inside it are counted by the inner adapter.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one kind of holder exists here, so a fixed type is enough.
        return 1;
    }

    class SubMenuViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        SubMenuItemAdapter adapter;
        SpaceItemDecoration decoration;

        public SubMenuViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_submenu);
            // The inner adapter gets the same items list object, not a copy, so both adapters show
            // the same entries.
            adapter = new SubMenuItemAdapter(context, items);
            // 24dp is converted to pixels for the current screen density; the second argument is
            // 0.
            decoration = new SpaceItemDecoration(DensityUtils.dp2px(24.0F), 0);
        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
