/*
 * Feeds a RecyclerView with stores for self pickup, each row showing name, address, distance, a
 * pickup label and, for nearby stores, a delivery label. With no stores it switches to a single
 * placeholder row, so getItemCount and getItemViewType must agree on the null-or-empty case. One
 * position is marked as selected through selectedPosition, and changing it rebinds every row. Row
 * taps and detail taps are passed by position to an optional OnStoreActionListener.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;

import java.text.DecimalFormat;
import java.util.List;

public class TakeSelfStoreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so edits the caller makes to this list show after a notify call.
     */
    private List<StoreBean> stores;

    /**
     * Defaults to 0, so the first store is marked until another position is set.
     */
    private int selectedPosition = 0;

    public TakeSelfStoreRecyclerAdapter(Context context, List<StoreBean> stores) {
        this.context = context;
        this.stores = stores;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType when there are no stores; any other type gets a store
        // row.
        if (viewType == 0) {
            //没数据的时候显示
            View view2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itme_empty_view, parent, false);
            return new EmptyViewHolder(view2);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_store_list_takeself_store, parent, false);
            return new StoreViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EmptyViewHolder) {
            // 空数据时隐藏刷新按钮
            ((EmptyViewHolder) holder).refreshText.setVisibility(View.GONE);

        } else if (holder instanceof StoreViewHolder) {
            StoreViewHolder storeViewHolder = (StoreViewHolder) holder;

            StoreBean item = stores.get(position);

            storeViewHolder.nameText.setText(item.getStoreName());
            storeViewHolder.addressText.setText(item.getFullAddress());
            // The "##0.00" pattern always gives two decimals and at least one whole digit, e.g. a
            // distance of 2.5 shows as "2.50Km".
            storeViewHolder.distanceText.setText(String.format("%sKm", new DecimalFormat("##0.00").format(item.getDistance())));

            if (position == selectedPosition) {
                storeViewHolder.selectIcon.setSelected(true);
            } else {
                storeViewHolder.selectIcon.setSelected(false);
            }

            // Zero width with weight 1 makes the name take the row's leftover width by weight
            // instead of its own text width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            storeViewHolder.nameText.setLayoutParams(params);
            storeViewHolder.pickupText.setVisibility(View.VISIBLE);
            // Delivery shows only for stores within 3 and with a defaultExpress above 0, e.g. 2.9
            // with 1 shows it, while 3.2 or a value of 0 hides it.
            if (item.getDistance() <= 3 && item.getDefaultExpress() > 0) {
                storeViewHolder.deliveryText.setVisibility(View.VISIBLE);
            } else {
                storeViewHolder.deliveryText.setVisibility(View.GONE);
            }

            // The lambda keeps the position from bind time; rows are rebound by
            // notifyDataSetChanged whenever the selection changes.
            storeViewHolder.itemView.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });

            // 详情
            storeViewHolder.detailText.setOnClickListener((v) -> {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item, e.g. 0 stores give 1 placeholder row, 3
        // stores give 3 rows.
        return (stores == null || stores.size() == 0) ? 1 : stores.size();
    }


    public StoreBean getStore(int position) {
        // Returns null when there are no stores, so a caller asking about the placeholder row gets
        // null instead of an exception; an index outside the list still throws from List.get.
        if (stores != null && stores.size() >= 1) {
            return stores.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match getItemCount: the single placeholder row only appears when the list is null
        // or empty.
        if (stores == null || stores.size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    class StoreViewHolder extends RecyclerView.ViewHolder {

        ImageView selectIcon;
        TextView nameText;
        TextView addressText;
        TextView distanceText;
        TextView detailText;
        TextView pickupText;
        TextView deliveryText;


        public StoreViewHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.iv_select);
            nameText = itemView.findViewById(R.id.tv_name);
            addressText = itemView.findViewById(R.id.tv_address);
            distanceText = itemView.findViewById(R.id.tv_distance);
            detailText = itemView.findViewById(R.id.tv_detail);
            pickupText = itemView.findViewById(R.id.tv_pickup);
            deliveryText = itemView.findViewById(R.id.tv_delivery);
        }
    }


    class EmptyViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        TextView refreshText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.tv_no_msg);
            refreshText = itemView.findViewById(R.id.tv_refresh);
        }
    }


    /**
     * Resets to position 0, which marks the first store rather than leaving none marked.
     */
    public void clearSelection() {
        selectedPosition = 0;
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Out-of-range positions are ignored and keep the old selection, e.g. with 3 stores a call
        // with 3 or -1 changes nothing.
        if (position < 0 || position >= stores.size()) return;
        // notifyDataSetChanged rebinds every row so the old icon loses its selected state and the
        // new one gains it.
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public interface OnStoreActionListener {
        void onItemClick(int position);

        void onDetailClick(int position);
    }

    /**
     * May stay null; both click handlers check it before calling.
     */
    private OnStoreActionListener listener;

    public void setListener(OnStoreActionListener listener) {

        this.listener = listener;
    }

}
