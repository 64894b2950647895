/*
 * Feeds a list widget with payment-method rows, each with an optional icon, a name, an optional
 * balance and a check mark, and one row marked as selected. Row views are inflated once and then
 * reused through a ViewHolder kept as the view's tag, so getView mostly rebinds data. The
 * selection lives in selectedPosition. setSelectedPosition changes it and redraws every row with
 * notifyDataSetChanged, so the old and the new row both update.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.PayWayBean;

import java.text.DecimalFormat;
import java.util.List;

public class PayWayAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Starts at 0, so the first row shows as checked before setSelectedPosition is ever called.
     */
    private int selectedPosition = 0;

    private List<PayWayBean> payWays;

    @Override
    public Object getItem(int i) {
        return getPayWay(i);
    }

    public PayWayAdapter2(Context context, List<PayWayBean> payWays) {
        this.context = context;
        this.payWays = payWays;
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    public PayWayBean getPayWay(int index) {
        return payWays.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row slot inflates the layout, and the ViewHolder constructor attaches itself as
        // the tag. A recycled view gets that holder back from its tag instead of searching for its
        // children again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_submit_order_payway, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayWayBean payWay = payWays.get(position);
        // An icon resource id of 0 means there is no icon. GONE removes the view from layout, so
        // the name moves left instead of leaving a blank gap.
        if (payWay.getIcon() == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(payWay.getIcon());
        }
        holder.name.setText(payWay.getName());
        // "#0.00" always gives two decimals and at least one integer digit: a balance of 5 becomes
        // "5.00" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        if (payWay.isShowBalance()) {
            holder.balance.setVisibility(View.VISIBLE);
            holder.balance.setText(String.format("(余额：¥%s)", df.format(payWay.getBalance())));
        } else {
            holder.balance.setVisibility(View.GONE);
            holder.balance.setText(String.format("(余额：¥%s)", df.format(payWay.getBalance())));
        }
        // The selected state is set both ways on every bind, because a recycled view may still
        // carry the check of the row it showed before.
        if (selectedPosition == position) {
            holder.checkIcon.setSelected(true);
        } else {
            holder.checkIcon.setSelected(false);
        }

        return convertView;
    }

    public void setSelectedPosition(int position) {
        // Positions outside the list are ignored and the old selection stays; with 3 items, both 3
        // and -1 change nothing.
        if (position >= 0 && position < payWays.size()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        // An empty list reports -1, so callers do not get position 0 when there is nothing to
        // select.
        return getCount() > 0 ? selectedPosition : -1;
    }

    /**
     * Holds the four child views of one row so binding skips repeated lookups. Building it also
     * stores it as the view's tag, and getView needs that tag for recycled views.
     */
    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView balance;
        ImageView checkIcon;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.iv_icon);
            name = view.findViewById(R.id.tv_name);
            balance = view.findViewById(R.id.tv_balance);
            checkIcon = view.findViewById(R.id.iv_select);
            view.setTag(this);
        }
    }

}
