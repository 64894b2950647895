/*
 * Shows the member card's payment barcode and QR code, fetches fresh consume codes from CardApi,
 * and polls each code's status until it is used or replaced. Two java.util.Timer instances post
 * messages to a WeakHandler, so the work runs on the handler's looper thread. codeTimer sends
 * MSG_FETCH_CODE at once and then every 60 s. checkTimer is started after each received code and
 * sends MSG_CHECK_CODE every 2 s. Manual refreshes begin in onRefresh, pass through RefreshTask
 * into refreshCode, and are gated by the canRequest flag and lastRefreshTime. onPause stops both
 * timers and sets isPaused, which turns later timer starts into stops until onResume clears the
 * flag and restarts the fetch timer.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.CheckConsumeCodeBean;
import com.dorvizo.casamiel.main.modle.bean.store.ConsumeCodeBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.popupwindow.BottomPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.BrightnessUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BarCodeUtils;
import unnamed.CardApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * 付款码
 */
public class PaymentCodeActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    /**
     * Set by onRefresh and cleared by resetRefreshState, so a second pull while one is still in
     * flight is ignored.
     */
    private boolean isRefreshing;

    private ImageButton backButton;

    private ImageView barCodeImage;
    private ImageView qrCodeImage;

    private TextView cardNoText;
    private TextView refreshText;
    private LinearLayout rechargeLayout;
    private TextView balanceText;

    /**
     * Each timer is null whenever it is stopped; startCheckTimer relies on checkTimer being null
     * to avoid stacking a second 2 s poll.
     */
    private Timer codeTimer;
    private Timer checkTimer;

    /**
     * Set to true before each manual refresh; RefreshTask reads it to choose between
     * refreshConsumeCode and refreshCode(false).
     */
    private boolean needRefresh = true;
    /**
     * Last code received from the server, also sent back on every status check; while it is empty,
     * showCodeImages draws nothing.
     */
    private String consumeCode = "";

    /**
     * Passed as the third argument to getConsumeCode on the next fetch and cleared by
     * resetRefreshState.
     */
    private boolean forceRefresh = false;

    private static final int MSG_FETCH_CODE = 0;
    private static final int MSG_CHECK_CODE = 1;
    private static final int CARD_STATE_ACTIVE = 100;

    /**
     * Values are in milliseconds: 60,000 between code fetches, and 2,000 both between status
     * checks and as the manual-refresh cooldown.
     */
    private static final int CODE_REFRESH_INTERVAL = 60 * 1000;
    private static final int CHECK_INTERVAL = 2 * 1000;
    private static final int REFRESH_COOLDOWN = 2 * 1000;
    /**
     * False while a fetch is pending and after a check returns 309; while it is false, refreshCode
     * refuses manual refreshes with a toast.
     */
    private boolean canRequest = true;

    /**
     * Equals CARD_STATE_ACTIVE only when initData found a VIP card; fetch and check look up the
     * card only in that state.
     */
    private int cardState;

    private BottomPopup codePopup;


    /**
     * While true, startCodeTimer and startCheckTimer stop both timers instead of starting one, so
     * late network callbacks cannot revive polling on a paused screen.
     */
    private boolean isPaused = false;

    /**
     * Time of the last successful fetch; it starts at 0, so the first manual refresh always passes
     * the cooldown.
     */
    private long lastRefreshTime = 0L;

    /**
     * Created in initData only when a card exists; the timer tasks check for null, so without a
     * card they post nothing.
     */
    private WeakHandler handler;

    CardInfoBean cardInfo = null;

    /**
     * Holds the activity through a WeakReference so queued timer messages do not pin it in memory;
     * once the activity is collected, both message kinds are dropped.
     */
    static class WeakHandler extends Handler {

        private WeakReference<PaymentCodeActivity> activityRef;

        WeakHandler(PaymentCodeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                removeMessages(MSG_FETCH_CODE);
                removeMessages(MSG_CHECK_CODE);
                return;
            }
            activityRef.get().handleHandlerMessage(msg);
        }
    }

    /**
     * Dispatches each timer tick on the handler's looper thread rather than on the Timer's
     * background thread.
     */
    public void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_FETCH_CODE:
                fetchConsumeCode();
                break;
            case MSG_CHECK_CODE:
                checkConsumeCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCommon.syncCardInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Passed on every resume, before the fetch timer is restarted.
        BrightnessUtils.setBrightness(this, 255);

        // Must be cleared before startCodeTimer; otherwise that call would only stop the timers
        // and return.
        isPaused = false;
        startCodeTimer();
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_code;
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.mRefreshLayout);

        backButton = findViewById(R.id.ib_back);

        barCodeImage = findViewById(R.id.iv_bar_code);
        qrCodeImage = findViewById(R.id.iv_qr_code);

        cardNoText = findViewById(R.id.tv_card);
        refreshText = findViewById(R.id.tv_refresh);
        rechargeLayout = findViewById(R.id.ll_recharge);
        balanceText = findViewById(R.id.tv_balance);
    }

    @Override
    protected void initData() {
        // Only a card holder gets a handler and card info; otherwise the screen closes at once,
        // and a null handler keeps the timer tasks from posting.
        if (AppCommon.hasVipCard(getSelf())) {
            cardState = CARD_STATE_ACTIVE;
            handler = new WeakHandler(this);
            showCardInfo();
        } else {
            onBackPressed();
        }
    }

    /**
     * Also called on each LoginEvent, so the label and balance follow the card data held by
     * AppCommon.
     */
    private void showCardInfo() {
        if (cardState != CARD_STATE_ACTIVE) {
            cardInfo = null;
        } else {
            cardNoText.setText(getResources().getString(R.string.mier_card));
            cardInfo = AppCommon.getVipCard(getSelf());
        }

        showBalance(cardInfo);
    }

    /**
     * If totalmoney is null or not numeric, parseDouble throws, the exception is caught, and the
     * previous balance text stays on screen.
     */
    private void showBalance(CardInfoBean cardInfo) {
        if (cardInfo == null) {
            balanceText.setText("(暂无此卡)");
            return;
        }
        try {
            String balance = PriceFormatter.format(Double.parseDouble(cardInfo.getTotalmoney()));
            balanceText.setText(String.format("(余额¥%s)", balance));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the barcode at 185×53 dp and the QR code at 110×110 dp, converted to pixels; a null
     * bitmap leaves the previous image in place.
     */
    private void showCodeImages() {
        if (TextUtils.isEmpty(consumeCode)) {
            return;
        }
        int barcodeWidth = DensityUtils.dp2px(185.0F);
        int barcodeHeight = DensityUtils.dp2px(53.0F);
        Bitmap barBitmap = BarCodeUtils.createBarCode(this, consumeCode, barcodeWidth, barcodeHeight, true);
        if (barBitmap != null) {
            barCodeImage.setImageBitmap(barBitmap);
        }
        int qrcodeWidth = DensityUtils.dp2px(110.0F);
        int qrcodeHeight = DensityUtils.dp2px(110.0F);
        Bitmap codeBitmap = BarCodeUtils.createQrCode(consumeCode, qrcodeWidth, qrcodeHeight);
        if (codeBitmap != null) {
            qrCodeImage.setImageBitmap(codeBitmap);
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);

        refreshLayout.b(false);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
    }

    /**
     * RefreshTask's background step returns null, so the real refresh logic runs in its
     * onPostExecute on the main thread.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (isRefreshing) {
            return;
        }
        needRefresh = true;
        new RefreshTask().execute();
        // Set after execute, which is safe because onPostExecute cannot run before this
        // main-thread method returns.
        isRefreshing = true;
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.tv_refresh:
                autoRefresh();
                break;

            case R.id.ll_recharge:
                AppCommon.openRecharge(getSelf());
                break;
        }
    }

    public void refreshConsumeCode() {
        needRefresh = true;
        refreshCode(false);
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Runs on every path that ends a refresh attempt: a cooldown refusal, a busy refusal, a
     * missing card, a fetch error and the end of a fetch.
     */
    private void resetRefreshState() {
        isRefreshing = false;
        forceRefresh = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * Applies two gates in order. Example: after a success at time t, a tap at t+1500 fails the
     * 2000 ms cooldown and gets the "too frequent" toast. A tap at t+2500 passes the cooldown but
     * still gets the busy toast if a fetch is pending. Passing both gates restarts the fetch
     * timer, whose first tick fires immediately.
     */
    private void refreshCode(boolean force) {
        if (!canRefreshNow()) {
            AppUtils.showToast(getSelf(), "刷新太频繁，请稍后再尝试刷新");
            resetRefreshState();
            return;
        }

        if (canRequest) {
            forceRefresh = force;
            startCodeTimer();
        } else {
            AppUtils.showToast(getSelf(), "消费码正在刷新或使用中，请稍后再尝试刷新");
            resetRefreshState();
        }
    }

    private boolean canRefreshNow() {
        long current = System.currentTimeMillis();
        // The comparison is strict, so a request exactly 2000 ms after the last success is still
        // refused.
        return current - lastRefreshTime > REFRESH_COOLDOWN;
    }

    /**
     * Always replaces both timers, so polling of the old code stops until a new code arrives. The
     * TimerTask runs on the Timer's own thread, so it only posts a message.
     */
    private void startCodeTimer() {
        if (isFinishing()) {
            return;
        }
        if (isPaused) {
            stopCodeTimer();
            stopCheckTimer();
            return;
        }
        stopCodeTimer();
        stopCheckTimer();
        codeTimer = new Timer();
        codeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FETCH_CODE);
                }
            }
        }, 0, CODE_REFRESH_INTERVAL);
    }

    /**
     * Unlike startCodeTimer, this keeps an existing check timer, so the repeated calls from each
     * check response leave a single 2 s poll running.
     */
    private void startCheckTimer() {
        if (isFinishing()) {
            return;
        }
        if (isPaused) {
            stopCodeTimer();
            stopCheckTimer();
            return;
        }
        if (checkTimer != null) {
            return;
        }
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_CHECK_CODE);
                }
            }
        }, 0, CHECK_INTERVAL);
    }

    private void stopCodeTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return prepareData(params);
        }

        protected String[] prepareData(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            onRefreshFinished(result);
        }

        protected void onRefreshFinished(String[] result) {
            if (needRefresh) {
                refreshConsumeCode();
            } else {
                refreshCode(false);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Looks the card up again on each tick and holds canRequest false until a callback clears it.
     */
    private void fetchConsumeCode() {
        CardInfoBean cardInfo = null;
        if (cardState == CARD_STATE_ACTIVE) {
            cardInfo = AppCommon.getVipCard(getSelf());
        }

        if (cardInfo == null) {
            resetRefreshState();
            return;
        }

        canRequest = false;
        Map<String, Object> params = new HashMap<>();

        params.put("cardno", cardInfo.getCardno());

        CardApi.getInstance().getConsumeCode(this, params, forceRefresh,
                new SimpleApiCallback<ConsumeCodeBean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        canRequest = true;
                        resetRefreshState();
                        AppUtils.handleErrorCode(getSelf(), errorCode, msg);
                        // On error 41, the fetch timer is restarted 2 s later on the main looper,
                        // after the state reset above.
                        if (errorCode == 41) {
                            new Handler(getMainLooper()).postDelayed(this::restartCodeTimer, REFRESH_COOLDOWN);
                        }
                    }

                    private void restartCodeTimer() {
                        startCodeTimer();
                    }

                    @Override
                    public void onSuccess(ConsumeCodeBean result) {
                        canRequest = true;
                        // Set only on success, so a failed fetch does not start the cooldown.
                        lastRefreshTime = System.currentTimeMillis();
                        onConsumeCodeReceived(result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        canRequest = true;
                        resetRefreshState();
                    }
                });
    }

    /**
     * Sends the card number and the current code. onSuccess and most error codes keep polling, and
     * since startCheckTimer does nothing while a check timer exists, those calls leave the running
     * poll alone.
     */
    private void checkConsumeCode() {
        CardInfoBean cardInfo = null;
        if (cardState == CARD_STATE_ACTIVE) {
            cardInfo = AppCommon.getVipCard(getSelf());
        }

        if (cardInfo == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();

        params.put("cardno", cardInfo.getCardno());
        params.put("consumecode", consumeCode);

        CardApi.getInstance().checkConsumeCode(this, params,
                new SimpleApiCallback<CheckConsumeCodeBean>() {
                    @Override
                    public void onSuccess(CheckConsumeCodeBean result) {
                        canRequest = true;
                        startCheckTimer();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                    }

                    @Override
                    public void onErrorWithData(int errorCode, String msg, CheckConsumeCodeBean result) {
                        super.onErrorWithData(errorCode, msg, result);
                        switch (errorCode) {
                            case 0:
                                canRequest = true;
                                startCheckTimer();
                                break;

                            // Re-syncs the card info and opens the success screen; no timer is
                            // started or stopped in this branch.
                            case 301:
                                canRequest = true;
                                AppCommon.syncCardInfo();
                                AppCommon.startSuccess(getSelf(), 3, null, true);
                                break;

                            // Restarts the fetch timer, which also stops polling, unless the
                            // server reports a code different from the one shown. Example: if the
                            // shown code is "A" and the result carries "A", a new code is fetched;
                            // if it carries "B", nothing is restarted here.
                            case 300:
                            case 302:
                            case 303:
                                canRequest = true;
                                if (result == null) {
                                    startCodeTimer();
                                } else {
                                    if (TextUtils.equals(consumeCode, result.getConsumecode())) {
                                        startCodeTimer();
                                    }
                                }
                                break;

                            case 309:
                                // Keeps polling but blocks manual refreshes until a later response
                                // sets canRequest back to true.
                                canRequest = false;
                                startCheckTimer();
                                break;

                            default:
                                canRequest = true;
                                startCheckTimer();
                                break;
                        }
                    }
                });
    }

    /**
     * A null code in the result keeps the previous code, which is still redrawn before polling
     * starts.
     */
    private void onConsumeCodeReceived(ConsumeCodeBean result) {
        if (result == null) {
            return;
        }
        if (result.getConsumecode() != null) {
            consumeCode = result.getConsumecode();
        }
        showCodeImages();
        startCheckTimer();
    }

    /**
     * Runs on the main thread, so it can update the card label and balance text directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCardEvent(LoginEvent event) {
        showCardInfo();
    }

    @Override
    protected void onPause() {
        // isPaused is set before the timers stop, so callbacks still in flight cannot restart
        // them.
        isPaused = true;
        stopCodeTimer();
        stopCheckTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopCodeTimer();
        stopCheckTimer();
    }
}
