/*
 * Supplies a single-row section for a vlayout DelegateAdapter page, and that row holds an
 * auto-playing image carousel. onCreateViewHolder inflates the banner layout. onBindViewHolder
 * configures the carousel from the stored BannerInfoBean list, and BannerImageHolder builds one
 * stretched ImageView per page. Page taps come back from the carousel library to
 * dispatchBannerClick, which passes the index and its bean to the optional OnBannerClickListener.
 * The constructor keeps the list by reference, so the list's contents at bind time decide the
 * pages.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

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

public class QGSBannerAdapter extends DelegateAdapter.Adapter {
    private LayoutHelper layoutHelper;
    private List<BannerInfoBean> banners;
    private Context context;
    private OnBannerClickListener listener;


    @Override
    public int getItemCount() {
        // The whole carousel is one RecyclerView row. The Banner view manages the individual
        // pages, not this adapter.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    public QGSBannerAdapter(Context context, LayoutHelper helper, List<BannerInfoBean> datas) {
        this.context = context;
        this.layoutHelper = helper;
        this.banners = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    @NonNull
    public BannerHolder createBannerHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_banner, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder bound here was created by createBannerHolder.
        bindBanner((BannerHolder) holder, position);
    }

    public void bindBanner(@NonNull final BannerHolder holder, int position) {
        // Each bind configures and starts the carousel: it autoplays, advancing every 5000 ms,
        // loops, uses style 0, and shows one page per bean in banners, each page built by
        // BannerImageHolder.
        holder.banner.setAutoPlay(true)
                .setDelayTime(5000)
                .setLoop(true)
                .setBannerStyle(0)
                .setPages(banners, new BannerImageHolder())
                .setOnBannerClickListener((datas, view) -> dispatchBannerClick(datas, view))
                .start();
    }

    /**
     * The carousel reports the tapped page index together with the data list it was given, and the
     * bean is read from that list at the same index. Taps are dropped while no listener has been
     * set.
     */
    private void dispatchBannerClick(List datas, int position) {
        if (listener != null) {
            listener.onBannerClick(position, (BannerInfoBean) datas.get(position));
        }
    }


    public interface OnBannerClickListener {
        void onBannerClick(int position, BannerInfoBean info);
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        Banner banner;

        public BannerHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
        }
    }

    class BannerImageHolder implements BannerViewHolder {
        @Override
        public View createView(Context context, int position, Object data) {
            return createImageView(context, position, (BannerInfoBean) data);
        }

        public View createImageView(Context context, int position, BannerInfoBean bean) {
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches the loaded image to fill the whole page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideUtils.loadImage(context, imageView, bean.getImageUrl());
            return imageView;
        }
    }
}
