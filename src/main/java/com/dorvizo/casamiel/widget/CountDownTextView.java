/*
 * A text button that, once start() is called, disables itself and shows the seconds left for 60
 * seconds. It then restores its earlier text and enables itself.
 */
package com.dorvizo.casamiel.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 获取验证码按钮: 点击发送后倒计时60秒
 */
public class CountDownTextView extends TextView {
    private CountDownTimer timer;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Cancels any running timer so that repeated calls do not run two countdowns.
        if (timer != null) timer.cancel();
        final CharSequence text = getText();
        setEnabled(false);
        timer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display starts at 60s rather than 59s: 59,995 ms left shows
                // "60s".
                setText(String.format("%ss", (millisUntilFinished + 999L) / 1000L));
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) timer.cancel();
        super.onDetachedFromWindow();
    }
}
