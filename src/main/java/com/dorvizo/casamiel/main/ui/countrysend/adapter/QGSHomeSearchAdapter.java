/*
 * Supplies one tappable row, the search entry, for a vlayout DelegateAdapter page.
 * onCreateViewHolder inflates the search layout into a holder that keeps no child views.
 * onBindViewHolder makes the whole row clickable, and taps reach the optional
 * OnSearchClickListener along with the row position. The row is reported under the fixed view type
 * 12.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;

public class QGSHomeSearchAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;

    private OnSearchClickListener listener;
    private Context context;

    @Override
    public int getItemCount() {
        // There is exactly one row, so the layout behind it is shown once.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 12;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public QGSHomeSearchAdapter(Context context, LayoutHelper helper) {
        this.context = context;
        this.layoutHelper = helper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSearchHolder(parent, viewType);
    }

    @NonNull
    public QGSHomeSearchAdapter.SearchHolder createSearchHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_qgs_store_search, parent, false);
        return new QGSHomeSearchAdapter.SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder bound here was created by createSearchHolder.
        bindSearch((SearchHolder) holder, position);
    }

    public void bindSearch(@NonNull final QGSHomeSearchAdapter.SearchHolder holder, int position) {
        // The click listener is replaced on each bind and captures the position given at bind
        // time.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(position, v));
    }

    private void dispatchItemClick(int position, View view) {
        // Taps do nothing until setListener has supplied a listener.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnSearchClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    class SearchHolder extends RecyclerView.ViewHolder {
        /**
         * The holder keeps no child views, because only itemView is used, for clicks.
         */
        public SearchHolder(View itemView) {
            super(itemView);
        }
    }
}
