/*
 * Shows the goods rows of a single order inside an order card. setOrder swaps in the order and
 * refreshes the rows, and getItemCount is the order's goods count, or 0 before any order is set.
 * Each bound row shows the title, spec, an optional pickup or delivery time, quantity, image and
 * price; discounted goods also show the original price struck through. Tapping any row reports the
 * whole order, not the goods item, through GoodsClickListener.
 */
package com.dorvizo.casamiel.main.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;

public class OrderItemAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Shared by every row. Its goods list is read for the count and on each bind, so that list
     * must exist once an order is set.
     */
    private OrderBean order;
    private GoodsClickListener listener;

    public OrderItemAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Every row is redrawn, because each row reads the same order.
     */
    public void setOrder(OrderBean order) {
        this.order = order;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Returns null before any order is set. Otherwise it returns the goods item at the
        // position, which must lie within the goods list.
        return (order == null) ? null : order.getOrderGoodsList().get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent, viewType);
    }

    @NonNull
    public GoodsViewHolder createGoodsViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_order_item, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here comes from createGoodsViewHolder.
        bindGoodsViewHolder((GoodsViewHolder) holder, position);
    }

    public void bindGoodsViewHolder(@NonNull GoodsViewHolder holder, final int position) {
        final OrderGoodsBean bean = order.getOrderGoodsList().get(position);

        holder.title.setText(bean.getGoodsTitle());
        holder.property.setText(String.format("已选规格 %s", bean.getGoodsPropery()));

        // The time line appears only for source 0. Order type 1 uses the pick_up_time label and
        // any other type uses send_time, followed by the formatted confirm-receive time range.
        if (order.getSource() == 0) {
            holder.takeTime.setVisibility(View.VISIBLE);
            holder.takeTime.setText(String.format("%s：%s",
                    order.getOrderType() == 1
                            ? context.getResources().getString(R.string.pick_up_time)
                            : context.getResources().getString(R.string.send_time),
                    DateUtils.formatTimeRange(order.getConfrimReceiveTime())));
        } else {
            holder.takeTime.setVisibility(View.GONE);
        }

        // discount
        holder.discountTag.setVisibility(bean.isDiscount() ? View.VISIBLE : View.GONE);

        // A quantity of 3 shows as ×3.
        holder.number.setText(String.format("×%s", bean.getGoodsQuantity()));

        // The current price comes first, in brown at size 17. For discounted goods a gap follows,
        // then the cost price in gray at size 12 with a strikethrough, giving ¥price followed by
        // the crossed-out ¥cost.
        SpanUtils utils = SpanUtils.with(holder.price)
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getGoodsPrice())))
                .setForegroundColor(context.getResources().getColor(R.color.casamiel_brown))
                .setFontSize(17, true);

        if (bean.isDiscount()) {
            utils.appendSpace(5)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getCostPrice())))
                    .setForegroundColor(context.getResources().getColor(R.color.gray_888))
                    .setFontSize(12, true)
                    .setStrikethrough();
        }

        // create() runs after the optional discount part is appended, so both parts end up in one
        // text.
        utils.create();

        GlideUtils.loadRoundedImage(context, holder.image, bean.getGoodsImage());

        // One handler serves every row, because what it reports is the order, not the row's goods
        // item.
        holder.itemView.setOnClickListener(this::onGoodsClick);
    }

    private void onGoodsClick(View view) {
        if (listener != null) {
            listener.onItemClick(order);
        }
    }

    @Override
    public int getItemCount() {
        // No rows until setOrder has been given an order.
        return (order == null) ? 0 : order.getOrderGoodsList().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public interface GoodsClickListener {
        void onItemClick(OrderBean order);
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView property;
        TextView takeTime;
        TextView price;
        TextView number;
        TextView discountTag;

        ImageView image;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            property = itemView.findViewById(R.id.tv_propery);
            takeTime = itemView.findViewById(R.id.tv_taketime);
            discountTag = itemView.findViewById(R.id.tv_tag_discount);
            price = itemView.findViewById(R.id.tv_price);
            number = itemView.findViewById(R.id.tv_number);
            image = itemView.findViewById(R.id.iv_img);
        }
    }
}
