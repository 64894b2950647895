/*
 * Fills a grid of order shortcuts, each with an icon, a title and an unread badge. bindOrderItem
 * first sizes the item so that four columns fill the screen width minus a fixed side margin, then
 * binds the bean at that position. Item taps forward the item view and the position to the
 * listener from setListener, and getOption gives the caller the bean for a position. The list must
 * not be null, because getItemCount calls size on it directly.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.OrderOptionsBean;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

public class MyOrderItemAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<OrderOptionsBean> options;

    private OnItemClickListener2 listener;

    public MyOrderItemAdapter(Context context, List<OrderOptionsBean> options) {
        this.context = context;
        this.options = options;
    }

    public OrderOptionsBean getOption(int position) {
        return options.get(position);
    }

    @NonNull @Override public OrderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_my_order, parent, false);
        return new OrderItemViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOrderItem((OrderItemViewHolder) holder, position);
    }

    public void bindOrderItem(@NonNull OrderItemViewHolder holder, int position) {
        // Recomputed on every bind from the current display metrics, with 4 columns and no gap.
        applyGridWidth(context, holder.itemView, 4, 0);

        OrderOptionsBean bean = options.get(position);
        GlideUtils.loadResourceImage(context, holder.icon, bean.getIcon());
        holder.title.setText(bean.getTitle());

        if (bean.getUnread() > 0) {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 are shown as they are and 100 or more shows "99+", e.g. 42 gives
            // "42" and 150 gives "99+".
            holder.unreadBadge.setText(String.format("%s", bean.getUnread() >= 100 ? "99+" : bean.getUnread()));
        } else {
            // Zero or negative counts hide the badge without keeping its space.
            holder.unreadBadge.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, position, v));
    }

    private void onItemClicked(OrderItemViewHolder holder, int position, View v) {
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

    // splits the screen width minus a fixed margin into count columns
    public void applyGridWidth(Context context, View itemView, int count, int distance) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int margin = DensityUtils.dp2px(84.0F) + 1;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Gaps appear count - 1 times between columns and integer division drops any remainder;
        // e.g. if the screen is 1080px wide and dp2px(84) returns 252, four columns with distance
        // 0 get (1080 - 253) / 4 = 206px each.
        layoutParams.width = (width - margin - DensityUtils.dp2px((float) distance) * (count - 1)) / count;
        // -1 is MATCH_PARENT, so the item fills the row's height.
        layoutParams.height = -1;
        itemView.setLayoutParams(layoutParams);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    class OrderItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView title;

        TextView unreadBadge;

        public OrderItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            unreadBadge = itemView.findViewById(R.id.tv_unread);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListener2 {
        /**
         * Receives the tapped item view and its adapter position.
         */
        void onItemClick(View v, int position);
    }
}
