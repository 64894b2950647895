/*
 * Shows time-slot strings in a RecyclerView, with one enabled flag shared by every row and a
 * single selected index. setTimes replaces the list and the flag together. setSelectedPosition
 * moves the highlight. Both refresh every row. A click only reports its position, so the owner
 * decides what becomes selected.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {

    private List<String> times;
    private Context context;
    /**
     * -1 means no slot is selected, since no row position equals it.
     */
    private int selectedIndex = -1;
    /**
     * Applies to every row at once; TimeSelectPopupWindow takes it from the chosen date's
     * isEnable.
     */
    private boolean enabled = true;
    private TimeItemClickListener listener;

    public TimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The strings are copied into the adapter's own list, so later changes to the caller's list
     * don't show until the next call.
     */
    public void setTimes(boolean enabled, List<String> times) {
        this.enabled = enabled;
        if (this.times == null) {
            this.times = new ArrayList<>();
        }
        this.times.clear();
        this.times.addAll(times);
        notifyDataSetChanged();
    }

    @NonNull
    public TimeViewHolder createTimeViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_select_time, parent, false);
        return new TimeViewHolder(view);
    }

    public void bindTimeViewHolder(@NonNull TimeViewHolder holder, int position) {
        if (times == null) {
            return;
        }

        holder.titleView.setText(times.get(position));

        holder.itemView.setEnabled(enabled);
        // Selected state is only written while enabled; when disabled, a recycled row keeps
        // whatever selected state it had from its last bind.
        if (enabled) {
            holder.itemView.setSelected(selectedIndex == position);
        }
        // The click listener is attached even when the rows are disabled.
        holder.itemView.setOnClickListener(v -> onTimeItemClicked(position, v));
    }

    private void onTimeItemClicked(int position, View v) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    /**
     * 获取数据集的大小
     */
    @Override
    public int getItemCount() {
        return times == null ? 0 : times.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        selectedIndex = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void setOnItemClickListener(TimeItemClickListener listener) {
        this.listener = listener;
    }

    public interface TimeItemClickListener {
        void onItemClick(int position);
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        TextView titleView;

        public TimeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            selectIcon = view.findViewById(R.id.iv_select);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTimeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TimeViewHolder instances.
        bindTimeViewHolder((TimeViewHolder) holder, position);
    }

}
