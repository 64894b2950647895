/*
 * Builds styled text one piece at a time. Each append or appendSpace first flushes the pending
 * piece through apply(). apply() writes that piece into the shared builder with the spans chosen
 * by the setters, then resets the setters. So setters style the piece appended just before them,
 * and create() must be called to flush the last piece. If the instance came from with(), create()
 * also sets the result on that TextView.
 */
package com.dorvizo.casamiel.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 类描述：富文本构建
 */
public class SpanUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Sentinel that means no color was chosen, so a color equal to this value is never applied.
     */
    private static final int COLOR_DEFAULT = 0xFEFFFFFF;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TextView textView;
    /**
     * Set once any piece carries a ClickableSpan, so that create() knows to install a movement
     * method.
     */
    private boolean hasClickSpan;

    private CharSequence text;
    private int spaceSize;
    private int foregroundColor;
    private int fontSize;
    private boolean fontSizeIsDp;
    private boolean strikethrough;
    private boolean bold;
    private ClickableSpan clickSpan;

    public SpanUtils() {
        reset();
    }

    public static SpanUtils with(TextView textView) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.textView = textView;
        return spanUtils;
    }

    public SpanUtils setForegroundColor(int color) {
        foregroundColor = color;
        return this;
    }

    public SpanUtils setFontSize(int size, boolean isDp) {
        fontSize = size;
        fontSizeIsDp = isDp;
        return this;
    }

    public SpanUtils setStrikethrough() {
        strikethrough = true;
        return this;
    }

    public SpanUtils setBold() {
        bold = true;
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        clickSpan = span;
        return this;
    }

    public SpanUtils append(CharSequence text) {
        // Flushes the previous piece with the current styles. Styles set before the first append
        // are lost here because no text is pending yet: setBold().append("a") gives a plain "a".
        apply();
        this.text = text;
        return this;
    }

    public SpanUtils appendLine() {
        return append(LINE_SEPARATOR);
    }

    public SpanUtils appendLine(CharSequence text) {
        return append(text + LINE_SEPARATOR);
    }

    /**
     * 追加 size 像素宽的空白
     */
    public SpanUtils appendSpace(int size) {
        apply();
        // A space is now pending instead of text, and styles set after this call are dropped
        // because apply() uses them only for text.
        spaceSize = size;
        return this;
    }

    /**
     * 生成富文本，若绑定了 TextView 则直接设置到控件上
     */
    public SpannableStringBuilder create() {
        apply();
        if (textView != null) {
            textView.setText(builder);
            if (hasClickSpan) {
                // Without LinkMovementMethod the TextView would not send clicks to its
                // ClickableSpans.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return builder;
    }

    private void apply() {
        int start = builder.length();
        if (spaceSize > 0) {
            // One placeholder character carries the SpaceSpan, which replaces its glyph with blank
            // width.
            builder.append("<");
            builder.setSpan(new SpaceSpan(spaceSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (text != null && text.length() > 0) {
            builder.append(text);
            int end = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this piece's spans.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (foregroundColor != COLOR_DEFAULT) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            // -1 means no size was set, and isDp chooses whether the size is read as dp or as
            // pixels.
            if (fontSize != -1) {
                builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeIsDp), start, end, flag);
            }
            if (strikethrough) {
                builder.setSpan(new StrikethroughSpan(), start, end, flag);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag);
                hasClickSpan = true;
            }
        }
        // Clearing the styles after every flush is what limits each style to one piece.
        reset();
    }

    private void reset() {
        text = null;
        spaceSize = 0;
        foregroundColor = COLOR_DEFAULT;
        fontSize = -1;
        fontSizeIsDp = false;
        strikethrough = false;
        bold = false;
        clickSpan = null;
    }

    private static class SpaceSpan extends ReplacementSpan {
        private final int width;

        SpaceSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Reports the fixed width in pixels while draw() paints nothing, which leaves a gap of
            // that width.
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }
    }
}
