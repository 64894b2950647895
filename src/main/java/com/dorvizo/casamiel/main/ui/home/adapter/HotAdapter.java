/*
 * vlayout delegate adapter for one fixed row of six image slots plus three text entries, one of
 * them shown or hidden by a flag. The six numbered setters store a BannerInfoBean in a fixed slot
 * and refresh the row; binding loads each stored image through GlideUtils and wires every slot and
 * text entry to the HotItemListener, if one is set.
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

public class HotAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    /**
     * Slot i of this array feeds ImageView i of HotViewHolder.images, so both must stay at six
     * entries in the same order; slots never set stay null.
     */
    private BannerInfoBean[] banners = new BannerInfoBean[6];
    /**
     * Starts false, so the tv_liuyi view is GONE until setLiuyiVisible(true) is called.
     */
    private boolean liuyiVisible = false;
    private HotItemListener listener;

    public HotAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    /**
     * index must be 0 to 5, or the array write throws ArrayIndexOutOfBoundsException. Each call
     * triggers a full notifyDataSetChanged, so filling all six slots rebinds the row six times.
     */
    private void setBanner(int index, BannerInfoBean bean) {
        banners[index] = bean;
        notifyDataSetChanged();
    }

    public void setFirstBanner(BannerInfoBean bean) {
        setBanner(0, bean);
    }

    public void setSecondBanner(BannerInfoBean bean) {
        setBanner(1, bean);
    }

    public void setThirdBanner(BannerInfoBean bean) {
        setBanner(2, bean);
    }

    public void setFourthBanner(BannerInfoBean bean) {
        setBanner(3, bean);
    }

    public void setFifthBanner(BannerInfoBean bean) {
        setBanner(4, bean);
    }

    public void setSixthBanner(BannerInfoBean bean) {
        setBanner(5, bean);
    }

    public void setLiuyiVisible(boolean visible) {
        liuyiVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind; the click lambdas read this field when tapped, so a listener set after
     * binding still receives clicks.
     */
    public void setListener(HotItemListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemCount() {
        // All slots and text entries live in one item, so the count is 1 whatever the slots hold.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the constant 3 for the one item; BannerAdapter uses 0 and MapAdapter 6, so the
        // three row types differ.
        return 3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_hot, parent, false);
        return new HotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HotViewHolder hotHolder = (HotViewHolder) holder;
        for (int i = 0; i < banners.length; i++) {
            final int index = i;
            // A null slot skips the image load, so its ImageView keeps whatever it showed before,
            // such as the layout default or an image from an earlier bind.
            if (banners[i] != null) {
                GlideUtils.loadImage(context, hotHolder.images[i], banners[i].getImageUrl());
            }
            // Every slot gets a click handler, filled or not, so a tap on an empty slot calls
            // onBannerClick with a null bean; index is copied into a final local so each lambda
            // keeps its own slot number.
            hotHolder.images[i].setOnClickListener(view -> {
                if (listener != null) {
                    listener.onBannerClick(index, banners[index]);
                }
            });
        }
        // Visibility follows liuyiVisible on every bind, and the click handler is attached even
        // while the view is hidden.
        hotHolder.liuyiView.setVisibility(liuyiVisible ? View.VISIBLE : View.GONE);
        hotHolder.liuyiView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLiuyiClick();
            }
        });
        hotHolder.happyTreeView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHappyTreeClick();
            }
        });
        hotHolder.exchangeView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onExchangeClick();
            }
        });
    }

    public interface HotItemListener {
        void onBannerClick(int position, BannerInfoBean bannerInfo);

        void onLiuyiClick();

        void onHappyTreeClick();

        void onExchangeClick();
    }

    class HotViewHolder extends RecyclerView.ViewHolder {
        ImageView[] images;
        View liuyiView;
        View happyTreeView;
        View exchangeView;

        public HotViewHolder(View itemView) {
            super(itemView);
            // The order of these ids defines slot numbers: iv_hot1 is slot 0 and iv_hot6 is slot
            // 5, matching setFirstBanner through setSixthBanner.
            images = new ImageView[]{
                    itemView.findViewById(R.id.iv_hot1), itemView.findViewById(R.id.iv_hot2),
                    itemView.findViewById(R.id.iv_hot3), itemView.findViewById(R.id.iv_hot4),
                    itemView.findViewById(R.id.iv_hot5), itemView.findViewById(R.id.iv_hot6)};
            liuyiView = itemView.findViewById(R.id.tv_liuyi);
            happyTreeView = itemView.findViewById(R.id.tv_happy_tree);
            exchangeView = itemView.findViewById(R.id.tv_exchange);
        }
    }
}
