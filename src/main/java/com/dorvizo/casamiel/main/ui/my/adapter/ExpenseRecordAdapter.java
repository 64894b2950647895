/*
 * Lists expense records with type, time and amount, always followed by a footer row saying which
 * records are shown. getItemCount adds one slot for the footer, and getItemViewType checks the
 * last position first, so the footer wins over both the record and the placeholder types. With no
 * records, the list holds the refresh placeholder at position 0 and the footer at position 1.
 * Tapping the placeholder forwards to the listener from setListener, which returns the adapter for
 * chaining.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.ExpenseBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.main.ui.base.holder.FooterViewHolder;
import com.dorvizo.casamiel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ExpenseRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ExpenseRecordAdapter.OnRefreshListener listener;

    private List<ExpenseBean> records;

    public ExpenseRecordAdapter(Context context, List<ExpenseBean> records) {
        this.context = context;
        this.records = records;
    }

    // 8: empty view, 9: record item, 10: footer (always the last position)
    @Override public int getItemViewType(int position) {
        // This test must come first: in the empty case position 1 would otherwise get type 8 and
        // show a second placeholder.
        if (position == getItemCount() - 1) return 10;

        return (records == null || records.size() == 0) ? 8 : 9;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(layout);
        }

        if (viewType == 10) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_view, parent, false);
            return new FooterViewHolder(layout);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_list_expense, parent, false);
        return new ExpenseRecordAdapter.ExpenseViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            emptyViewHolder.refreshView.setVisibility(View.VISIBLE);
            emptyViewHolder.refreshView.setOnClickListener(this::onEmptyClick);
            return;
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer text is fixed here and says that only the last three months of records
            // are shown.
            footerViewHolder.footerView.setText("仅显示最近三个月内的消费记录");
            return;
        }

        if (holder instanceof ExpenseViewHolder) {
            ExpenseViewHolder viewHolder = (ExpenseViewHolder) holder;
            // Record positions match list indices, because the footer takes the index just past
            // the last record.
            ExpenseBean record = records.get(position);

            viewHolder.type.setText(record.getConsumetype());
            // Format 3 of the project date formatter is used for the time.
            viewHolder.time.setText(DateUtils.formatDate(record.getRecdate(), 3));
            DecimalFormat df = new DecimalFormat("##0.00");
            // Always two decimal places, e.g. 5 becomes "5.00" and 12.5 becomes "12.50".
            viewHolder.price.setText(df.format(record.getTotalmoney()));
        }
    }

    private void onEmptyClick(View v) {
        if (listener != null) {
            listener.onRefreshClick();
        }
    }

    @Override public int getItemCount() {
        // E.g. 3 records give 4 items, with records at 0 to 2 and the footer at 3; no records give
        // 2.
        return (records == null || records.size() == 0) ? 2 : records.size() + 1;
    }

    public ExpenseRecordAdapter setListener(ExpenseRecordAdapter.OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override public long getItemId(int position) {
        // Ids equal positions, so the footer's id changes with the record count.
        return position;
    }

    class ExpenseViewHolder extends RecyclerView.ViewHolder {

        TextView type, time, price;

        public ExpenseViewHolder(View itemView) {
            super(itemView);

            type = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            price = itemView.findViewById(R.id.tv_price);
        }
    }

    public interface OnRefreshListener {

        void onRefreshClick();
    }
}
