/*
 * A ProgressBar given the platform horizontal style as its default style attribute, so it draws as
 * a bar.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条 (幸福树成长值)
 */
public class ZzHorizontalProgressBar extends ProgressBar {

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
