/*
 * Displays a single heading row with fixed text as its own section of a delegate-based
 * RecyclerView, taking the layout helper and the text at construction.
 */
package com.dorvizo.casamiel.main.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;

public class TitleAdapter extends DelegateAdapter.Adapter {

    private LayoutHelper layoutHelper;
    private Context context;

    /**
     * Starts as an empty string, but the constructor overwrites it, so the text shown is whatever
     * the caller passed.
     */
    private String title = "";

    public TitleAdapter(Context context, LayoutHelper layoutHelper, String title) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.title = title;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // view type of the title section
        return 7;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTitleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTitleHolder((TitleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The section always holds exactly one row, whatever the title is.
        return 1;
    }

    @NonNull
    public TitleViewHolder createTitleHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row take its layout parameters
        // from the RecyclerView, which attaches it later.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_title, parent, false);
        return new TitleViewHolder(view);
    }

    public void bindTitleHolder(@NonNull TitleViewHolder holder, int position) {
        // The position is ignored because row 0 is the only row to fill.
        holder.titleView.setText(title);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
