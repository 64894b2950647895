/*
 * Loads network and resource images into ImageViews through Glide, with optional placeholder and
 * error drawables, rounded-corner or circle transforms, and GIF playback. Each loader first
 * requires ContextAliveUtils.isAlive to accept the context and the view to be non-null, and does
 * nothing otherwise. Rounded and circle variants only build the transform and delegate to the
 * option-taking loaders. Those loaders fall back to the plain ones when no transform is given.
 * Network URLs pass through appendImageSizeSuffix, which picks a size variant for one image host
 * from the view's current width.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import unnamed.CircleTransform;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.RoundedCornersTransform;

/**
 * 类描述：Glide工具类
 *
 */
public class GlideUtils {

    private static final String TAG = "GlideUtil";

    //------------------------------------------普通加载-----------------------------------------//
    /**
     * 加载普通网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        // An empty URL leaves the view as it was; the placeholder variants show the error drawable
        // instead.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        // Glide.with ties the request to the context's lifecycle. DiskCacheStrategy.ALL keeps both
        // the downloaded data and the transformed result on disk, so a later load of the same
        // suffixed URL can skip the network.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(appendImageSizeSuffix(imageView, url))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.into(imageView);
    }

    /**
     * 加载普通网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int placeHolder, @DrawableRes int error) {
        if (TextUtils.isEmpty(url)) {
            // The error drawable is loaded through loadResourceImage, so it gets none of the
            // transform or placeholder handling of the network path.
            loadResourceImage(context, imageView, error);
            return;
        }

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(appendImageSizeSuffix(imageView, url))
                .placeholder(placeHolder)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.into(imageView);
    }

    /**
     * 加载带配置的网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadImageWithOptions(Context context, ImageView imageView, String url, BitmapTransformation options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A null transform is treated as a plain load, not as an error.
        if (options == null) {
            loadImage(context, imageView, url);
            return;
        }

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(appendImageSizeSuffix(imageView, url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(options);
        builder.into(imageView);
    }

    /**
     * 加载带配置的网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadImageWithPlaceholderAndOptions(Context context, ImageView imageView, String url, @DrawableRes int placeHolder, @DrawableRes int error, BitmapTransformation options) {
        if (TextUtils.isEmpty(url)) {
            loadResourceImage(context, imageView, error);
            return;
        }
        // Falls back to the placeholder-only loader, which keeps the same empty-URL and error
        // behaviour.
        if (options == null) {
            loadImageWithPlaceholder(context, imageView, url, placeHolder, error);
            return;
        }

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(appendImageSizeSuffix(imageView, url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(options)
                .placeholder(placeHolder)
                .error(error);
        builder.into(imageView);
    }

    //------------------------------------------圆角加载-----------------------------------------//
    /**
     * 加载圆角网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String url) {
        // Every rounded network image uses RoundedCornersTransform with the argument 4.
        loadImageWithOptions(context, imageView, url, new RoundedCornersTransform(context, 4));
    }

    /**
     * 加载圆角网络图片
     *
     * @param context     上下文
     * @param imageView   图片控件
     * @param url         图片URL
     * @param placeHolder 默认占位
     * @param error       错误占位
     */
    public static void loadRoundedImageWithPlaceholder(Context context, ImageView imageView, String url, int placeHolder, int error) {
        loadImageWithPlaceholderAndOptions(context, imageView, url, placeHolder, error, new RoundedCornersTransform(context, 4));
    }

    //------------------------------------------圆形加载-----------------------------------------//
    /**
     * 加载圆形网络图片
     *
     * @param context   上下文
     * @param imageView 图片控件
     * @param url       图片URL
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url) {

        // A new CircleTransform is built on each call and passed through the same option path,
        // where empty URLs and dead contexts are handled.
        loadImageWithOptions(context, imageView, url, new CircleTransform(context));
    }

    /**
     * 加载圆形网络图片
     *
     * @param context     上下文
     * @param imageView   图片控件
     * @param url         图片URL
     * @param placeHolder 默认占位
     * @param error       错误占位
     */
    public static void loadCircleImageWithPlaceholder(Context context, ImageView imageView, String url, int placeHolder, int error) {

        loadImageWithPlaceholderAndOptions(context, imageView, url, placeHolder, error, new CircleTransform(context));
    }

