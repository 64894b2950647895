/*
 * Lists coupons with title, description, face value and validity dates, or one refresh placeholder
 * when the list is null or empty. The status passed to the constructor or setStatus decides
 * whether the bound rows are enabled. setStatus does not notify, so a new status only reaches rows
 * bound after it. Type and count use the same emptiness test, which gives the placeholder exactly
 * one slot. Tapping the placeholder forwards to the listener from setListener, which returns the
 * adapter for chaining.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<CouponBean> coupons;

    private OnRefreshListener listerner;

    private int status;

    public CouponAdapter(Context context, List<CouponBean> coupons, int status) {
        this.context = context;
        this.coupons = coupons;
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // 8: empty view, 9: coupon item
    @Override public int getItemViewType(int position) {
        return (coupons == null || coupons.size() == 0) ? 8 : 9;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(layout);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            // Here a tap on the placeholder asks the listener to refresh.
            emptyViewHolder.refreshView.setVisibility(View.VISIBLE);
            emptyViewHolder.refreshView.setOnClickListener(this::onEmptyClick);
            return;
        }

        if (holder instanceof CouponViewHolder) {
            CouponViewHolder viewHolder = (CouponViewHolder) holder;

            CouponBean coupon = coupons.get(position);
            // only status 2 shows the item as enabled
            if (status != 2) {
                // The enabled state is set in both branches, because a recycled view may still
                // carry the other state.
                viewHolder.itemView.setEnabled(false);
            } else {
                viewHolder.itemView.setEnabled(true);
            }

            // The ticket name is split on '-': "A-B" puts A in the title and B in the content,
            // "A-B-C" drops C, and a name without '-' fills only the title and leaves the content
            // text as it was.
            String[] data = coupon.getTicketname().split("-");

            if (data.length >= 1) {
                viewHolder.title.setText(data[0]);
                if (data.length >= 2) {
                    viewHolder.content.setText(data[1]);
                }
            }

            // Price and both dates go through the project formatters; the dates use format 0 and
            // appear as start-end on a second line after a fixed label.
            viewHolder.price.setText(PriceFormatter.formatPrice(coupon.getJe()));
            viewHolder.date.setText(String.format("使用日期\n%s-%s", DateUtils.formatDate(coupon.getStartdate(), 0), DateUtils.formatDate(coupon.getEnddate(), 0)));
        }
    }

    private void onEmptyClick(View v) {
        if (listerner != null) {
            listerner.onRefreshClick();
        }
    }

    @Override public int getItemCount() {
        // E.g. 0 coupons give 1 item (the placeholder), and 5 coupons give 5.
        return (coupons == null || coupons.size() == 0) ? 1 : coupons.size();
    }

    public CouponAdapter setListener(OnRefreshListener listerner) {
        this.listerner = listerner;
        return this;
    }

    @Override public long getItemId(int position) {
        // Ids equal positions, so they follow the position rather than the coupon.
        return position;
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;

        TextView title, content, price, date;

        public CouponViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.rl_item);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            price = itemView.findViewById(R.id.tv_price);
            date = itemView.findViewById(R.id.tv_date);
        }
    }

    public interface OnRefreshListener {

        void onRefreshClick();
    }
}
