/*
 * Shows BuyTimeBean dates in a RecyclerView, one row per date with its name, weekday and optional
 * lunar text, plus the bean's enabled state and a single highlighted row. setDates copies the
 * given list into an owned list and refreshes. setSelectedPosition moves the highlight and rebinds
 * every row. A row click only reports its position to the listener, so the owner decides whether
 * to move the highlight. The RecyclerView overrides at the end delegate to the typed create and
 * bind methods.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter {

    /**
     * Null until the first setDates; getItemCount and bind treat null as an empty list.
     */
    private List<BuyTimeBean> dateList;
    private Context context;
    /**
     * Starts at 0 and is not checked against the list size, so an out-of-range value matches no
     * position and highlights nothing.
     */
    private int selectedIndex = 0;

    private DateItemClickListener itemClickListener;

    public DateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list only
     * show after another setDates.
     */
    public void setDates(List<BuyTimeBean> dates) {
        if (dateList == null) {
            dateList = new ArrayList<>();
        }
        dateList.clear();
        dateList.addAll(dates);
        notifyDataSetChanged();
    }

    /**
     * 创建一个新视图
     */
    @NonNull
    public DateViewHolder createDateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_item_select_date, parent, false);
        return new DateViewHolder(view);
    }

    /**
     * 替换ViewHolder的内容
     */
    public void bindDateViewHolder(@NonNull DateViewHolder holder, int position) {
        if (dateList == null) {
            return;
        }

        BuyTimeBean dateBean = dateList.get(position);

        // Produces text like "name(weekday)", with the weekday computed by DateUtils from getDay.
        holder.titleView.setText(String.format("%s(%s)", dateBean.getName(), DateUtils.weekdayOf(dateBean.getDay())));

        // The else branch must make the subtitle visible again, because a recycled holder may have
        // been hidden by an earlier bind.
        if (TextUtils.isEmpty(dateBean.getLunar())) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(dateBean.getLunar());
        }

        holder.itemView.setEnabled(dateBean.isEnable());
        holder.itemView.setSelected(selectedIndex == position);
        // The captured position is the one at bind time; every change goes through
        // notifyDataSetChanged, so all rows are rebound with fresh positions.
        holder.itemView.setOnClickListener(v -> onDateItemClicked(position, v));
    }

    private void onDateItemClicked(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    /**
     * 获取数据集的大小
     */
    @Override
    public int getItemCount() {
        return dateList == null ? 0 : dateList.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        selectedIndex = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void setOnItemClickListener(DateItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface DateItemClickListener {
        void onItemClick(int position);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;

        public DateViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_title);
            subtitleView = view.findViewById(R.id.tv_content);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DateViewHolder instances.
        bindDateViewHolder((DateViewHolder) holder, position);
    }

}
