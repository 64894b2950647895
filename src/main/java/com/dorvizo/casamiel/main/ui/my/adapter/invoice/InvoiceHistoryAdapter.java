/*
 * Lists past invoice requests in a RecyclerView with amount, time and outcome, or a single
 * empty-state row with a refresh control when there are none. A null or empty list gives one row
 * of type 8, built as an EmptyViewHolder. Otherwise every row is type 9 and is bound from the bean
 * at its position. Taps on the refresh control and on rows go to the InvoiceListener given to
 * setListener; with no listener set they are dropped.
 */
package com.dorvizo.casamiel.main.ui.my.adapter.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.InvoiceHistoryBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class InvoiceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private InvoiceListener listener;

    private List<InvoiceHistoryBean> invoices;

    public InvoiceHistoryAdapter(Context context, List<InvoiceHistoryBean> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(emptyView);
        } else {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_my_invoice_history, parent, false);
            return new InvoiceHolder(rootView);
        }
    }

    public void setListener(InvoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            // The refresh control is shown and wired to onEmptyClick so the caller can react to
            // it.
            emptyHolder.refreshView.setVisibility(View.VISIBLE);
            emptyHolder.noMsgView.setText("暂无发票开票记录");
            emptyHolder.refreshView.setOnClickListener(v -> onEmptyViewClicked(emptyHolder, v));
        } else if (holder instanceof InvoiceHolder) {
            InvoiceHolder invoiceHolder = (InvoiceHolder) holder;
            InvoiceHistoryBean invoice = invoices.get(position);

            // The total is formatted to two decimals; for example, 12 shows as ¥12.00.
            invoiceHolder.amountView.setText(String.format("¥%s", new DecimalFormat("#0.00").format(invoice.getOrderTotal())));
            invoiceHolder.timeView.setText(DateUtils.formatDate(invoice.getCreateTime(), 2));
            // Only status 1 counts as success; every other value, including 0, shows the failure
            // text.
            if (invoice.getStatus() != 1) {
                invoiceHolder.statusView.setText("开票失败");
            } else {
                invoiceHolder.statusView.setText("开票成功");
            }
            // The lambda captures the position and bean of this bind, and a later rebind replaces
            // it.
            invoiceHolder.itemView.setOnClickListener(v -> onInvoiceItemClicked(invoiceHolder, position, invoice, v));
        }
    }

    private void onEmptyViewClicked(EmptyViewHolder holder, View view) {
        if (listener != null) {
            listener.onEmptyClick(holder.refreshView);
        }
    }

    /**
     * Passes the whole row view, not the clicked child, along with the bound position and bean.
     */
    private void onInvoiceItemClicked(InvoiceHolder holder, int position, InvoiceHistoryBean invoice, View view) {
        if (listener != null) {
            listener.onItemClick(holder.itemView, position, invoice);
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with getItemViewType: one row when the list is empty, otherwise one
        // row per invoice.
        return invoices == null || invoices.size() == 0 ? 1 : invoices.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (invoices == null || invoices.size() == 0) {
            return 8;
        } else {
            return 9;
        }
    }

    class InvoiceHolder extends RecyclerView.ViewHolder {

        private TextView amountView;
        private TextView statusView;
        private TextView timeView;

        public InvoiceHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.tv_amount);
            statusView = itemView.findViewById(R.id.tv_status);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface InvoiceListener {

        void onEmptyClick(View view);

        void onItemClick(View view, int position, InvoiceHistoryBean invoice);
    }
}
