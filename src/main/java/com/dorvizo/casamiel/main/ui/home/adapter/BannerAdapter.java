/*
 * vlayout delegate adapter that renders a single row holding an auto-playing banner carousel built
 * from the list given to the constructor. Binding configures the carousel and supplies
 * BannerImageHolder, which creates one ImageView per page and loads the BannerInfoBean image
 * through GlideUtils. Page clicks flow from the carousel to onBannerClick and then to the listener
 * registered with setOnBannerClickListener2, if one is set.
 */
package com.dorvizo.casamiel.main.ui.home.adapter;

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
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    private List<BannerInfoBean> banners;
    /**
     * Optional; while null, page clicks do nothing.
     */
    private OnBannerClickListener listener;

    public BannerAdapter(Context context, LayoutHelper layoutHelper, List<BannerInfoBean> banners) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.banners = banners;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // The whole carousel is one RecyclerView item, so the count is 1 however many banners the
        // list holds, an empty list included.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_banner, parent, false);
        return new BannerHolder(view);
    }

    /**
     * Each bind configures the carousel with 5000 ms autoplay, looping and style 0, passes the
     * current banners list reference and calls start again, so changes to that list appear on the
     * next bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BannerHolder) holder).banner.setAutoPlay(true).setDelayTime(5000).setLoop(true).setBannerStyle(0)
                .setPages(banners, new BannerImageHolder())
                .setOnBannerClickListener((list, index) -> onBannerClick(list, index)).start();
    }

    /**
     * The list arrives untyped, so the element at position is cast to BannerInfoBean; with no
     * listener set the click is dropped.
     */
    private void onBannerClick(List list, int position) {
        if (listener != null) {
            listener.onBannerClick(position, (BannerInfoBean) list.get(position));
        }
    }

    public void setOnBannerClickListener2(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position, BannerInfoBean bannerInfo);
    }

    class BannerHolder extends RecyclerView.ViewHolder {
        Banner banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }
    }

    /**
     * Called for each page with its data object, which is cast to BannerInfoBean, so any other
     * data type throws ClassCastException.
     */
    class BannerImageHolder implements BannerViewHolder {

        @Override
        public View createView(Context context, int position, Object data) {
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideUtils.loadImage(context, imageView, ((BannerInfoBean) data).getImageUrl());
            return imageView;
        }
    }
}
