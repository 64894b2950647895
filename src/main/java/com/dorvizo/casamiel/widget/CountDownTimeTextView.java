/*
 * Shows a countdown of timeInFuture milliseconds and can resume after the view is detached and
 * reattached. start() records an absolute end time on the elapsed-realtime clock. run() drives a
 * CountDownTimer from a given remaining time, and each tick goes to show() and to the listener.
 * Detaching only cancels the timer, so onAttachedToWindow can start a new one from the time still
 * left.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文本: 格式 10 = d天HH:mm:ss, 20 = HH:mm:ss
 */
public class CountDownTimeTextView extends TextView {
    private CountDownTimer timer;
    private long timeInFuture;
    private long endTime;
    private int timeFormat = 10;
    /**
     * When false, show() leaves the text untouched and only the listener sees the ticks.
     */
    private boolean autoDisplayText;
    private CountdownListener listener;

    public CountDownTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setAutoDisplayText(boolean autoDisplayText) {
        this.autoDisplayText = autoDisplayText;
    }

    public void setTimeInFuture(long timeInFuture) {
        this.timeInFuture = timeInFuture;
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancel();
        // The elapsed-realtime clock keeps counting through deep sleep and ignores wall-clock
        // changes.
        endTime = SystemClock.elapsedRealtime() + timeInFuture;
        run(timeInFuture);
    }

    private void run(long millis) {
        show(millis);
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
                if (listener != null) listener.onTick(CountDownTimeTextView.this, millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Clearing the field marks the countdown as finished, so a later reattach does not
                // restart it.
                timer = null;
                show(0);
                if (listener != null) listener.onFinish(CountDownTimeTextView.this);
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void show(long millis) {
        if (!autoDisplayText) return;
        long seconds = millis / 1000L;
        long days = seconds / 86400L;
        // Format 10 keeps hours within one day and adds a day prefix; any other value shows total
        // hours. 90,061,000 ms is "1天01:01:01" with format 10 and "25:01:01" otherwise.
        String time = String.format("%02d:%02d:%02d", timeFormat == 10 ? seconds % 86400L / 3600L : seconds / 3600L,
                seconds % 3600L / 60L, seconds % 60L);
        setText(timeFormat == 10 && days > 0 ? days + "天" + time : time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer != null) {
            timer.cancel();
            // A detached timer is cancelled but still referenced here. It is replaced by one for
            // the remaining time, clamped to 0 if the end has passed.
            run(Math.max(0L, endTime - SystemClock.elapsedRealtime()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }

    public interface CountdownListener {
        void onTick(CountDownTimeTextView view, long millisUntilFinished);

        void onFinish(CountDownTimeTextView view);
    }
}
