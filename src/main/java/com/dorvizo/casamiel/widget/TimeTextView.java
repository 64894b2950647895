/*
 * A plain TextView subclass that only supplies the constructor used when inflating from XML.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 订单列表的时间文本
 */
public class TimeTextView extends TextView {

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
