/*
 * Shows submenu entries in a RecyclerView, each as an icon and a tag name. The icon is loaded
 * through GlideUtils from a URL when getSImgUrl is non-empty, and from a local resource otherwise.
 * The adapter itself is the click listener for every row. Binding stores the row's position as the
 * view tag, and onClick reads that tag back and passes it to an optional ItemClickListener.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class SubMenuItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<ClassicBean> items;

    private ItemClickListener listener;

    public SubMenuItemAdapter(Context context, List<ClassicBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemViewHolder) holder, position);
    }

    @NonNull
    public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_submenu_item, parent, false);
        // This one listener serves every row; rows are told apart by the position tag set in
        // bindItemHolder.
        view.setOnClickListener(this);
        return new ItemViewHolder(view);
    }

    public void bindItemHolder(@NonNull ItemViewHolder holder, int position) {
        ClassicBean item = items.get(position);
        // TextUtils.isEmpty treats null and "" alike, so a missing URL falls back to the bundled
        // icon resource.
        if (TextUtils.isEmpty(item.getSImgUrl())) {
            GlideUtils.loadResourceImage(context, holder.icon, item.getSImgIcon());
        } else {
            GlideUtils.loadImage(context, holder.icon, item.getSImgUrl());
        }
        holder.name.setText(item.getTagName());
        // Refreshed on every bind because recycled views move between positions. onClick unboxes
        // this tag, so each row must carry an Integer here.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // Counts the shared items list directly, so the count follows whatever that list holds
        // when the RecyclerView asks.
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Reports the position stored at the last bind of the clicked view; with no listener
            // set, the click is dropped.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /**
     * Keeps the icon and name views of one row so binding skips repeated lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
