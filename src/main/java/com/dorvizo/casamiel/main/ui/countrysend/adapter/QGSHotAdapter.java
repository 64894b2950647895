/*
 * Provides one vlayout row that shows BannerInfoBean images as a horizontal strip. HotHolder
 * builds the inner list once, with a horizontal LinearLayoutManager, a 10 dp spacing decoration
 * and a QGSHotSubAdapter, which sizes its square images from the item count. Each bind forces the
 * strip to full width and feeds the stored list to the inner adapter. It also re-attaches a click
 * handler that passes the tapped index and bean to the optional OnHotItemClickListener.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;

import java.util.List;

public class QGSHotAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;
    private List<BannerInfoBean> items;

    private OnHotItemClickListener listener;
    private Context context;

    @Override
    public int getItemCount() {
        // The whole strip is one row, and the inner adapter handles the individual images.
        return 1;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public QGSHotAdapter(Context context, LayoutHelper helper,
                         List<BannerInfoBean> datas) {
        this.context = context;
        this.layoutHelper = helper;
        this.items = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHotHolder(parent, viewType);
    }

    @NonNull
    public QGSHotAdapter.HotHolder createHotHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_qgs_store_hot, parent, false);
        return new QGSHotAdapter.HotHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder bound here was created by createHotHolder.
        bindHot((HotHolder) holder, position);
    }


    public void bindHot(@NonNull final QGSHotAdapter.HotHolder holder, int position) {
        // Full width and wrapped height are reapplied on each bind, so the height of the square
        // items sets the strip's height.
        ViewGroup.LayoutParams layoutParams = holder.recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.recyclerView.setLayoutParams(layoutParams);

        // Removing before adding keeps a single copy of the decoration. Adding the same instance
        // on every rebind would stack the spacing.
        holder.recyclerView.removeItemDecoration(holder.decoration);
        holder.recyclerView.addItemDecoration(holder.decoration);
        // Every item's size depends on the list length, so a change in the list's length changes
        // the size of all items.
        holder.subAdapter.setNewData(items);
        // The handler is set again on each bind and captures this holder, so the bean is read from
        // the inner adapter showing the data.
        holder.subAdapter.setOnItemClickListener((adapter, view, position1) ->
                dispatchItemClick(holder, adapter, view, position1));
    }

    private void dispatchItemClick(HotHolder holder, BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored until setListener has been called.
        if (listener != null) {
            listener.onItemClick(position,
                    (BannerInfoBean) holder.subAdapter.getItem(position));
        }
    }

    public interface OnHotItemClickListener {
        void onItemClick(int position, BannerInfoBean info);
    }

    public void setListener(QGSHotAdapter.OnHotItemClickListener listener) {
        this.listener = listener;
    }

    class HotHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        QGSHotSubAdapter subAdapter;

        SpaceItemDecoration decoration;


        public HotHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_hot);

            subAdapter = new QGSHotSubAdapter();

            // The 10 dp figure matches the gapSize that QGSHotSubAdapter subtracts from the screen
            // width when it sizes items.
            decoration = new SpaceItemDecoration(DensityUtils.dp2px(10), 0);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // This attaches the inner adapter to recyclerView. It runs once per holder in this
            // constructor, not on every bind.
            subAdapter.bindToRecyclerView(recyclerView);
        }
    }
}
