/*
 * vlayout delegate adapter for one row showing a NearbyStoreBean's address and a map centred on
 * its position. setStoreInfo stores the bean and refreshes the row; binding copies the address
 * into the text view, centres the map and remembers the bound MapView so outside code can reach it
 * through getMapView. Row clicks go to the OnItemClickListener, if one is set.
 */
package com.dorvizo.casamiel.main.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.home.NearbyStoreBean;
import com.tencent.tencentmap.mapsdk.map.MapView;

public class MapAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    private NearbyStoreBean storeInfo;
    /**
     * Assigned only during binding from the holder, so it refers to whichever MapView was bound
     * last.
     */
    private MapView mapView;
    private OnItemClickListener listener;

    public MapAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    /**
     * Returns null until the row has been bound once, because the field is assigned only in
     * onBindViewHolder.
     */
    public MapView getMapView() {
        return mapView;
    }

    public void setStoreInfo(NearbyStoreBean storeInfo) {
        this.storeInfo = storeInfo;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the constant 6 for the one item, differing from the 0 and 3 used by
        // BannerAdapter and HotAdapter.
        return 6;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_map, parent, false);
        return new MapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MapViewHolder mapHolder = (MapViewHolder) holder;
        mapView = mapHolder.mapView;
        // Without store info the address text and map centre are left as they are; a later
        // setStoreInfo triggers a rebind that fills them.
        if (storeInfo != null) {
            mapHolder.addressView.setText(storeInfo.getAddress());
            mapView.getMap().setCenter(storeInfo.getLatLng());
        }
        // position is always 0 here because getItemCount returns 1; the listener is read when
        // clicked, so one set after binding still works.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class MapViewHolder extends RecyclerView.ViewHolder {
        TextView addressView;
        MapView mapView;

        public MapViewHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
            mapView = itemView.findViewById(R.id.mapView);
        }
    }
}