    //----------------------------------------加载本地资源---------------------------------------//
    /**
     * 加载普通本地图片
     *
     * @param context    上下文
     * @param imageView  图片控件
     * @param resourceId 本地图片资源ID
     */
    public static void loadResourceImage(Context context, ImageView imageView, int resourceId) {

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        // Resource loads use Glide's default disk cache strategy, unlike the network loaders
        // above.
        Glide.with(context)
                .load(resourceId)
                .into(imageView);
    }

    /**
     * 加载圆角本地图片
     *
     * @param context    上下文
     * @param imageView  图片控件
     * @param resourceId 本地图片资源ID
     */
    public static void loadRoundedResourceImage(Context context, ImageView imageView, int resourceId) {

        // Rounded resource images reuse the generic transform loader with the same argument 4 as
        // the network variant.
        loadResourceImageWithTransform(context, imageView, resourceId, new RoundedCornersTransform(context, 4));
    }

    /**
     * 加载带特效本地图片
     *
     * @param context     上下文
     * @param imageView   图片控件
     * @param resourceId  本地图片资源ID
     * @param transformation 特效类，用于展示带特效的图片
     */
    public static void loadResourceImageWithTransform(Context context, ImageView imageView, int resourceId, Transformation<Bitmap> transformation) {

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(resourceId)
                .transform(transformation);
        builder.into(imageView);
    }

    /**
     * 加载圆形本地图片
     *
     * @param context    上下文
     * @param imageView  图片控件
     * @param resourceId 本地图片资源ID
     */
    public static void loadCircleResourceImage(Context context, ImageView imageView, int resourceId) {

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(resourceId)
                .transform(new CircleTransform(context));
        builder.into(imageView);
    }

    /**
     * 加载本地的gif图
     *
     * @param context    上下文
     * @param imageView  图片控件
     * @param resourceId 本地gif文件资源ID
     */
    public static void loadGifResource(Context context, ImageView imageView, int resourceId) {

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        // asGif makes Glide decode the resource as an animated GIF. DiskCacheStrategy.RESOURCE
        // caches only the decoded result.
        RequestBuilder<?> builder = Glide.with(context)
                .asGif()
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder.into(imageView);
    }

    /**
     * 加载本地循环播放的gif图
     *
     * @param context    上下文
     * @param imageView  图片控件
     * @param resourceId 本地gif文件资源ID
     *  @param loopCount 循环播放次数
     */
    public static void loadLoopingGif(Context context, final ImageView imageView, int resourceId, final int loopCount) {

        if (!ContextAliveUtils.isAlive(context) || imageView == null) {
            return;
        }
        // Loaded as a generic Drawable without asGif, so the target below has to check the type
        // itself.
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // A custom target replaces into(imageView) so the loop count can be set and playback
        // started by hand.
        builder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> resourceTransition) {
                // A result that is not a GifDrawable is dropped, leaving the view unchanged.
                if (resource instanceof GifDrawable) {
                    ((GifDrawable) resource).setLoopCount(loopCount);
                    imageView.setImageDrawable(resource);
                    ((GifDrawable) resource).start();
                }
            }
        });
    }

    //--------------------------------------内部引用方法-----------------------------------------//

    private static String appendImageSizeSuffix(ImageView imageView, String imageUrl) {
        // Returns the URL as given for a null view, an empty URL, or any host other than the image
        // host checked below.
        if(imageView == null || TextUtils.isEmpty(imageUrl)){
            return imageUrl;
        }
        if (imageUrl.startsWith("http://img.shop.example") || imageUrl.startsWith("https://img.shop.example")) {
            // getWidth is 0 before layout, so early loads get the full-size suffix. Widths up to
            // 245 px inclusive get "@!standard_src_m", up to 600 px get "@!standard_src_l", and
            // wider views get "@!standard_src". For example, a 300 px view gets the _l suffix.
            int imageWidth = imageView.getWidth();
            if (imageWidth <= 0) {
                return imageUrl + "@!standard_src";
            } else if (imageWidth <= 245) {
                return imageUrl + "@!standard_src_m";
            } else if (imageWidth <= 600) {
                return imageUrl + "@!standard_src_l";
            } else {
                return imageUrl + "@!standard_src";
            }
        } else {
            return imageUrl;
        }
    }
}
