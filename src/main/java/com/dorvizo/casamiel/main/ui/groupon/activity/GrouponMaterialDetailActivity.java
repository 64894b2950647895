/*
 * Shows the detail screen for one group-buy activity. The activity id comes from the launching
 * intent, and each onResume fetches the detail through GroupPurchaseApi. onDetailLoaded stores the
 * result and hands it to bindDetail, which fills the banner, the web description, the countdown,
 * the prices, the progress and the buy bar. The stored grouponDetailBean is shared state:
 * showBuyPopup, submitOrder and bindDetail all read it and return early while it is null. Choosing
 * a SKU in the buy popup builds a GrouponSubmitBean and opens GrouponMaterialSubmitOrderActivity,
 * and the end of a countdown triggers a delayed reload.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponDetailBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponSubmitBean;
import com.dorvizo.casamiel.main.modle.bean.groupon.SkuBean;
import com.dorvizo.casamiel.main.popupwindow.BuyGrouponMaterialPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.Utils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;
import com.dorvizo.casamiel.widget.CustomProgressBar;
import com.dorvizo.casamiel.widget.MyWebView;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.yanzhenjie.recyclerview.widget.StickyNestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.GroupPurchaseApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class GrouponMaterialDetailActivity extends BaseActivity {
    private ImageButton backImageButton;
    private TextView titleTextView;
    private Banner banner;
    private RelativeLayout tagTitleRelativeLayout;
    private TextView tagTitleTextView;
    private TextView countDownNameTextView;
    private CountDownTimeTextView countDownTimeTextView;
    private TextView goodsNameTextView;
    private TextView goodsContentTextView;
    private TextView goodsPriceTextView;
    private CustomProgressBar progressBar;
    private TextView numberTextView;
    private TextView saleCountTextView;
    private TextView orderCountTextView;
    private StickyNestedScrollView stickyNestedScrollView;
    private MyWebView webView;
    private LinearLayout serviceLinearLayout;
    private TextView unbuyTextView;
    private LinearLayout buyLinearLayout;
    private TextView buyGrouponTextView;

    /**
     * Activity id read from the "groupid" extra. It stays 0 when the extra is absent, and that 0
     * is still sent to the detail request.
     */
    private int grouponId = 0;
    /**
     * Latest detail from the server. It is null until the first successful load and replaced on
     * every reload, so every reader null-checks it.
     */
    private GrouponDetailBean grouponDetailBean;
    /**
     * Created on the first buy tap and reused afterwards; bindDetail passes each newer detail into
     * it through setGrouponDetail.
     */
    BuyGrouponMaterialPopup buyGrouponMaterialPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_material_detail;
    }

    @Override
    protected void initView() {
        backImageButton = (ImageButton) findViewById(R.id.ib_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        banner = (Banner) findViewById(R.id.banner);
        tagTitleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_tag_title);
        tagTitleTextView = (TextView) findViewById(R.id.tv_tag_title);
        countDownNameTextView = (TextView) findViewById(R.id.tv_countdown_name);
        countDownTimeTextView = (CountDownTimeTextView) findViewById(R.id.tv_countdown_time);
        goodsNameTextView = (TextView) findViewById(R.id.tv_goods_name);
        goodsContentTextView = (TextView) findViewById(R.id.tv_goods_content);
        goodsPriceTextView = (TextView) findViewById(R.id.tv_goods_price);
        progressBar = (CustomProgressBar) findViewById(R.id.mProgressBar);
        numberTextView = (TextView) findViewById(R.id.tv_number);
        saleCountTextView = (TextView) findViewById(R.id.tv_fs);
        orderCountTextView = (TextView) findViewById(R.id.tv_rs);
        stickyNestedScrollView = (StickyNestedScrollView) findViewById(R.id.mSrollView);
        webView = (MyWebView) findViewById(R.id.mWebView);
        serviceLinearLayout = (LinearLayout) findViewById(R.id.ll_kefu);
        unbuyTextView = (TextView) findViewById(R.id.tv_unbuy);
        buyLinearLayout = (LinearLayout) findViewById(R.id.ll_buy);
        buyGrouponTextView = (TextView) findViewById(R.id.tv_buy_groupon);

        countDownTimeTextView.setTimeFormat(10);
        countDownTimeTextView.setAutoDisplayText(true);

        // Runs after the views are bound, because initWebView needs webView to be non-null.
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the description page, and LOAD_NO_CACHE makes each
        // load go to the network instead of a cached copy.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A wide viewport combined with overview mode scales the page to the screen width, and
        // network images are explicitly allowed to load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, String s) {
                String url = s;
                if (url == null) return false;
                try {
                    // 非http链接交给系统处理
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // http and https links are loaded explicitly in this same view.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl("");
    }

    @Override
    protected void initData() {
        // Extras may be missing entirely, so both the bundle and the key are checked before the id
        // is read.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("groupid")) {
            grouponId = bundle.getInt("groupid");
        }

        // Sets the banner height equal to the screen width, so the banner is square; for example,
        // a 1080 px wide screen gives a 1080 px high banner. The FIT_XY images in bindDetail are
        // stretched to fill it.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = DensityUtils.getScreenWidth(getSelf());
        banner.setLayoutParams(layoutParams);
    }

    @Override
    protected void initListener() {
        backImageButton.setOnClickListener(this);
        serviceLinearLayout.setOnClickListener(this);
        buyGrouponTextView.setOnClickListener(this);

        countDownTimeTextView.setCountdownListener(new CountDownTimeTextView.CountdownListener() {
            @Override
            public void onTick(CountDownTimeTextView countDownTimeTextView, long millis) {

            }

            @Override
            public void onFinish(CountDownTimeTextView countDownTimeTextView) {
                // When the countdown reaches zero, waits 500 ms and then fetches the detail again.
                // bindDetail then repaints for whatever status the server now reports and restarts
                // or cancels the countdown.
                Utils.postDelayed(() -> reload(), 500L);
            }

            /**
             * 时间到重新加载
             */
            private void reload() {
                loadDetail();
            }
        });
    }

    /**
     * Loading here rather than in initData refetches the detail whenever the screen returns to the
     * foreground, for example after coming back from the order screen, so stock and counts are
     * refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDetail();
    }

    @Override
    public void onSingleClick(View view) {
        // Handles the clicks registered in initListener.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_kefu:
                // The service row starts a phone call to a fixed number through PermissionHelper.
                PermissionHelper.callPhone(getSelf(), "4000-00-0000");
                break;
            case R.id.tv_buy_groupon:
                showBuyPopup();
                break;
        }
    }

    /**
     * 显示购买弹窗
     */
    private void showBuyPopup() {
        // The buy popup needs a loaded detail, so taps before the first successful load are
        // ignored.
        if (this.grouponDetailBean == null) return;
        // The popup is built with the detail available at the first tap; later reloads reach it
        // through bindDetail.
        if (this.buyGrouponMaterialPopup == null) {
            this.buyGrouponMaterialPopup = new BuyGrouponMaterialPopup(getSelf(), this.grouponDetailBean);
            this.buyGrouponMaterialPopup.setOnBuyNowListener((view, skuBeanList, quantity) -> onSkuSelected(view, skuBeanList, quantity));
        }
        if (!this.buyGrouponMaterialPopup.m()) {
            this.buyGrouponMaterialPopup.d();
        }
    }

    private void onSkuSelected(View view, List skuBeanList, int quantity) {
        // A null or empty selection does nothing; otherwise only the first SKU in the list is
        // ordered.
        if (skuBeanList == null || skuBeanList.isEmpty()) return;
        Iterator<SkuBean> skuBeanIterator = skuBeanList.iterator();
        submitOrder(2, skuBeanIterator.next(), quantity);
    }

    /**
     * Builds a one-item goods list from the chosen SKU plus the activity name. It wraps that list
     * in a submit bean that carries the activity's stock rules (the limitless flag, the maximum
     * per purchase and the stock) and starts the order screen with it. The call returns early when
     * either the detail or the SKU is missing.
     */
    private void submitOrder(@GrouponMaterialSubmitOrderActivity.from int from, SkuBean skuBean, int quantity) {
        if (this.grouponDetailBean == null || skuBean == null) return;

        List<GrouponOrderGoodsBean> grouponOrderGoodsBeanList = new ArrayList<>();
        GrouponOrderGoodsBean grouponOrderGoodsBean = new GrouponOrderGoodsBean();
        grouponOrderGoodsBean.setActiveName(this.grouponDetailBean.getActiveName());
        grouponOrderGoodsBean.setGoodsName(skuBean.getGoodsName());
        // The image path comes from the SKU, which onDetailLoaded has overwritten with the
        // activity image.
        grouponOrderGoodsBean.setImagePath(skuBean.getImagePath());
        // The SKU id is stored in the order item's skuCode field.
        grouponOrderGoodsBean.setSkuCode(skuBean.getSkuId());
        grouponOrderGoodsBean.setQuantity(quantity);
        grouponOrderGoodsBean.setGrouponPrice(skuBean.getGrouponPrice());
        grouponOrderGoodsBean.setOriginalPrice(skuBean.getOriginalPrice());
        grouponOrderGoodsBeanList.add(grouponOrderGoodsBean);

        GrouponSubmitBean grouponSubmitBean = new GrouponSubmitBean();
        grouponSubmitBean.setGrouponId(this.grouponDetailBean.getGrouponId());
        grouponSubmitBean.setIsLimitlessStock(this.grouponDetailBean.getIsLimitlessStock());
        grouponSubmitBean.setMaxBuyNums(this.grouponDetailBean.getMaxBuyNums());
        grouponSubmitBean.setStocks(this.grouponDetailBean.getStocks());
        grouponSubmitBean.setGoodsList(grouponOrderGoodsBeanList);

        GrouponMaterialSubmitOrderActivity.start(getSelf(), from, grouponSubmitBean, null);
    }

    /**
     * 加载活动详情
     */
    private void loadDetail() {
        // Each call is a new request. Failures pass the code and message to
        // AppUtils.handleErrorCode, and success goes to onDetailLoaded.
        GroupPurchaseApi.getInstance().getActivityDetail(getSelf(), grouponId, new SimpleApiCallback<GrouponDetailBean>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }

            @Override
            public void onSuccess(GrouponDetailBean info) {
                onDetailLoaded(info);
            }
        });
    }

    /**
     * 详情加载成功
     */
    private void onDetailLoaded(GrouponDetailBean grouponDetailBean) {
        // A null result is stored too, which clears the previous detail. bindDetail then returns
        // early and leaves the old views in place, while buy taps do nothing until a later load
        // succeeds.
        this.grouponDetailBean = grouponDetailBean;
        if (this.grouponDetailBean != null) {
            // Records the local time at which this response was handled.
            this.grouponDetailBean.setLastRequestMillis(System.currentTimeMillis());

            if (this.grouponDetailBean.getSkuList() != null) {
                // Copies the activity-wide purchase limit and image path onto every SKU, so the
                // popup and submitOrder can read them from the SKU alone.
                for (SkuBean skuBean : this.grouponDetailBean.getSkuList()) {
                    skuBean.setMaxBuyNums(this.grouponDetailBean.getMaxBuyNums());
                    skuBean.setImagePath(this.grouponDetailBean.getImagePath());
                }
            }
        }

        bindDetail();
    }

    /**
     * 绑定详情
     */
    private void bindDetail() {
        if (this.grouponDetailBean == null) return;

        // Runs again on every reload. The banner autoplays and loops with a 5000 ms delay, and
        // getImageList is a comma-separated string that becomes one page per entry; for example,
        // "a.jpg,b.jpg" gives two pages.
        banner.setAutoPlay(true)
                .setDelayTime(5000).setLoop(true)
                .setBannerStyle(0)
                .setIndicatorGravity(6)
                .setPages(Arrays.asList(this.grouponDetailBean.getImageList().split(",")), new BannerViewHolder() {
                    @Override
                    public View createView(Context context, int i, Object o) {
                        return createImageView(context, i, (String) o);
                    }

                    public View createImageView(Context context, int i, String s) {
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        GlideUtils.loadImage(context, imageView, s);
                        return imageView;
                    }
                }).start();

        // The description page URL is built from the activity id returned by the server, not from
        // the id in the intent.
        loadWebUrl(this.grouponDetailBean.getGrouponId());

        // Only a value above 0 starts the countdown; otherwise the countdown is hidden and
        // cancelled.
        long countDownTime = this.grouponDetailBean.getCountDownTime();
        switch (this.grouponDetailBean.getStatus()) {
            // Status 0: the header shows the start time with a "starting soon" label, and the
            // countdown runs until the start.
            case 0: {
                tagTitleRelativeLayout.setBackgroundResource(R.color.casamiel_yellow1);

                tagTitleTextView.setText(String.format("%s 即将开场", DateUtils.formatDate(this.grouponDetailBean.getStartTime(), 1)));
                countDownNameTextView.setText("距开始仅剩");
                unbuyTextView.setText("即将开始");

                countDownNameTextView.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                countDownTimeTextView.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);

                if (countDownTime > 0) {
                    countDownTimeTextView.setTimeInFuture(countDownTime);
                    countDownTimeTextView.start();
                } else {
                    countDownTimeTextView.cancel();
                }
            }
            break;
            // Status 1: the header shows a "selling now" label and the countdown runs until the
            // end.
            case 1: {
                tagTitleRelativeLayout.setBackgroundResource(R.color.casamiel_red9);

                tagTitleTextView.setText(String.format("%s 正在疯抢", DateUtils.formatDate(this.grouponDetailBean.getStartTime(), 1)));
                countDownNameTextView.setText("距结束仅剩");
                // The unbuy text is blank while stock remains (limitless flag 1 or stocks above 0)
                // and reads "sold out" otherwise. For example, a limitless flag of 0 with 0 stocks
                // gives "sold out".
                unbuyTextView.setText((this.grouponDetailBean.getIsLimitlessStock() == 1 || this.grouponDetailBean.getStocks() > 0) ? "" : "已抢完");

                countDownNameTextView.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                countDownTimeTextView.setVisibility(countDownTime > 0 ? View.VISIBLE : View.GONE);
                if (countDownTime > 0) {
                    countDownTimeTextView.setTimeInFuture(countDownTime);
                    countDownTimeTextView.start();
                } else {
                    countDownTimeTextView.cancel();
                }
            }
            break;
            // Status 2 shows the end time and hides the countdown.
            case 2: {
                tagTitleRelativeLayout.setBackgroundResource(R.color.gray_cc);

                tagTitleTextView.setText(String.format("%s 已结束", DateUtils.formatDate(this.grouponDetailBean.getEndTime(), 1)));
                countDownNameTextView.setText("");
                unbuyTextView.setText("已结束");

                countDownNameTextView.setVisibility(View.GONE);
                countDownTimeTextView.setVisibility(View.GONE);

                // Cancelling stops a countdown started by an earlier bind, so its onFinish cannot
                // trigger another reload.
                countDownTimeTextView.cancel();
            }
            break;
            // Any other status blanks the texts and stops the countdown.
            default: {
                tagTitleRelativeLayout.setBackgroundResource(R.color.gray_cc);

                tagTitleTextView.setText("");
                countDownNameTextView.setText("");
                unbuyTextView.setText("");

                countDownNameTextView.setVisibility(View.GONE);
                countDownTimeTextView.setVisibility(View.GONE);

                countDownTimeTextView.cancel();
            }
            break;
        }
        titleTextView.setText(this.grouponDetailBean.getActiveName());

        goodsNameTextView.setText(this.grouponDetailBean.getActiveName());
        goodsContentTextView.setText(this.grouponDetailBean.getGoodsName());

        // Builds one line: the group price in large red text, a 10-unit space, then the original
        // price in small grey strikethrough text, both formatted by PriceFormatter.
        SpanUtils.with(goodsPriceTextView)
                .append(String.format("¥%s", PriceFormatter.format(this.grouponDetailBean.getGrouponPrice())))
                .setForegroundColor(getResources().getColor(R.color.casamiel_red8))
                .setFontSize(29, true)
                .appendSpace(10)
                .append(String.format("原价¥%s", PriceFormatter.format(this.grouponDetailBean.getOriginalPrice())))
                .setForegroundColor(getResources().getColor(R.color.gray_888))
                .setFontSize(12, true)
                .setStrikethrough()
                .create();

        // The bar is scaled to the group size and filled by the order count; for example, a
        // 3-person group with 2 orders shows two thirds filled.
        progressBar.setMax(this.grouponDetailBean.getNumbers());
        progressBar.setProgress(this.grouponDetailBean.getOrderCount());

        numberTextView.setText(String.format("%s人团", this.grouponDetailBean.getNumbers()));
        saleCountTextView.setText(String.format("%s份", this.grouponDetailBean.getSaleCount()));
        orderCountTextView.setText(String.format("%s人", this.grouponDetailBean.getOrderCount()));

        // The buy button has two lines: the price with the group size, then "join the group" in a
        // larger font.
        SpanUtils.with(buyGrouponTextView)
                .appendLine(String.format("¥%s(%s人团)", PriceFormatter.format(this.grouponDetailBean.getGrouponPrice()), this.grouponDetailBean.getNumbers()))
                .setForegroundColor(getResources().getColor(R.color.white))
                .setFontSize(10, true)
                .append("我要参团")
                .setForegroundColor(getResources().getColor(R.color.white))
                .setFontSize(14, true)
                .create();

        // The buy bar appears only while status is 1 and stock remains; every other case shows
        // unbuyTextView with the status text set above. For example, status 1 with a limitless
        // flag of 0 and 0 stocks shows "sold out".
        if (this.grouponDetailBean.getStatus() != 1 || (this.grouponDetailBean.getIsLimitlessStock() != 1 && this.grouponDetailBean.getStocks() <= 0)) {
            unbuyTextView.setVisibility(View.VISIBLE);
            buyLinearLayout.setVisibility(View.GONE);
        } else {
            unbuyTextView.setVisibility(View.GONE);
            buyLinearLayout.setVisibility(View.VISIBLE);
        }

        if (this.buyGrouponMaterialPopup != null) {
            // Keeps an already created popup in step with the newest stock and prices.
            this.buyGrouponMaterialPopup.setGrouponDetail(this.grouponDetailBean);
        }
    }

    /**
     * 加载图文详情
     */
    private void loadWebUrl(int id) {
        webView.loadUrl(HtmlUtils.getGrouponImageTextUrl(id));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cache is cleared and child views are removed before destroy, because the WebView
        // cannot be used after destroy.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }
}
