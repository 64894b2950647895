/*
 * Glide transformation that centre-crops to the target size and then rounds only the chosen
 * corners with one radius. The radius and the four corner flags form key, which feeds the disk
 * cache key, equals and hashCode, so instances with different settings are cached and compared
 * separately. Changing the corners after handing an instance to Glide changes its key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 居中裁剪并只给指定的角加圆角
 */
public class CornerTransform extends BitmapTransformation {
    private static final String ID = "unnamed.CornerTransform";
    private final int radius;
    private boolean leftTop = true, rightTop = true, leftBottom = true, rightBottom = true;

    public CornerTransform(Context context) {
        this(context, 5);
    }

    /**
     * @param radiusDp 圆角半径（dp）
     */
    public CornerTransform(Context context, int radiusDp) {
        // Converts dp to pixels and rounds: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
        radius = (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设置哪些角为圆角
     */
    public void setCorners(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // roundedCorners takes top-left, top-right, bottom-right, bottom-left, so the flags are
        // passed in a different order from setCorners.
        return TransformationUtils.roundedCorners(pool, cropped, leftTop ? radius : 0, rightTop ? radius : 0,
                rightBottom ? radius : 0, leftBottom ? radius : 0);
    }

    private String key() {
        return ID + radius + leftTop + rightTop + leftBottom + rightBottom;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is the UTF-8 charset that Glide's Key defines.
        messageDigest.update(key().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
