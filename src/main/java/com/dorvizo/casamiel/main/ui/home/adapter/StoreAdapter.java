package com.dorvizo.casamiel.main.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;

import java.text.DecimalFormat;
import java.util.List;

public class StoreAdapter extends BaseAdapter {
    private Context context;
    private List<StoreBean> stores;
    private OnItemClickListener listener;

    public StoreAdapter(Context context, List<StoreBean> stores) {
        this.context = context;
        this.stores = stores;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public StoreBean getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_list_takeout_store, parent, false);
            convertView.findViewById(R.id.tv_pickup).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_delivery).setVisibility(View.GONE);
        }
        StoreBean store = stores.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(store.getStoreName());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(store.getFullAddress());
        ((TextView) convertView.findViewById(R.id.tv_distance)).setText(String.format("%sKm", new DecimalFormat("##0.00").format(store.getDistance())));
        convertView.findViewById(R.id.iv_detail).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
