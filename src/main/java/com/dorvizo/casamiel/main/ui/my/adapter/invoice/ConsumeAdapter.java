/*
 * Feeds a RecyclerView with consumption records, each shown as an amount and a time, or a single
 * empty-state row when there are none. getItemCount and getItemViewType agree on the empty case:
 * with a null or empty list the count is 1 and the type is 8, which onCreateViewHolder turns into
 * an EmptyViewHolder. Otherwise type 9 gives a ConsumeHolder for each record. onBindViewHolder
 * picks its work by the holder's class.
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
import com.dorvizo.casamiel.main.modle.bean.my.invoice.ConsumeBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ConsumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ConsumeBean> consumes;

    public ConsumeAdapter(Context context, List<ConsumeBean> consumes) {
        this.context = context;
        this.consumes = consumes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(emptyView);
        } else {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_my_uninvoice, parent, false);
            return new ConsumeHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            // The empty state here hides the refresh control and shows a fixed no-records message.
            emptyHolder.refreshView.setVisibility(View.GONE);
            emptyHolder.noMsgView.setText("暂无消费明细");
        } else if (holder instanceof ConsumeHolder) {
            ConsumeHolder consumeHolder = (ConsumeHolder) holder;
            ConsumeBean consumeBean = consumes.get(position);

            // The row layout has a check mark, and it is hidden here.
            consumeHolder.checkBox.setVisibility(View.GONE);
            // Amounts always show two decimals with at least one integer digit; for example, 5
            // becomes ¥5.00 and 0.5 becomes ¥0.50.
            consumeHolder.amountView.setText(String.format("¥%s", new DecimalFormat("#0.00").format(consumeBean.getAmount())));
            consumeHolder.timeView.setText(DateUtils.formatDate(consumeBean.getCreateTime(), 2));
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one item so the empty row is shown.
        return this.consumes == null || this.consumes.size() == 0 ? 1 : this.consumes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the list state, not on the position.
        if (this.consumes == null || this.consumes.size() == 0) {
            return 8;
        } else {
            return 9;
        }
    }

    class ConsumeHolder extends RecyclerView.ViewHolder {

        private ImageView checkBox;
        private TextView amountView;
        private TextView timeView;

        public ConsumeHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.iv_check);
            amountView = itemView.findViewById(R.id.tv_amount);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
