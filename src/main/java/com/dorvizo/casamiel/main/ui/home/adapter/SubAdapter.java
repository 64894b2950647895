/*
 * Shows a list of entries, each an icon resource and a name, as one section of a delegate-based
 * RecyclerView, and reports taps on them. The adapter itself is the click listener for every row.
 * It registers itself when a row view is created, stores the row position in the view's tag at
 * bind time, and reads that tag back in onClick before calling the optional
 * OnSubItemClickListener.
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
import com.dorvizo.casamiel.main.modle.bean.home.SubBean;

import java.util.List;

public class SubAdapter extends DelegateAdapter.Adapter implements View.OnClickListener {

    private LayoutHelper layoutHelper;
    private Context context;

    private List<SubBean> items;

    private OnSubItemClickListener listener;

    public SubAdapter(Context context, LayoutHelper layoutHelper, List<SubBean> items) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.items = items;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // view type of the sub entry section
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSubHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSubHolder((SubViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    public SubViewHolder createSubHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_sub, parent, false);
        // Each created view gets the same shared listener; the tapped entry is told apart by the
        // tag set in bindSubHolder, not by a separate listener per row.
        view.setOnClickListener(this);
        return new SubViewHolder(view);
    }

    public void bindSubHolder(@NonNull SubViewHolder holder, int position) {
        SubBean sub = items.get(position);
        // The icon is an Android resource id, not a URL, so it is set directly without an image
        // loader.
        holder.iconView.setImageResource(sub.getIcon());
        holder.nameView.setText(sub.getName());
        // The tag is refreshed on every bind so that a recycled view reports its current position;
        // onClick casts it back to Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap is ignored rather than failing.
        if (listener != null) {
            listener.onSubItemClick(v, (Integer) v.getTag());
        }
    }

    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.listener = listener;
    }

    class SubViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public SubViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnSubItemClickListener {
        void onSubItemClick(View v, int index);
    }
}
