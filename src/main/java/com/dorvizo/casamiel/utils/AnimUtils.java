/*
 * Builds the shared scale-and-fade animation used to show and dismiss popups, and plays an
 * add-to-cart effect. The cart effect places a red dot in a CoordinatorLayout and moves it along a
 * quadratic curve from a product view to the cart icon, removing the dot when done.
 */
package com.dorvizo.casamiel.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * 类描述：弹窗显示/消失动画、加入购物车动画
 */
public class AnimUtils {

    public static Animation createShowAnimation() {
        return createScaleAnimation(0.8f, 1f, 0f, 1f);
    }

    public static Animation createDismissAnimation() {
        return createScaleAnimation(1f, 0.8f, 1f, 0f);
    }

    /**
     * Scale pivots on the view centre and runs together with the alpha change for 250 ms; the
     * set's shared interpolator makes both decelerate.
     */
    private static Animation createScaleAnimation(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(250);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * 从 startView 抛出一个小圆点沿抛物线落入购物车图标
     */
    public static void playAddToCartAnimation(View startView, ImageView cartView, Activity activity, CoordinatorLayout rootView) {
        // Does nothing if a view is missing or the activity is finishing, destroyed or otherwise
        // unusable.
        if (startView == null || cartView == null || rootView == null || !ContextAliveUtils.isAlive(activity)) {
            return;
        }
        int size = DensityUtils.dp2px(16);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F23030"));
        ImageView ball = new ImageView(activity);
        ball.setImageDrawable(dot);
        rootView.addView(ball, new CoordinatorLayout.LayoutParams(size, size));

        int[] root = new int[2], start = new int[2], end = new int[2];
        rootView.getLocationInWindow(root);
        startView.getLocationInWindow(start);
        cartView.getLocationInWindow(end);
        // Window positions are turned into root-relative ones and centred on each view; with
        // density 3 the dot is 48 px, so a 120 px-wide start view at window x 100 in a root at x 0
        // gives x0 = 100 + (120 - 48) / 2 = 136.
        float x0 = start[0] - root[0] + (startView.getWidth() - size) / 2f;
        float y0 = start[1] - root[1] + (startView.getHeight() - size) / 2f;
        float x2 = end[0] - root[0] + (cartView.getWidth() - size) / 2f;
        float y2 = end[1] - root[1] + (cartView.getHeight() - size) / 2f;
        // The control point sits midway horizontally and 100 dp above the higher endpoint, which
        // makes the dot arc upward before falling.
        float x1 = (x0 + x2) / 2, y1 = Math.min(y0, y2) - DensityUtils.dp2px(100);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue(), u = 1 - t;
            // Quadratic Bezier B(t) = u²P0 + 2utP1 + t²P2; at t = 0.5 x equals (x0 + 2·x1 + x2) /
            // 4, the horizontal midpoint, while y is at its peak. Translation is used as a root
            // position because the dot is laid out at the root's top-left.
            ball.setTranslationX(u * u * x0 + 2 * u * t * x1 + t * t * x2);
            ball.setTranslationY(u * u * y0 + 2 * u * t * y1 + t * t * y2);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the temporary dot so repeated taps do not leave views behind.
                rootView.removeView(ball);
            }
        });
        animator.start();
    }

}
