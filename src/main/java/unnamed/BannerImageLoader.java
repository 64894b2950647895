/*
 * Creates a new ImageView for each banner page, stretches the image to the view with FIT_XY, and
 * starts loading the bean's image URL through GlideUtils before returning the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.ms.banner.holder.BannerViewHolder;

public class BannerImageLoader implements BannerViewHolder<BannerInfoBean> {
    @Override
    public View createView(Context context, int position, BannerInfoBean data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtils.loadImage(context, imageView, data.getImageUrl());
        return imageView;
    }
}
