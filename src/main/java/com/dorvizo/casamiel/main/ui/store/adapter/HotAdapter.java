/*
 * Shows one vlayout row with three fixed image slots, each fed by its own BannerInfoBean setter.
 * Every setter stores its bean and calls notifyDataSetChanged, so the beans can arrive separately
 * and in any order. Binding loads images only for beans that are present but attaches click
 * listeners to all three slots. A click reports the slot's fixed index (0, 1 or 2) and that slot's
 * current bean to the HotClickListener when one is set.
 */
package com.dorvizo.casamiel.main.ui.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.utils.GlideUtils;

public class HotAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;

    /**
     * The three beans are independent, and each stays null until its setter has run.
     */
    private BannerInfoBean suggestionInfo;
    private BannerInfoBean exclusiveInfo;
    private BannerInfoBean everydayInfo;

    private HotClickListener clickListener;

    public HotAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    public void setSuggestionInfo(BannerInfoBean suggestionInfo) {
        this.suggestionInfo = suggestionInfo;
        notifyDataSetChanged();
    }

    public void setExclusiveInfo(BannerInfoBean exclusiveInfo) {
        this.exclusiveInfo = exclusiveInfo;
        notifyDataSetChanged();
    }

    public void setEverydayInfo(BannerInfoBean everydayInfo) {
        this.everydayInfo = everydayInfo;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // A single row holds all three slots.
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public HotViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_hot, parent, false);
        return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds HotViewHolder instances here.
        bindHotHolder(((HotViewHolder) holder), position);
    }

    public void bindHotHolder(@NonNull HotViewHolder holder, int position) {
        // A null bean only skips the image load, leaving that slot with whatever the view already
        // shows.
        if (suggestionInfo != null) {
            GlideUtils.loadImage(context, holder.suggestionImage, suggestionInfo.getImageUrl());
        }
        if (exclusiveInfo != null) {
            GlideUtils.loadImage(context, holder.exclusiveImage, exclusiveInfo.getImageUrl());
        }
        if (everydayInfo != null) {
            GlideUtils.loadImage(context, holder.everydayImage, everydayInfo.getImageUrl());
        }

        // Listeners are attached even to slots whose bean is still null, so a click there passes
        // null to the listener.
        holder.suggestionImage.setOnClickListener(view -> onSuggestionClick(view));
        holder.exclusiveImage.setOnClickListener(view -> onExclusiveClick(view));
        holder.everydayImage.setOnClickListener(view -> onEverydayClick(view));
    }

    private void onSuggestionClick(View view) {
        if (clickListener != null) {
            // Index 0 always means the suggestion slot, and 1 and 2 below mean exclusive and
            // everyday. These are fixed slot numbers, not positions in a list.
            clickListener.onItemClick(0, suggestionInfo);
        }
    }

    private void onExclusiveClick(View view) {
        if (clickListener != null) {
            // Reads exclusiveInfo when clicked, so the latest bean from setExclusiveInfo is
            // reported.
            clickListener.onItemClick(1, exclusiveInfo);
        }
    }

    private void onEverydayClick(View view) {
        if (clickListener != null) {
            // Reads everydayInfo when clicked, so the latest bean from setEverydayInfo is
            // reported.
            clickListener.onItemClick(2, everydayInfo);
        }
    }

    public void setClickListener(HotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 3 keeps this holder class apart from the other store sections.
        return 3;
    }

    public interface HotClickListener {
        void onItemClick(int position, BannerInfoBean bannerInfo);
    }

    class HotViewHolder extends RecyclerView.ViewHolder {
        ImageView suggestionImage;
        ImageView exclusiveImage;
        ImageView everydayImage;

        public HotViewHolder(View itemView) {
            super(itemView);
            // The three lookups map each slot to its view in item_store_hot; the field names match
            // the beans and click indexes above.
            suggestionImage = itemView.findViewById(R.id.iv_suggestion);
            exclusiveImage = itemView.findViewById(R.id.iv_shop_exclusive);
            everydayImage = itemView.findViewById(R.id.iv_buy_everyday);
        }
    }
}
