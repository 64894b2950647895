/*
 * Renders one ad card as a single row in a vlayout section. The main image comes from the
 * BannerInfoBean given to setAdInfo, and a second image is shown or hidden by setShowTag. Each
 * setter stores its value and calls notifyDataSetChanged, so the one row rebinds with the new
 * state. Clicks on either image go to the AdClickListener when one has been set.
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

public class ADAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    private BannerInfoBean adInfo;
    private AdClickListener listener;

    /**
     * Defaults to false, so the tag image stays gone until setShowTag(true) is called.
     */
    private boolean showTag = false;

    public ADAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    public void setAdInfo(BannerInfoBean adInfo) {
        this.adInfo = adInfo;
        notifyDataSetChanged();
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row; new content arrives through the setters, not through a
        // changing item count.
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public AdViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds AdViewHolder instances for
        // this adapter.
        bindAdHolder(((AdViewHolder) holder), position);
    }

    public void bindAdHolder(@NonNull AdViewHolder holder, int position) {
        // With no ad info, the image is neither loaded nor given a click listener. Tag visibility
        // and its listener below are still applied on every bind.
        if (adInfo != null) {
            GlideUtils.loadRoundedImage(context, holder.adImage, adInfo.getImageUrl());
            holder.adImage.setOnClickListener(view -> onAdImageClick(view));
        }

        holder.tagImage.setVisibility(showTag ? View.VISIBLE : View.GONE);
        holder.tagImage.setOnClickListener(view -> onTagClick(view));
    }

    private void onAdImageClick(View view) {
        if (listener != null) {
            // The position is fixed at 0 because there is a single ad. adInfo is read when the
            // click happens, so it reports whatever bean was set most recently.
            listener.onAdClick(0, adInfo);
        }
    }

    private void onTagClick(View view) {
        if (listener != null) {
            listener.onTagClick();
        }
    }

    public void setClickListener(AdClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Constant view type, different from the other store sections here (banner 0, hot 3, logo
        // 4, product 5). Holders of different classes then never share a type, which the cast in
        // onBindViewHolder relies on.
        return 2;
    }

    public interface AdClickListener {
        void onAdClick(int position, BannerInfoBean bannerInfo);

        void onTagClick();
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        ImageView tagImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.iv_ad);
            tagImage = itemView.findViewById(R.id.iv_liuyi);
        }
    }
}
