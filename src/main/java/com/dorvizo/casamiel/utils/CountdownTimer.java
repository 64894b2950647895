/*
 * Counts down from millisInFuture, calling onTick every countdownInterval and onFinish once a
 * deadline on the elapsed-realtime clock passes, with pause, resume, cancel and restart. All
 * scheduling goes through one self-rescheduling MSG_TICK message. start, resume and restart set
 * finishTime and post a first tick. Each tick then recomputes the time left from finishTime
 * instead of counting intervals. remainingMillis holds the last reported time left, and pause and
 * resume rely on it.
 */
package com.dorvizo.casamiel.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class CountdownTimer {
    /**
     * 总计时时间长度
     */
    private long millisInFuture;

    /**
     * 间隔触发时间
     */
    private long countdownInterval;

    /**
     * 监听回调
     */
    private TickListener listener;

    /**
     * 计时结束的时间即自动当前时间的毫秒时间后millisInFuture毫秒的时间戳
     */
    private long finishTime;

    /**
     * 剩余时间
     */
    private long remainingMillis;

    /**
     * 是否已暂停
     */
    private boolean paused = false;

    /**
     * 是否关闭了计时器
     */
    private boolean cancelled = false;

    private static final int MSG_TICK = 1;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the timer, and ticks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                // Checked here as well as by removeMessages in cancel, so a tick that is still
                // delivered after cancelling does nothing.
                if (cancelled) {
                    return;
                }
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    remainingMillis = 0;
                    if (listener != null) {
                        listener.onFinish();
                    }
                } else if (millisLeft < countdownInterval) {
                    remainingMillis = 0;
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        listener.onTick(millisLeft);
                    }
                    remainingMillis = millisLeft;
                    // The time spent in onTick is subtracted from the next delay. If onTick
                    // overran, whole intervals are added back until the delay is non-negative,
                    // which skips the missed ticks. A 2500 ms onTick with a 1000 ms interval gives
                    // -1500, then -500, then 500.
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countdownInterval;
                    sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                }
            }
        }
    };

    public CountdownTimer() {
    }

    /**
     * 构造函数
     *
     * @param millisInFuture    总计时时间长度
     * @param countDownInterval 间隔触发时间
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    /**
     * 构造函数
     *
     * @param millisInFuture    总计时时间长度
     * @param countDownInterval 间隔触发时间
     * @param countdownImpl     监听对象
     */
    public CountdownTimer(long millisInFuture, long countDownInterval, TickListener countdownImpl) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
        this.listener = countdownImpl;
    }

    /**
     * 开始计时
     */
    public final synchronized void start() {
        if (this.countdownInterval <= 0) {
            throw new RuntimeException("you must set the countdownInterval >0");
        }
        cancelled = false;
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        paused = false;
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
    }

    /**
     * 取消计时任务
     */
    public final synchronized void cancel() {
        if (handler != null) {
            paused = false;
            cancelled = true;
            handler.removeMessages(MSG_TICK);
        }
    }

    /**
     * 暂停计时
     */
    public final synchronized void pause() {
        if (handler != null) {
            if (cancelled) {
                return;
            }
            // remainingMillis is below the interval both before the first tick and in the final
            // stretch, so pausing is refused in both cases. The same test in resume keeps the two
            // methods in step.
            if (remainingMillis < countdownInterval) {
                return;
            }
            if (!paused) {
                handler.removeMessages(MSG_TICK);
                paused = true;
            }
        }
    }

    /**
     * 继续计时
     */
    public void resume() {
        if (this.countdownInterval <= 0) {
            throw new RuntimeException("you must set the countdownInterval >0");
        }
        if (cancelled) {
            return;
        }
        if (remainingMillis < countdownInterval) {
            return;
        }
        if (paused) {
            // The deadline is rebuilt from the time left at the last tick, so any time between
            // that tick and the pause is counted again after resuming.
            finishTime = SystemClock.elapsedRealtime() + remainingMillis;
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
            paused = false;
        }
    }

    /**
     * 重新开始计时
     */
    public void restart() {
        if (this.countdownInterval <= 0) {
            throw new RuntimeException("you must set the countdownInterval >0");
        }
        cancelled = false;
        paused = false;
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        // Unlike start, pending ticks are removed first, so only one tick chain runs after a
        // restart.
        handler.removeMessages(MSG_TICK);
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public void setCountdownInterval(long countdownInterval) {
        this.countdownInterval = countdownInterval;
    }

    public void setTickListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * 类描述：监听回调接口
     *
     */
    public interface TickListener {
        /**
         * 任务开始
         */
        void onStart();

        /**
         * 任务进行中
         *
         * @param millisUntilFinished 剩余时间
         */
        void onTick(long millisUntilFinished);

        /**
         * 任务结束
         */
        void onFinish();
    }
}
