/*
 * Provides one vlayout row that hosts a horizontal RecyclerView of category entries. SubmenuHolder
 * builds the inner list once per holder, with a horizontal LinearLayoutManager, a 24 dp spacing
 * decoration and a QGSClassicMenuItemAdapter. Each bind feeds the stored ClassicBean list to that
 * inner adapter and re-attaches the click handler. The handler looks up the tapped bean and passes
 * it, with the clicked view and index, to the optional OnSubmenuItemClickListener.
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
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.DensityUtils;

import java.util.List;

public class QGSClassicMenuAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;
    private List<ClassicBean> items;

    private OnSubmenuItemClickListener listener;
    private Context context;

    @Override
    public int getItemCount() {
        // All categories sit inside this one row, and the inner adapter handles how many there
        // are.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public QGSClassicMenuAdapter(Context context, LayoutHelper helper,
                                 List<ClassicBean> datas) {
        this.context = context;
        this.layoutHelper = helper;
        this.items = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSubmenuHolder(parent, viewType);
    }

    @NonNull
    public QGSClassicMenuAdapter.SubmenuHolder createSubmenuHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_store_submenu, parent, false);
        return new QGSClassicMenuAdapter.SubmenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder bound here was created by createSubmenuHolder.
        bindSubmenu((QGSClassicMenuAdapter.SubmenuHolder) holder, position);
    }


    public void bindSubmenu(@NonNull final QGSClassicMenuAdapter.SubmenuHolder holder, int position) {
        // Removing before adding keeps exactly one copy of the decoration. RecyclerView stores
        // decorations in a list, so adding the same instance on every rebind would stack the
        // spacing.
        holder.recyclerView.removeItemDecoration(holder.decoration);
        holder.recyclerView.addItemDecoration(holder.decoration);
        // The inner adapter receives the same list reference that the constructor stored.
        holder.itemAdapter.setNewData(items);
        // The listener is set again on every bind and captures this holder, so the bean lookup
        // uses the inner adapter that is showing the data.
        holder.itemAdapter.setOnItemClickListener((adapter, view, position1) ->
                dispatchItemClick(holder, adapter, view, position1));
    }

    private void dispatchItemClick(SubmenuHolder holder, BaseQuickAdapter adapter, View view, int position) {
        // Clicks are dropped while no listener is registered. Otherwise the bean is read from the
        // inner adapter at the tapped index.
        if (listener != null) {
            listener.onItemClick(view, position,
                    (ClassicBean) holder.itemAdapter.getItem(position));
        }
    }

    public interface OnSubmenuItemClickListener {
        void onItemClick(View view, int position, ClassicBean info);
    }

    public void setListener(OnSubmenuItemClickListener listener) {
        this.listener = listener;
    }

    class SubmenuHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        QGSClassicMenuItemAdapter itemAdapter;
        SpaceItemDecoration decoration;

        public SubmenuHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.rv_submenu);

            itemAdapter = new QGSClassicMenuItemAdapter();

            // The 24 dp figure matches the gapSize that QGSClassicMenuItemAdapter subtracts
            // between its four items when it sizes them.
            decoration = new SpaceItemDecoration(DensityUtils.dp2px(24), 0);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // This attaches the inner adapter to recyclerView. It runs once per holder in this
            // constructor, not on every bind.
            itemAdapter.bindToRecyclerView(recyclerView);
        }
    }
}
