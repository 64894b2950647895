/*
 * Shows the store banner carousel as one vlayout row. Binding configures the row's Banner widget
 * with the list passed to the constructor, turns on looping autoplay, and starts it. Each page is
 * built by BannerImageHolder as a stretched ImageView loaded from the bean's image URL. A page
 * click is mapped back to the BannerInfoBean at the clicked index and passed to the
 * BannerClickListener, if one is set.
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
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    /**
     * The same list reference is handed to the Banner on every bind, so changes to it appear at
     * the next rebind. There is no setter to replace it.
     */
    private List<BannerInfoBean> banners;
    private BannerClickListener clickListener;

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
        // The whole carousel lives in a single row, however many banners the list holds.
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public BannerHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_banner, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBannerHolder(((BannerHolder) holder), position);
    }

    public void bindBannerHolder(@NonNull BannerHolder holder, int position) {
        // This runs on every bind, so each rebind reconfigures and restarts the carousel. The 5000
        // is the delay between pages in milliseconds.
        holder.banner.setAutoPlay(true).setDelayTime(5000).setLoop(true).setBannerStyle(0)
                .setPages(banners, new BannerImageHolder())
                .setOnBannerClickListener((list, position1) -> onBannerClick2(list, position1)).start();
    }

    private void onBannerClick2(List list, int position) {
        if (clickListener != null) {
            // The callback's list holds BannerInfoBean elements because setPages was given the
            // banners list, so the cast holds and the position indexes it directly.
            clickListener.onBannerClick(position, (BannerInfoBean) list.get(position));
        }
    }

    public void setClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 keeps this holder class apart from the other store sections, which use 2, 3,
        // 4 and 5.
        return 0;
    }

    public interface BannerClickListener {
        void onBannerClick(int position, BannerInfoBean bannerInfo);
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
        public View createView(Context context, int i, Object o) {
            // The cast holds because every page object comes from the banners list passed to
            // setPages.
            return createBannerImage(context, i, (BannerInfoBean) o);
        }

        public View createBannerImage(Context context, int position, BannerInfoBean bannerInfo) {
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the page regardless of its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            GlideUtils.loadImage(context, imageView, bannerInfo.getImageUrl());
            return imageView;
        }
    }
}
