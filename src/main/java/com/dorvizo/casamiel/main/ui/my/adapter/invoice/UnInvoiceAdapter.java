/*
 * Lists records not yet invoiced in a RecyclerView, each with an amount, a time and a check mark,
 * followed by a footer row. The footer sits after the last item: with n items the count is n + 1,
 * position n has type 10 and becomes a FooterHolder, and positions 0 to n-1 have type 9 and become
 * ItemHolders. A null or empty list shows only the footer. Check-mark and footer taps are reported
 * through UnInvoiceListener. Selection is read from each bean's flag, so a change shows only after
 * the row is rebound.
 */
package com.dorvizo.casamiel.main.ui.my.adapter.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.UnInvoiceBean;
import com.dorvizo.casamiel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class UnInvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private UnInvoiceListener listener;

    private List<UnInvoiceBean> items;

    public UnInvoiceAdapter(Context context, List<UnInvoiceBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 10 is the footer; any other type gets an item row.
        if (viewType == 10) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_open_invoice_footerview, parent, false);
            return new FooterHolder(footerView);
        } else {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_my_uninvoice, parent, false);
            return new ItemHolder(rootView);
        }
    }

    public void setListener(UnInvoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // Only the question text in the footer is clickable.
            footerHolder.questionView.setOnClickListener(v -> onFooterClicked(footerHolder, v));
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UnInvoiceBean unInvoice = items.get(position);

            itemHolder.amountView.setText(String.format("¥%s", new DecimalFormat("#0.00").format(unInvoice.getAmount())));
            itemHolder.timeView.setText(DateUtils.formatDate(unInvoice.getCreateTime(), 2));
            // The check state mirrors the bean's flag on each bind.
            itemHolder.checkBox.setSelected(unInvoice.isSelected());
            // Taps on the check mark, not on the whole row, report the item, with the position and
            // bean of this bind.
            itemHolder.checkBox.setOnClickListener(v -> onItemClicked(itemHolder, position, unInvoice, v));
        }
    }

    private void onFooterClicked(FooterHolder holder, View view) {
        if (listener != null) {
            listener.onFooterClick(holder.questionView);
        }
    }

    private void onItemClicked(ItemHolder holder, int position, UnInvoiceBean invoice, View view) {
        if (listener != null) {
            listener.onItemClick(holder.checkBox, position, invoice);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 items give 4 rows, and no items give 1 row, the footer.
        return items == null || items.size() == 0 ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the slot after the last item, which is the footer.
        if (items == null || items.size() == 0 || position == items.size()) {
            return 10;
        } else {
            return 9;
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView checkBox;
        private TextView amountView;
        private TextView timeView;

        public ItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.iv_check);
            amountView = itemView.findViewById(R.id.tv_amount);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        private TextView questionView;

        public FooterHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.tv_question);
        }
    }

    public interface UnInvoiceListener {

        void onFooterClick(View view);

        void onItemClick(View view, int position, UnInvoiceBean invoice);
    }
}
