/*
 * Shows a list of orders, one card per OrderBean, or a single empty-state row when the list is
 * null or empty. getItemCount and getItemViewType together choose between the two. An empty list
 * yields one row of type 8, bound to an EmptyViewHolder, and any other list yields one row of type
 * 9 per order, bound to an OrderViewHolder. Binding an order fills in its store name and order
 * code, picks a status label from its status, source, order type and express status, and hands the
 * order to the card's own OrderItemAdapter for its goods rows. Taps on the card, store name,
 * status label, goods rows and empty view all go to one OrderActionListener and are dropped while
 * none is set.
 */
package com.dorvizo.casamiel.main.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;
import com.dorvizo.casamiel.widget.TimeTextView;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "OrderAdapter";

    private Context context;

    /**
     * Held by reference, not copied. getItem and onBindViewHolder index straight into it, so
     * changes made to it elsewhere show up on the next bind.
     */
    private List<OrderBean> orders;
    /**
     * Optional: every click handler checks it for null, so taps made before setListener is called
     * do nothing.
     */
    private OrderActionListener listener;

    public OrderAdapter(Context context, List<OrderBean> orders) {
        super();
        this.context = context;
        this.orders = orders;
    }

    /**
     * Throws on a null list or an out-of-range position. It does not account for the empty-state
     * row, which has no order behind it.
     */
    public OrderBean getItem(int position) {
        return orders.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 8 comes from getItemViewType only when there are no orders; every other type is
        // built as an order card.
        if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_order, null, false);
            return new OrderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The holder's class, not the view type, picks the branch, so each branch only touches
        // views its own holder has.
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.refreshView.setVisibility(View.VISIBLE);
            // The empty row's refresh view is made visible and its taps go through onEmptyClick to
            // the listener's onEmptyAction.
            emptyHolder.refreshView.setOnClickListener(this::onEmptyClick);
        } else if (holder instanceof OrderViewHolder) {
            final OrderViewHolder orderHolder = (OrderViewHolder) holder;
            // Only reached with a non-empty list, since order cards are created only when
            // getItemViewType returns 9.
            final OrderBean bean = orders.get(position);

            orderHolder.storeName.setText(String.format("%s", bean.getStoreName()));
            orderHolder.orderCode.setText(String.format("订单编号：%s", bean.getOrderCode()));

            // Chooses the label on the card from the order status. In each branch that sets the
            // countdown's visibility, the countdown ends up hidden.
            switch (bean.getOrderStatus()) {
                case 1: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.VISIBLE);
                    orderHolder.status.setText("去付款");
                    orderHolder.countdown.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    // Status 2 depends on the source. Sources 0 and 8 split by order type (1 gives
                    // 去提货, 2 gives 待送达). Source 7 splits by express status (1 gives 待发货, 2 gives
                    // 待送达, anything else 已完成). Any other source hides the label. For example,
                    // source 7 with express status 3 shows 已完成.
                    if (bean.getSource() == 0 || bean.getSource() == 8) {
                        // 区分自取和外卖
                        if (bean.getOrderType() == 1) {
                            orderHolder.status.setVisibility(View.VISIBLE);
                            orderHolder.countdown.setVisibility(View.GONE);
                            orderHolder.status.setText("去提货");
                        } else if (bean.getOrderType() == 2) {
                            orderHolder.status.setVisibility(View.VISIBLE);
                            orderHolder.countdown.setVisibility(View.GONE);
                            orderHolder.status.setText("待送达");
                        }
                    } else if (bean.getSource() == 7) {
                        // 区分快递物流
                        if (bean.getExpressStatus() == 1) {
                            orderHolder.status.setVisibility(View.VISIBLE);
                            orderHolder.countdown.setVisibility(View.GONE);
                            orderHolder.status.setText("待发货");
                        } else if (bean.getExpressStatus() == 2) {
                            orderHolder.status.setVisibility(View.VISIBLE);
                            orderHolder.countdown.setVisibility(View.GONE);
                            orderHolder.status.setText("待送达");
                        } else {
                            orderHolder.status.setVisibility(View.VISIBLE);
                            orderHolder.countdown.setVisibility(View.GONE);
                            orderHolder.status.setText("已完成");
                        }
                    } else {
                        // The text is cleared as well as hidden, so this card does not keep the
                        // label from an order it showed before.
                        orderHolder.status.setVisibility(View.GONE);
                        orderHolder.countdown.setVisibility(View.GONE);
                        orderHolder.status.setText("");
                    }
                    break;
                }
                case 7: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("已完成");
                    break;
                }
                case 3: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("退款中");
                    break;
                }
                case 4: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("退款成功");
                    break;
                }
                case 5: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("申请取消");
                    break;
                }
                case 8: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("已取消");
                    break;
                }
                case 9: {
                    orderHolder.status.setVisibility(View.VISIBLE);
                    orderHolder.countdown.setVisibility(View.GONE);
                    orderHolder.status.setText("交易关闭");
                    break;
                }
                // Unlisted statuses hide both views but leave the label text unchanged.
                default: {
                    orderHolder.status.setVisibility(View.GONE);
                    orderHolder.countdown.setVisibility(View.GONE);
                }
            }

            // The params object is changed in place, setting the goods list to the card's full
            // width and to a height that wraps its rows.
            ViewGroup.LayoutParams layoutParams = orderHolder.goodsList.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // setOrder refreshes the goods adapter before it is attached, and the goods list is
            // given the adapter again on every bind of the card.
            orderHolder.goodsAdapter.setOrder(bean);
            orderHolder.goodsList.setAdapter(orderHolder.goodsAdapter);

            // The lambdas capture the position at bind time, so callbacks report that index until
            // the card is bound again. Card taps go to onOrderSelected, store-name taps to
            // onOrderAction and status-label taps to onOrderDetail.
            orderHolder.itemView.setOnClickListener(v -> onDetailClick(position, bean, v));
            orderHolder.storeName.setOnClickListener(v -> onActionClick(position, bean, v));
            orderHolder.status.setOnClickListener(v -> onStatusClick(position, bean, v));

            // bean1 is the order the goods adapter reports, which is this card's own order, so
            // goods-row taps also end in onOrderSelected.
            orderHolder.goodsAdapter.setListener(bean1 -> onItemCallback(position, bean1));
        }
    }

    private void onEmptyClick(View view) {
        if (listener != null) {
            listener.onEmptyAction();
        }
    }

    private void onDetailClick(int position, OrderBean bean, View view) {
        if (listener != null) {
            listener.onOrderSelected(position, bean);
        }
    }

    private void onActionClick(int position, OrderBean bean, View view) {
        if (listener != null) {
            listener.onOrderAction(position, bean);
        }
    }

    private void onStatusClick(int position, OrderBean bean, View view) {
        if (listener != null) {
            listener.onOrderDetail(position, bean);
        }
    }

    private void onItemCallback(int position, OrderBean bean) {
        if (listener != null) {
            listener.onOrderSelected(position, bean);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for a null or empty list so that the empty-state row gets a slot. For example,
        // 0 orders give 1 row and 3 orders give 3 rows.
        return (orders == null || orders.size() == 0) ? 1 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position: every row is 8 when there are no orders and 9 otherwise,
        // which matches the single row counted by getItemCount.
        return (orders == null || orders.size() == 0) ? 8 : 9;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host, fired by the private click handlers above once a listener is set.
     */
    public interface OrderActionListener {
        void onEmptyAction();

        void onOrderSelected(int position, OrderBean bean);

        void onOrderAction(int position, OrderBean bean);

        void onOrderDetail(int position, OrderBean bean);

        void onOrderCancel(int position, OrderBean bean);
    }

    /**
     * Non-static, so it can read the adapter's context. Each card builds its own goods adapter and
     * vertical layout manager once, when the holder is created, and keeps them across binds.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView storeName;
        TextView status;
        TextView orderCode;
        TimeTextView countdown;

        RecyclerView goodsList;

        OrderItemAdapter goodsAdapter;

        public OrderViewHolder(View itemView) {
            super(itemView);
            storeName = itemView.findViewById(R.id.tv_store_name);
            orderCode = itemView.findViewById(R.id.tv_ordercode);
            status = itemView.findViewById(R.id.tv_status);
            countdown = itemView.findViewById(R.id.tv_countdown_time);
            goodsList = itemView.findViewById(R.id.mRecycleView);

            goodsAdapter = new OrderItemAdapter(context);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            goodsList.setLayoutManager(layoutManager);
            // Nested scrolling is turned off so the inner goods list does not take part in the
            // outer list's scroll gestures.
            goodsList.setNestedScrollingEnabled(false);
            goodsList.setFocusableInTouchMode(false);
            goodsList.requestFocus();
        }
    }
}
