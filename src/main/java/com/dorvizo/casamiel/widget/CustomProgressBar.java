/*
 * A ProgressBar that uses the platform horizontal style as its default style attribute, so it
 * draws as a bar rather than a spinner.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条 (团购已售进度)
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
