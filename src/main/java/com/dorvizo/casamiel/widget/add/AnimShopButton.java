/*
 * A drawn add-to-cart counter. onDraw() always paints a filled "+" circle at the right end. Once
 * the count is above 0, it also paints an outlined "-" circle at the left end with the count
 * centred. A touch released on the right square adds and one on the left square removes; each path
 * updates the count through setCount() before telling the listener.
 */
package com.dorvizo.casamiel.widget.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 加入购物车按钮: 数量为0时只显示"+", 否则显示 "- 数量 +"
 */
public class AnimShopButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int maxCount = Integer.MAX_VALUE;
    private IOnAddDelListener listener;

    public AnimShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public AnimShopButton setCount(int count) {
        this.count = count;
        invalidate();
        return this;
    }

    public AnimShopButton setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
        return this;
    }

    public void setOnAddDelListener(IOnAddDelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (84 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height and line is half a sign's length: at 52 px high, r = 26 and each
        // sign spans 26 px.
        float r = getHeight() / 2f, w = getWidth(), line = r / 2f;
        paint.setStrokeWidth(r / 6f);
        paint.setStyle(Paint.Style.FILL);
        // The plus circle turns light gray once the count reaches maxCount.
        paint.setColor(count < maxCount ? Color.parseColor("#F5A623") : Color.LTGRAY);
        canvas.drawCircle(w - r, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(w - r - line, r, w - r + line, r, paint);
        canvas.drawLine(w - r, r - line, w - r, r + line, paint);
        if (count <= 0) return;
        paint.setColor(Color.parseColor("#888888"));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(r, r, r - paint.getStrokeWidth(), paint);
        canvas.drawLine(r - line, r, r + line, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#222222"));
        paint.setTextSize(r);
        // Shifting the baseline by half of ascent plus descent centres the digits vertically on r.
        canvas.drawText(String.valueOf(count), w / 2f, r - (paint.descent() + paint.ascent()) / 2f, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float d = getHeight();
            // Each target is a square as wide as the view is high, measured from its own end.
            if (event.getX() >= getWidth() - d) {
                onAdd();
            } else if (event.getX() <= d && count > 0) {
                // Removal is offered only while the count is above 0, so touches never make the
                // count negative.
                onDel();
            }
        }
        // Consuming every event, including DOWN, is what lets the view receive the later UP.
        return true;
    }

    private void onAdd() {
        if (count >= maxCount) {
            // At the limit the count stays the same and the listener gets onAddFailed with
            // COUNT_MAX.
            if (listener != null) listener.onAddFailed(count, IOnAddDelListener.FailType.COUNT_MAX);
            return;
        }
        setCount(count + 1);
        if (listener != null) listener.onAddSuccess(count);
    }

    private void onDel() {
        setCount(count - 1);
        if (listener != null) listener.onDelSuccess(count);
    }
}
