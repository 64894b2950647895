/*
 * Applies the same scaling as the clip variant, but over a color-transition pager title. a runs
 * the parent's a first, then sets both scale axes from minScale up toward 1 by enterPercent, and b
 * does the reverse by leavePercent. minScale is shared by both methods and can be changed through
 * setMinScale.
 */
package com.dorvizo.casamiel.main.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    // Grows from minScale to full size as enterPercent rises
    @Override
    public void a(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.a(index, totalCount, enterPercent, leftToRight);
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    // Shrinks from full size to minScale as leavePercent rises
    @Override
    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.b(index, totalCount, leavePercent, leftToRight);
        // With minScale 0.75, a leavePercent of 0.4 gives -0.25 * 0.4 + 1 = 0.9; at 1 it reaches
        // exactly minScale.
        setScaleX((minScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((minScale - 1.0f) * leavePercent + 1.0f);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
