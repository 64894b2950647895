/*
 * Shows a user's saved addresses in a RecyclerView, or a single empty placeholder when the list is
 * null or empty. getItemViewType and getItemCount use the same emptiness test, so an empty list
 * yields exactly one position of type 8, and onCreateViewHolder inflates the placeholder layout
 * for it. onBindViewHolder fills each row and wires its clicks to private handlers, which forward
 * to the listener from setListener only when one is set. The list is held by reference and the
 * adapter never notifies itself, so the caller must call a notify method after changing it.
 */
package com.dorvizo.casamiel.main.ui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.AddressBean;
import com.dorvizo.casamiel.main.ui.base.holder.EmptyViewHolder;

import java.util.List;

public class AddressManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * May be null; every count and type check treats null the same as an empty list.
     */
    private List<AddressBean> addresses;

    private AddressManageAdapter.OnAddressActionListener listener;

    public AddressManageAdapter(Context context, List<AddressBean> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    // 8: empty view, 9: address item
    @Override public int getItemViewType(int position) {
        return (addresses == null || addresses.size() == 0) ? 8 : 9;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 8) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_view, parent, false);
            return new EmptyViewHolder(layout);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_list_address_manage, parent, false);
        return new AddressManageAdapter.AddressViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            // The placeholder is made visible and clickable, so tapping it asks the listener to
            // add a first address.
            emptyViewHolder.refreshView.setVisibility(View.VISIBLE);
            emptyViewHolder.refreshView.setOnClickListener(this::onEmptyClick);
            return;
        }

        if (holder instanceof AddressViewHolder) {
            AddressManageAdapter.AddressViewHolder viewHolder = (AddressManageAdapter.AddressViewHolder) holder;

            // Positions map one to one onto list indices, because this branch only runs when the
            // list is non-empty.
            AddressBean address = addresses.get(position);
            viewHolder.name.setText(address.getRealName());
            viewHolder.phone.setText(address.getPhone());
            viewHolder.address.setText(address.getFullAddress());
            // The row is drawn selected exactly when the address reports isEnabled.
            viewHolder.itemView.setSelected(address.isEnabled());

            // The lambdas capture the position bound here; the listener receives that index, not
            // the bean.
            viewHolder.itemView.setOnClickListener(v -> onItemClicked(position, v));
            viewHolder.editButton.setOnClickListener(v -> onEditClicked(position, v));
        }
    }

    private void onEmptyClick(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void onItemClicked(int position, View v) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private void onEditClicked(int position, View v) {
        if (listener != null) {
            listener.onEditClick(position);
        }
    }

    @Override public int getItemCount() {
        // One slot is kept for the placeholder when there is nothing to show, e.g. 0 addresses
        // give 1 item and 3 addresses give 3.
        return (addresses == null || addresses.size() == 0) ? 1 : addresses.size();
    }

    public void setListener(OnAddressActionListener listener) {
        this.listener = listener;
    }

    @Override public long getItemId(int position) {
        // Ids are just positions, so an address gets a new id whenever rows before it are added or
        // removed.
        return position;
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView name, phone, address;

        ImageButton editButton;

        public AddressViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_name);
            phone = itemView.findViewById(R.id.tv_phone);
            address = itemView.findViewById(R.id.tv_address);

            editButton = itemView.findViewById(R.id.iv_edit);
        }
    }

    /**
     * Callbacks for the three tap targets: the empty placeholder, a whole row, and a row's edit
     * button; the row callbacks carry the adapter position.
     */
    public interface OnAddressActionListener {

        void onAddClick();

        void onItemClick(int position);

        void onEditClick(int position);
    }
}
