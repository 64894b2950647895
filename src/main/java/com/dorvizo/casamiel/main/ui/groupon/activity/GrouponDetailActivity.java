/*
 * Shows one group-buy deal and lets the user either buy it alone or open a group. The deal id
 * comes from the launching intent's "groupid" extra. loadDetail fetches the deal on every resume
 * and whenever the countdown ends, stores the result in detail, and has bindDetail push it into
 * the views. bindDetail fills the banner, the description web page, the status strip with its
 * countdown, the price text and the buy bar. Tapping a buy button turns the stored detail into a
 * one-item order and opens GrouponSubmitOrderActivity.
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
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.CountDownTimeTextView;
import com.dorvizo.casamiel.widget.MyWebView;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.yanzhenjie.recyclerview.widget.StickyNestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GroupPurchaseApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class GrouponDetailActivity extends BaseActivity {

    /**
     * Stays 0 when the extra is missing, and loadDetail then requests id 0.
     */
    private int grouponId = 0;

    private ImageButton backButton;
    private TextView titleView;

    private Banner banner;
    private RelativeLayout tagTitleLayout;
    private TextView tagTitleView;
    private TextView countdownNameView;
    private CountDownTimeTextView countdownView;
    private TextView goodsNameView;
    private TextView goodsContentView;
    private TextView goodsPriceView;

    private StickyNestedScrollView scrollView;
    private MyWebView webView;

    private LinearLayout serviceLayout;
    private TextView unbuyView;
    private LinearLayout buyLayout;
    private TextView originalBuyView;
    private TextView grouponBuyView;

    /**
     * Last bean received; null before the first successful load or after a null response, and both
     * submitOrder and bindDetail return early while it is null.
     */
    private GrouponDetailBean detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_detail;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("groupid")) {
            grouponId = bundle.getInt("groupid");
        }

        // Makes the banner a square as wide as the screen, e.g. a 1080 px wide screen gives a 1080
        // x 1080 banner; banner must already be bound by initView, or getLayoutParams fails on
        // null.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int width = DensityUtils.getScreenWidth(getSelf());
        int height = width;
        params.height = height;
        banner.setLayoutParams(params);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        titleView = findViewById(R.id.tv_title);
        banner = findViewById(R.id.banner);
        tagTitleLayout = findViewById(R.id.rl_tag_title);
        tagTitleView = findViewById(R.id.tv_tag_title);
        countdownNameView = findViewById(R.id.tv_countdown_name);
        countdownView = findViewById(R.id.tv_countdown_time);
        goodsNameView = findViewById(R.id.tv_goods_name);
        goodsContentView = findViewById(R.id.tv_goods_content);
        goodsPriceView = findViewById(R.id.tv_goods_price);

        scrollView = findViewById(R.id.mSrollView);
        webView = findViewById(R.id.mWebView);

        serviceLayout = findViewById(R.id.ll_kefu);
        unbuyView = findViewById(R.id.tv_unbuy);
        buyLayout = findViewById(R.id.ll_buy);
        originalBuyView = findViewById(R.id.tv_buy_original);
        grouponBuyView = findViewById(R.id.tv_buy_groupon);

        countdownView.setTimeFormat(10);
        countdownView.setAutoDisplayText(true);

        // The web view is set up here, before any detail arrives, so every later loadWebUrl call
        // uses these settings and this client.
        initWebView();
    }

    /**
     * web内容自适应宽度
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 添加js交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch the description from the network, so server edits
        // show on the next visit.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        // Together with the wide viewport, this zooms the page out until its content fits the view
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves that navigation to the WebView itself.
                if (url == null) {
                    return false;
                }
                try {
                    // Non-web schemes are handed to the system as ACTION_VIEW; if no app handles
                    // the URI, startActivity throws, and the catch returns true so the WebView
                    // does not try to load it either.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Web links open in this same view rather than in an external browser.
                view.loadUrl(url);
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
    protected void initListener() {
        backButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        originalBuyView.setOnClickListener(this);
        grouponBuyView.setOnClickListener(this);

        // Only onFinish does work: when the countdown reaches zero the deal is fetched again, so
        // the screen moves to whatever status the response then carries.
        countdownView.setCountdownListener(new CountDownTimeTextView.CountdownListener() {
            @Override
            public void onTick(CountDownTimeTextView view, long millisUntilFinished) {

            }

            @Override
            public void onFinish(CountDownTimeTextView view) {
                loadDetail();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes stock and status after the user returns from the
        // order screen or from the background.
        loadDetail();
    }

    @Override
    public void onSingleClick(View view) {
        // The ids match the four views that initListener registers with this activity as their
        // click listener.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            case R.id.ll_kefu:
                PermissionHelper.callPhone(getSelf(), "4000-00-0000");
                break;

            case R.id.tv_buy_original:
                // 1单独购买
                submitOrder(1);
                break;

            case R.id.tv_buy_groupon:
                // 0拼团购买
                submitOrder(0);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a single-item order with quantity 1 from the loaded detail and opens the submit
     * screen; does nothing until a detail has loaded. submitFrom 1 means buying alone and 0 means
     * opening a group.
     */
    private void submitOrder(@GrouponSubmitOrderActivity.from int submitFrom) {
        if (detail == null) {
            return;
        }
        List<GrouponOrderGoodsBean> goodsList = new ArrayList<>();

        GrouponOrderGoodsBean goodsBean = new GrouponOrderGoodsBean();
        goodsBean.setActiveName(detail.getActiveName());
        goodsBean.setGoodsName(detail.getGoodsName());
        goodsBean.setImagePath(detail.getImagePath());
        goodsBean.setQuantity(1);
        // The bean's groupon price field carries whichever price applies: originalPrice when
        // submitFrom is 1, grouponPrice when it is 0.
        goodsBean.setGrouponPrice(submitFrom == 1 ?
                detail.getOriginalPrice() : detail.getGrouponPrice());// 此处有可能是单独购买的价格，需要注意
        goodsList.add(goodsBean);

        GrouponSubmitBean submitBean = new GrouponSubmitBean();
        // The stock fields are passed on so the submit screen receives the same limits this screen
        // shows.
        submitBean.setGrouponId(detail.getGrouponId());
        submitBean.setIsLimitlessStock(detail.getIsLimitlessStock());
        submitBean.setMaxBuyNums(detail.getMaxBuyNums());
        submitBean.setStocks(detail.getStocks());
        submitBean.setGoodsList(goodsList);

        GrouponSubmitOrderActivity.start(getSelf(), submitFrom, submitBean, null);
    }

    private void loadDetail() {
        // Errors go to AppUtils.handleErrorCode and leave detail and the views unchanged; success
        // goes through onDetailLoaded.
        GroupPurchaseApi.getInstance().getActivityDetail(getSelf(), grouponId, new
                SimpleApiCallback<GrouponDetailBean>() {
                    @Override
                    public void onError(int i, String message) {
                        AppUtils.handleErrorCode(getSelf(), i, message);
                    }

                    @Override
                    public void onSuccess(GrouponDetailBean data) {
                        onDetailLoaded(data);
                    }
                });
    }

    /**
     * A null response clears detail, and bindDetail then returns at once, so the views keep what
     * the previous load showed while the buy buttons stop acting.
     */
    private void onDetailLoaded(GrouponDetailBean detail) {
        this.detail = detail;
        if (this.detail != null) {
            // Stamps the bean with the device time at which the response arrived.
            this.detail.setLastRequestMillis(System.currentTimeMillis());
        }
        bindDetail();
    }

    private void bindDetail() {
        if (detail == null) {
            return;
        }

        // Pages come from splitting the comma-separated imageList, e.g. "a.jpg,b.jpg" gives two
        // pages, each an ImageView stretched with FIT_XY; the banner is set up again on every
        // bind.
        banner.setAutoPlay(true)
                .setDelayTime(5000)
                .setLoop(true)
                .setBannerStyle(0)
                .setIndicatorGravity(6)
                .setPages(Arrays.asList(detail.getImageList().split(",")), new BannerViewHolder() {
                    @Override
                    public View createView(Context context, int position, Object o) {
                        return createImageView(context, position, (String) o);
                    }

                    public View createImageView(Context context, int position, String url) {
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        GlideUtils.loadImage(context, imageView, url);
                        return imageView;
                    }
                }).start();

        // The description page reloads on every bind and uses the id from the response, not the
        // intent extra.
        loadWebUrl(detail.getGrouponId());

        // The countdown length goes straight to setTimeInFuture; a value of 0 or less hides the
        // countdown and cancels any running timer.
        long time = detail.getCountDownTime();
        // Judging by the texts each case sets, status 0 is upcoming, 1 is ongoing and 2 is ended;
        // any other value blanks the strip.
        switch (detail.getStatus()) {
            case 0:
                tagTitleLayout.setBackgroundResource(R.color.casamiel_yellow1);
                // Shows the formatted start time followed by "starting soon".
                tagTitleView.setText(String.format("%s 即将开场", DateUtils.formatDate(detail.getStartTime(),
                        1)));
                countdownNameView.setText("距开始仅剩");
                unbuyView.setText("即将开始");
                countdownNameView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
                countdownView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
                if (time > 0) {
                    countdownView.setTimeInFuture(time);
                    countdownView.start();
                } else {
                    countdownView.cancel();
                }
                break;

            case 1:
                tagTitleLayout.setBackgroundResource(R.color.casamiel_red9);
                tagTitleView.setText(String.format("%s 正在疯抢", DateUtils.formatDate(detail.getStartTime(),
                        1)));
                countdownNameView.setText("距结束仅剩");

                // The text stays empty while stock is unlimited or above zero and reads "sold out"
                // otherwise, e.g. isLimitlessStock 0 with stocks 0 gives "sold out".
                unbuyView.setText(detail.getIsLimitlessStock() == 1 ||
                        detail.getStocks() > 0 ? "" : "已抢完");

                countdownNameView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
                countdownView.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
                if (time > 0) {
                    countdownView.setTimeInFuture(time);
                    countdownView.start();
                } else {
                    countdownView.cancel();
                }
                break;

            case 2:
                tagTitleLayout.setBackgroundResource(R.color.gray_cc);
                // Ended deals show the end time rather than the start time.
                tagTitleView.setText(String.format("%s 已结束", DateUtils.formatDate(detail.getEndTime(),
                        1)));
                countdownNameView.setText("");
                unbuyView.setText("已结束");
                countdownNameView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                countdownView.cancel();
                break;

            default:
                tagTitleLayout.setBackgroundResource(R.color.gray_cc);
                tagTitleView.setText("");
                countdownNameView.setText("");
                unbuyView.setText("");
                countdownNameView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                countdownView.cancel();
                break;
        }

        titleView.setText(detail.getActiveName());

        // 商品活动名称
        goodsNameView.setText(detail.getActiveName());
        // 商品名称
        goodsContentView.setText(detail.getGoodsName());
        // Price line: the groupon price large in red, ten spaces, then the cost price small in
        // gray behind the "original price" label.
        SpanUtils.
                with(goodsPriceView).append(String.format("¥%s", PriceFormatter.format(detail.getGrouponPrice())))
                .setForegroundColor(getResources().getColor(R.color.casamiel_red8)).setFontSize(29, true)
                .appendSpace(10).append(String.format("原价¥%s", PriceFormatter.format(detail.getCostPrice())))
                .setForegroundColor(getResources().getColor(R.color.gray_888)).setFontSize(12, true).appendLine()
                .create();

        // Buy-alone button: the original price on the first line and the label below it.
        SpanUtils.
                with(originalBuyView).appendLine(String.format("¥%s", PriceFormatter.format(detail.getOriginalPrice())))
                .setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(10, true)
                .append("单独购买")
                .setForegroundColor(getResources().getColor(R.color.black_222)).setFontSize(14, true)
                .create();

        // Group button: the groupon price and group size on the first line, e.g. numbers 3 gives
        // "(3人团)", with the label below.
        SpanUtils.
                with(grouponBuyView).
                appendLine(String.format("¥%s(%s人团)",
                        PriceFormatter.format(detail.getGrouponPrice()), detail.getNumbers()))
                .setForegroundColor(getResources().getColor(R.color.white)).setFontSize(10, true)
                .append("我要开团")
                .setForegroundColor(getResources().getColor(R.color.white)).setFontSize(14, true)
                .create();

        // The buy bar shows only for status 1 with unlimited stock or stocks above 0; every other
        // case shows unbuyView with the text the switch set, e.g. status 1 with stocks 0 shows
        // "sold out".
        if (detail.getStatus() != 1 || (detail.getIsLimitlessStock() != 1 && detail.getStocks() <= 0)) {
            unbuyView.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        } else {
            unbuyView.setVisibility(View.GONE);
            buyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the deal's description page into the web view that initWebView configured.
     */
    private void loadWebUrl(int grouponId){
        //获取内容
        String url = HtmlUtils.getGrouponImageTextUrl(grouponId);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache including disk files, then detaches child views before destroying the
        // view, which is not used after this.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();

    }
}
