/*
 * Lists the user menu options as rows with an icon and a title. Binding reads the bean at the
 * position each time, and a tap forwards the row view and its position to the listener from
 * setListener, if one is set. getOption lets the caller map that position back to its bean. The
 * list must not be null, because getItemCount calls size on it.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.UserOptionsBean;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class MyUserOptionAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference; after changing it the caller must notify the adapter, since nothing here
     * does.
     */
    private List<UserOptionsBean> options;

    private OnItemClickListener2 listener;

    public MyUserOptionAdapter(Context context, List<UserOptionsBean> options) {
        this.context = context;
        this.options = options;
    }

    public UserOptionsBean getOption(int position) {
        return options.get(position);
    }

    @NonNull @Override public UserOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_my_user_option, parent, false);
        return new UserOptionViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOption((UserOptionViewHolder) holder, position);
    }

    public void bindOption(@NonNull UserOptionViewHolder holder, int position) {
        // The icon is loaded through the project's resource-image loader on each bind.
        GlideUtils.loadResourceImage(context, holder.icon, options.get(position).getIcon());
        holder.title.setText(options.get(position).getTitle());
        // The position captured here is the one current at bind time.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, position, v));
    }

    private void onItemClicked(UserOptionViewHolder holder, int position, View v) {
        if (listener != null) {
            listener.onItemClick(holder.itemView, position);
        }
    }

    @Override public int getItemCount() {
        return options.size();
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override public long getItemId(int position) {
        // Ids equal positions, so they are unique only within the current list order.
        return position;
    }

    class UserOptionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView title;

        public UserOptionViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(View v, int position);
    }
}
