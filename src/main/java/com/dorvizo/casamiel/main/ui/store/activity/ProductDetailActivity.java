/*
 * Shows one product's details for the current store. The product id comes from launch extras, and
 * the current store comes from AppCommon; `loadProduct` fetches the detail, and `showProduct`
 * fills the banner, prices, spec label, favourite state and an HTML detail page in a web view.
 * When no store is set yet, it asks for location permission, gets one fix (or uses 0,0 if denied),
 * looks up nearby stores, makes the first one current and calls `loadProduct` again. A buy-now
 * popup collects spec, count and pickup time, sends a buy request and opens `SubmitOrderActivity`
 * on success. The nested scroll position, compared with the web view height, keeps two tabs in
 * sync.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BuyNowPopupWindow;
import com.dorvizo.casamiel.common.SocialSharePopup;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.BuyResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.CheckCollectBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.socialHelper.SocialHelper;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.SocialUtil;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.MyWebView;
import com.dorvizo.casamiel.widget.slidedetail.SlideDetailsLayout;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionListener;
import unnamed.OrderApi;
import unnamed.PermissionHelper;
import unnamed.ProductApi;
import unnamed.ShareInfo;
import unnamed.ShareInfoFactory;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

/**
 * 商品详情
 */
public class ProductDetailActivity extends BaseActivity implements ActionListener {

    /**
     * Puts the id under the key "id", which `initData` reads back into `productId`; without that
     * key `productId` stays 0.
     */
    public static void launch(Context context, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);

        ActivityUtils.startActivityWithBundle(context, ProductDetailActivity.class, bundle);
    }

    private ImageButton backButton, shareButton;
    private Banner banner;
    private TextView titleView, productTitleView, favouriteView, subtitleView, priceView;
    private TextView propertyView, discountTagView;
    private Button orderButton;

    // tab
    private SlideDetailsLayout slideLayout;
    private ScrollView scrollView;
    private TextView tab1View, tab2View;
    private NestedScrollView nestedScrollView;
    private boolean tabSyncEnabled = true;
    /**
     * Mirrors the server's answer about whether this product is collected; it changes only through
     * `setFavourite`, after a request succeeds, and decides whether a tap adds or removes.
     */
    private boolean isFavourite = false;

    // headerView
    private MyWebView webView;
    private ImageView pssmImageView;

    // location
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;
    /**
     * Only the first successful fix in this activity's life triggers a store lookup; later fixes
     * just stop updates.
     */
    private boolean isFirstLocation = true;

    private BuyNowPopupWindow buyNowPopup;
    private int productId;
    /**
     * Null until the first successful detail load; every method that needs it returns early while
     * it is null.
     */
    private ProductDetailBean product;
    /**
     * Cached store used for buying and ordering; `loadProduct` overwrites it from `AppCommon` on
     * each call, and other paths fall back to `AppCommon` when it is null.
     */
    private StoreBean store;

    private SocialHelper shareHelper;
    private SocialSharePopup sharePopup;
    /**
     * Stays empty until `loadDetailUrl` sets it, so the share button refuses to share before a
     * product has loaded.
     */
    private String shareUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from a shared instance here and released in `onDestroy`.
        shareHelper = SocialUtil.INSTANCE.socialHelper;
    }

    @Override
    protected int getNavigationBarColor() {
        return R.color.csml_red;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        shareButton = findViewById(R.id.ib_share);
        banner = findViewById(R.id.banner);
        titleView = findViewById(R.id.tv_title);
        productTitleView = findViewById(R.id.tv_product_title);
        favouriteView = findViewById(R.id.tv_favourite);
        subtitleView = findViewById(R.id.tv_product_subtitle);
        priceView = findViewById(R.id.tv_price);
        propertyView = findViewById(R.id.tv_propery);
        discountTagView = findViewById(R.id.tv_tag_discount);
        orderButton = findViewById(R.id.btn_order);
        slideLayout = (SlideDetailsLayout) findViewById(R.id.dragLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tab1View = (TextView) findViewById(R.id.mTab1);
        tab2View = (TextView) findViewById(R.id.mTab2);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        webView = findViewById(R.id.webView);
        pssmImageView = findViewById(R.id.iv_pssm);

        initWebView();

        // Builds the location request now, allowing cached fixes, direction and GPS at a 1000 ms
        // interval, but updates only begin in `startLocation`.
        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        locationRequest.setInterval(1000L);
    }


    /**
     * Enables JavaScript and DOM storage, disables caching so each load refetches the detail page,
     * and fits wide pages to the view width.
     */
    private void initWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBlockNetworkImage(false);// 加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//作用：允许Android 5.0加载
            // On API 21 and above, lets an https detail page pull in http images and scripts.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null url leaves the WebView's default handling in place.
                if (url == null) return false;

                try {
                    // Any non-http(s) scheme is handed to the system with ACTION_VIEW; if no app
                    // handles it, startActivity throws and the catch still returns true, so the
                    // WebView never tries to load that scheme itself.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }

                // Web links load inside this view, which builds the history that `onBackPressed`
                // walks back through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, `productId` keeps its default of 0.
        if (null != bundle) {
            if (bundle.containsKey("id"))
                productId = bundle.getInt("id");
        }

        // 设置banner高度为屏幕的宽度
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        // Sets the banner height equal to the screen width; the width is normally match-parent in
        // such layouts, which makes the banner square.
        lp.height = DensityUtils.getScreenWidth(getSelf());
        banner.setLayoutParams(lp);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favouriteView.setOnClickListener(this);
        propertyView.setOnClickListener(this);
        orderButton.setOnClickListener(this);

        // Every scroll change re-evaluates which tab should look selected.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> updateTabOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));

        // Selects the first tab before any scroll has happened.
        selectTab(0);

        tab1View.setOnClickListener(new TabClickListener(0));
        tab2View.setOnClickListener(new TabClickListener(1));

        // Waits for the first layout pass before requesting the header banner, then removes itself
        // so the request runs only once; below API 16 only the older method name exists.
        pssmImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loadHeaderBanner();

                        if (Build.VERSION.SDK_INT < 16) {
                            pssmImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            pssmImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Scrolls the outer scroll view for a tab tap: index 0 goes to the top, and index 1 goes to an
     * offset equal to the web view height. That is the same threshold `updateTabOnScroll` uses, so
     * tab 1 becomes selected on arrival.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            switch (tabIndex) {
                case 0:
                    if (nestedScrollView != null) {
                        nestedScrollView.fling(0);
                        nestedScrollView.smoothScrollTo(0, 0);
                    }
                    break;
                case 1:
                    if (nestedScrollView != null && webView != null) {
                        nestedScrollView.fling(webView.getHeight());
                        nestedScrollView.smoothScrollTo(0, webView.getHeight());
                    }
            }
        }
    }

    /**
     * Picks the tab from the vertical offset. For example, with a web view 2000 px tall, scrollY
     * 1999 selects tab 0 and scrollY 2000 selects tab 1.
     */
    private void updateTabOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (webView == null)
            return;

        if (scrollY < webView.getHeight()) {
            selectTab(0);
        } else {
            selectTab(1);
        }
    }

    /**
     * Closes the share popup after a successful share.
     */
    @Override
    public void onShareSuccess(int clickId) {
        if (sharePopup != null) {
            sharePopup.dismissPopup();
        }
    }

    @Override
    public void onShareError(String message) {
        AppUtils.showToast(getSelf(), message);
    }

    @Override
    public void onSingleClick(View clickView) {
        // Dispatches by view id among the five views that `initListener` registers with this
        // activity as their click listener.
        switch (clickView.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_share:
                // The share url exists only after `loadDetailUrl` has run for a loaded product.
                if (TextUtils.isEmpty(shareUrl)) {
                    AppUtils.showToast(getSelf(), "暂无分享信息");
                } else {
                    showSharePopup();
                }
                break;
            case R.id.tv_favourite:
                // Toggles based on the last server-confirmed state; the visible state flips only
                // in the request's success callback.
                if (isFavourite) {
                    removeFavourite();
                } else {
                    addFavourite();
                }
                break;
            case R.id.tv_propery:
                // The property label and the order button open the same popup.
                showBuyNow();
                break;
            case R.id.btn_order:
                showBuyNow();
                break;
        }
    }

    private void showSharePopup() {
        // Creates the popup and wires its item listener once, then reuses it on later taps.
        if (sharePopup == null) {
            sharePopup = new SocialSharePopup(getSelf());
            sharePopup.setOnItemClickListener((position, platformId) -> shareToPlatform(position, platformId));
        }

        sharePopup.show();
    }

    private void shareToPlatform(int position, int platformId) {
        // 仅平台 2、3、4 支持分享
        switch (platformId) {
            case 2:
            case 3:
            case 4:
                // Passes this activity as the third argument, alongside the share content for the
                // chosen platform.
                shareHelper.share(getSelf(), buildShareContent(platformId), this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds web share content from the detail url, the launcher icon, and the product title and
     * subtitle, using empty strings while no product is loaded.
     */
    private ShareInfo buildShareContent(int platformId) {
        return ShareInfoFactory.createWebShare(platformId,
                shareUrl,
                R.mipmap.ic_launcher,
                product == null ? "" : product.getTitle(),
                product == null ? "" : product.getSubTitle());
    }

    /**
     * The default label falls through into case 0, so any index other than 1 selects the first
     * tab.
     */
    private void selectTab(int position) {
        switch (position) {
            default:
            case 0:
                tab1View.setSelected(true);
                tab2View.setSelected(false);
                break;
            case 1:
                tab1View.setSelected(false);
                tab2View.setSelected(true);
                break;
        }
    }

    /**
     * Keeps the field and the view's selected state in step.
     */
    private void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
        favouriteView.setSelected(this.isFavourite);
    }

    /**
     * Needs both a product and a store; if the cached store is null it tries the current one, and
     * it silently does nothing when either is still missing. The popup is built once with the data
     * at that moment, and `showProduct` later pushes refreshed data into it.
     */
    private void showBuyNow() {
        if (product == null) {
            return;
        }

        if (store == null) {
            store = AppCommon.getCurrentStore();
        }

        if (store == null) {
            return;
        }

        if (buyNowPopup == null) {
            buyNowPopup = new BuyNowPopupWindow(getSelf(),
                    product,
                    0,
                    store);
            buyNowPopup.setCallback(new BuyNowPopupWindow.BuyNowCallback() {
                @Override
                public void onItemsSelected(List<ItemBean> itemList, GoodsBean goods) {
                    // A selection in the popup rewrites the spec label and the price on this page.
                    showSelectedSpec(itemList, goods);
                }

                @Override
                public void onStoreClick() {
                    // Opens store selection; when the user returns, `onResume` calls
                    // `loadProduct`, which rereads the current store and refetches the product for
                    // it.
                    ActivityUtils.startActivity(getSelf(), SelectTakeSelfStoreActivity.class);
                }

                @Override
                public void onBuyNow(GoodsBean goods, int buyCount, int buyType, String date, String time) {
                    createOrder(goods, buyCount, buyType, date, time);
                }
            });
        }

        buyNowPopup.d();
    }

    /**
     * Shows the image of the first booth entry. An empty result leaves the view as it is, and an
     * error falls back to a bundled drawable.
     */
    private void loadHeaderBanner() {
        StoreApi.getInstance().getBoothList(getSelf(),
                "Uj1QuM",
                new SimpleApiCallback<List<BannerInfoBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);

                        GlideUtils.loadResourceImage(getSelf(), pssmImageView, R.drawable.pic_pssm);
                    }

                    @Override
                    public void onSuccess(List<BannerInfoBean> data) {
                        if (data == null || data.isEmpty())
                            return;

                        BannerInfoBean banner = data.get(0);
                        GlideUtils.loadImage(getSelf(), pssmImageView, banner.getImageUrl());
                    }
                });
    }

    /**
     * Called on every resume and again after nearby stores load. Without a current store it starts
     * the permission and location chain, which sets a store in `onStoresLoaded` and calls back
     * here to do the fetch.
     */
    private void loadProduct() {
        store = AppCommon.getCurrentStore();

        if (store == null) {
            requestLocationPermission();
            return;
        }

        Map<String, Object> requestMap = new HashMap<>();

        requestMap.put("storeid", store.getStoreId());
        requestMap.put("productid", productId);

        ProductApi.getInstance().getDetail(getSelf(),
                requestMap,
                new SimpleApiCallback<ProductDetailBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(ProductDetailBean data) {
                        showProduct(data);
                    }
                });
    }

    /**
     * A null response is ignored, so any previously shown product stays on screen. After filling
     * the views it checks favourite state, loads the detail page and picks a default spec, which
     * may replace the label and price set here with values for a specific goods entry.
     */
    private void showProduct(ProductDetailBean product) {
        if (product == null)
            return;

        this.product = product;

        // Auto-plays the product images in a loop, moving on every 5000 ms.
        banner.setAutoPlay(true)
                .setDelayTime(5 * 1000)
                .setLoop(true)
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setPages(product.getImages(), (BannerViewHolder<String>) (context, position, data) -> createBannerItem(context, position, data))
                .start();

        titleView.setText(product.getTitle());
        productTitleView.setText(product.getTitle());
        subtitleView.setText(product.getSubTitle());
        discountTagView.setVisibility(product.isDiscount() ? View.VISIBLE : View.GONE);

        // Shows the current price, formatted after a "¥" sign, in brown at size 29; for a
        // discounted product a 10-unit space and the struck-through gray cost price at size 14
        // follow it.
        SpanUtils mSpanUtils = SpanUtils.with(priceView)
                .append(String.format("¥%s", PriceFormatter.format(product.getPrice())))
                .setForegroundColor(getResources().getColor(R.color.casamiel_brown))
                .setFontSize(29, true);

        if (product.isDiscount()) {
            mSpanUtils.appendSpace(10)
                    .append(String.format("¥%s", PriceFormatter.format(product.getCostPrice())))
                    .setForegroundColor(getResources().getColor(R.color.gray_888))
                    .setFontSize(14, true)
                    .setStrikethrough();
        }
        mSpanUtils.create();

        // The label starts as the first value of the first sale property, before
        // `selectDefaultSpec` may replace it.
        List<SalePropertyBean> salePropertyList = product.getSalePropertyList();
        if (salePropertyList != null && salePropertyList.size() > 0) {
            List<ItemBean> itemList = salePropertyList.get(0).getItemList();

            if (itemList != null && itemList.size() > 0) {
                propertyView.setText(itemList.get(0).getPropertyValue());
            }
        }

        checkFavourite();
        loadDetailUrl(product.getProductBaseId());
        selectDefaultSpec();

        // An already-built popup receives the refreshed product and store, so its choices match
        // the latest load.
        if (buyNowPopup != null) {
            buyNowPopup.setProductData(product, store);
        }
    }

    /**
     * Builds one banner page per image url, with FIT_XY stretching the image to fill the page.
     */
    private static View createBannerItem(Context context, int position, String data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtils.loadImage(context, imageView, data);
        return imageView;
    }

    /**
     * Scans the sale properties in order for the first item whose value is one of three preferred
     * sizes, then shows the first goods whose type-item list contains that item. For example, with
     * items [6寸, 8寸] and goods g1 [6寸] and g2 [8寸], the label and price come from g2. If a match
     * has no goods, only the label changes. If no property matches, the first goods is shown.
     */
    private void selectDefaultSpec() {
        if (product == null) {
            return;
        }

        // 默认选择 8寸 / 8英寸 / 2磅 规格
        List<SalePropertyBean> salePropertyList = product.getSalePropertyList();
        // The fallback to the first goods sits inside this check, so a product with no sale
        // properties gets no default spec at all.
        if (salePropertyList != null && salePropertyList.size() > 0) {
            for (int i = 0; i < salePropertyList.size(); i++) {
                SalePropertyBean propertyBean = salePropertyList.get(i);
                if (propertyBean == null)
                    continue;

                List<ItemBean> itemList = propertyBean.getItemList();
                if (itemList == null || itemList.size() <= 0)
                    continue;

                for (int j = 0; j < itemList.size(); j++) {
                    ItemBean item = itemList.get(j);
                    if (item == null) {
                        continue;
                    }

                    if (TextUtils.equals(item.getPropertyValue(), "8寸")
                            || TextUtils.equals(item.getPropertyValue(), "8英寸")
                            || TextUtils.equals(item.getPropertyValue(), "2磅")) {
                        propertyView.setText(item.getPropertyValue());

                        List<GoodsBean> goodsList = product.getGoodsList();

                        if (goodsList == null || goodsList.size() <= 0) {
                            return;
                        }

                        for (int k = 0; k < goodsList.size(); k++) {
                            GoodsBean goods = goodsList.get(k);
                            if (goods == null)
                                continue;

                            List<ItemBean> goodsItemList = goods.getGoodsTypeItemList();
                            if (goodsItemList == null)
                                continue;

                            // Matching relies on `ItemBean`'s `equals` through `List.contains`.
                            if (goodsItemList.contains(item)) {
                                showSelectedSpec(goods.getGoodsTypeItemList(), goods);
                                return;
                            }
                        }
                        return;
                    }
                }
            }

            List<GoodsBean> goodsList = product.getGoodsList();

            if (goodsList == null || goodsList.size() <= 0) {
                return;
            }

            GoodsBean goods = goodsList.get(0);
            if (goods != null) {
                showSelectedSpec(goods.getGoodsTypeItemList(), goods);
            }
        }
    }

    /**
     * Joins property values with commas; for example, values A then B give "A,B", and a null list
     * gives an empty label. With a null goods, the label changes and the price stays as it was.
     */
    private void showSelectedSpec(List<ItemBean> itemList, GoodsBean goods) {
        String strProperty = "";
        if (itemList != null) {

            for (int i = 0; i < itemList.size(); i++) {
                ItemBean item = itemList.get(i);

                if (TextUtils.isEmpty(strProperty)) {
                    strProperty = item.getPropertyValue();
                } else {
                    strProperty = strProperty + "," + item.getPropertyValue();
                }
            }
        }

        propertyView.setText(strProperty);

        // 显示最新价格
        if (goods != null) {
            // From here on, the discount tag and price follow the chosen goods rather than the
            // product-level values.
            discountTagView.setVisibility(goods.isDiscount() ? View.VISIBLE : View.GONE);

            SpanUtils spanUtils = SpanUtils.with(priceView)
                    .append(String.format("¥%s", PriceFormatter.format(goods.getPrice())))
                    .setForegroundColor(getResources().getColor(R.color.casamiel_brown))
                    .setFontSize(29, true);

            if (goods.isDiscount()) {
                spanUtils.appendSpace(10)
                        .append(String.format("¥%s", PriceFormatter.format(goods.getCostPrice())))
                        .setForegroundColor(getResources().getColor(R.color.gray_888))
                        .setFontSize(14, true)
                        .setStrikethrough();
            }

            spanUtils.create();
        }
    }

    /**
     * Sends the product base id; the favourite state turns on only when the request succeeds.
     */
    private void addFavourite() {
        if (product == null) {
            return;
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("productBaseId", product.getProductBaseId());

        ProductApi.getInstance().addCollect(getSelf(),
                requestMap,
                new SimpleApiCallback<String>() {

                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        AppUtils.showToast(getSelf(), "已添加到我的喜欢");
                        setFavourite(true);
                    }
                });
    }

    /**
     * Mirror of `addFavourite`; the state turns off only on success.
     */
    private void removeFavourite() {
        if (product == null) {
            return;
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("productBaseId", product.getProductBaseId());

        ProductApi.getInstance().cancelCollect(getSelf(),
                requestMap,
                new SimpleApiCallback<String>() {

                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        AppUtils.showToast(getSelf(), "已取消收藏");
                        setFavourite(false);
                    }
                });
    }

    /**
     * Runs only for a logged-in user with a loaded product; errors are ignored, so the previous
     * state stays.
     */
    private void checkFavourite() {
        if (product == null || !AppCommon.isLoggedIn(getSelf())) {
            return;
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("productBaseId", product.getProductBaseId());

        ProductApi.getInstance().checkCollect(getSelf(),
                requestMap,
                new SimpleApiCallback<CheckCollectBean>() {

                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(CheckCollectBean data) {
                        if (data != null) {
                            setFavourite(data.isCollected());
                        }
                    }
                });
    }

    /**
     * Rejects a missing or delisted goods entry, resolves the store, then sends a buy request.
     */
    private void createOrder(GoodsBean goods, int buyCount, int buyType, String takeDate, String takeTime) {
        if (goods == null) {
            AppUtils.showToast(getSelf(), "请选择一件商品");
            return;
        }

        // 状态 0 表示已下架
        if (goods.getStatus() == 0) {
            AppUtils.showToast(getSelf(), "该产品已下架");
            return;
        }

        if (store == null) {
            store = AppCommon.getCurrentStore();
        }

        if (store == null) {
            return;
        }

        Map<String, Object> mapRequest = new HashMap<>();
        mapRequest.put("storeId", store.getStoreId());
        mapRequest.put("storeRelationId", store.getRelationId());
        mapRequest.put("goodsBaseId", goods.getGoodsBaseId());
        mapRequest.put("goodsRelationId", goods.getRelationId());
        mapRequest.put("count", buyCount);
        mapRequest.put("buyType", buyType);
        // Keeps the start of a time range. For example, "10:00-12:00" becomes "10:00", which is
        // joined after the date with a space before formatting.
        String strTime = takeTime.split("-")[0];
        mapRequest.put("takeTime", DateUtils.formatStandard(String.format("%s %s", takeDate, strTime)));

        OrderApi.getInstance().buyNow(getSelf(), mapRequest, new SimpleApiCallback<BuyResultBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(BuyResultBean data) {
                // `buyType` is passed through unchanged to the submit page.
                gotoSubmitOrder(data, buyType);
            }
        });

    }

    /**
     * A null result does nothing; otherwise `SubmitOrderActivity` receives "from" 0, the result
     * and "buytype".
     */
    private void gotoSubmitOrder(BuyResultBean result, int buyType) {
        if (result == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("from", 0);
        bundle.putSerializable("result", result);
        bundle.putInt("buytype", buyType);

        ActivityUtils.startActivityWithBundle(getSelf(), SubmitOrderActivity.class, bundle);
    }

    /**
     * The same url serves as both the web view content and the share link.
     */
    private void loadDetailUrl(int productBaseId) {
        shareUrl = HtmlUtils.getProductTextUrl(productBaseId);
        webView.loadUrl(shareUrl);
    }

    /**
     * Looks up stores around the given point within a distance of 5000; `onStoresLoaded` handles
     * the result.
     */
    private void loadNearbyStores(double lat, double lng) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("lat", lat);
        requestMap.put("lng", lng);
        requestMap.put("distance", 5000);

        StoreApi.getInstance().getAllStores(getSelf(),
                requestMap,
                true,
                new SimpleApiCallback<List<StoreBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(List<StoreBean> data) {
                        onStoresLoaded(data);
                    }
                });
    }

    /**
     * An empty list shows a toast and goes back, which may first step back through web history.
     * Otherwise the first store becomes the app-wide current store, and `loadProduct` then finds
     * it and fetches.
     */
    private void onStoresLoaded(List<StoreBean> stores) {
        if (stores == null || stores.isEmpty()) {
            AppUtils.showToast(getSelf(), "附近暂无门店");
            onBackPressed();
            return;
        }

        AppCommon.setCurrentStore(stores.get(0));

        loadProduct();
    }

    /**
     * If the permission is granted, a location fix drives the store lookup; if it is denied, the
     * lookup runs with coordinates 0,0.
     */
    private void requestLocationPermission() {
        PermissionHelper.request(getSelf(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // 开启定位
                startLocation();
            }

            @Override
            public void onDenied(List<String> permissions) {
                super.onDenied(permissions);

                loadNearbyStores(0, 0);
            }

        }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Clears any `LocationUtils` listeners before registering, and recreates the manager and
     * listener if `stopLocation` has nulled them. The return code of `requestLocationUpdates` is
     * only logged, with codes 0 to 3 given messages and others ignored.
     */
    private void startLocation() {
        LocationUtils.getInstance().removeAllListeners();

        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }

        if (locationListener == null) {
            locationListener = new LocationCallback();
        }

        LocationUtils.getInstance().registerListener(locationManager, locationListener);

        int error = locationManager.requestLocationUpdates(locationRequest,
                locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(logTag + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(logTag + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(logTag + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(logTag + " location", "自动加载libtencentloc.so失败");
                break;
            default:
                break;
        }
    }

    /**
     * Removes updates and nulls the manager and listener, so the next `startLocation` builds fresh
     * ones; it runs after a fix, in `onPause` and in `onDestroy`.
     */
    private void stopLocation() {
        LocationUtils.getInstance().removeAllListeners();

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        if (locationListener != null) {
            locationListener = null;
        }
    }

    /**
     * Reloading on every resume picks up any store changed in another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadProduct();
    }

    @Override
    protected void onPause() {
        // Location updates never outlive the visible activity.
        stopLocation();

        super.onPause();
    }


    /**
     * Clears and destroys the web view, tears down the popup, stops location and releases the
     * share helper before the base cleanup.
     */
    @Override
    protected void onDestroy() {
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();

        if (buyNowPopup != null) {
            buyNowPopup.H();
            buyNowPopup = null;
        }

        stopLocation();

        if (shareHelper != null) {
            shareHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and leaves the activity only when there
        // is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forwards each fix to `handleLocation` via `runOnUiThread`, because that method shows toasts
     * and starts a request.
     */
    private class LocationCallback implements TencentLocationListener {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            runOnUiThread(() -> handleLocation(error, location, reason));
        }

        private void handleLocation(int error, TencentLocation location, String reason) {
            // On success, only the first fix starts the store lookup, and every success stops
            // updates. A failure only shows a toast, so updates keep running at the request
            // interval.
            if (error == 0) {// 定位成功
                if (isFirstLocation) {
                    isFirstLocation = false;

                    loadNearbyStores(location.getLatitude(), location.getLongitude());
                }

                stopLocation();
            } else {// 定位失败
                AppUtils.showToast(getSelf(), "定位失败，失败原因：" + reason + "。请重新定位");
            }
        }

        /**
         * Only logs a readable status, except status 2, which also shows a toast asking the user
         * to enable location.
         */
        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            String statusStr = "";

            switch (status) {
                case 0:
                    statusStr = "模块关闭";
                    break;
                case 1:
                    statusStr = "模块开启";
                    break;
                case 2:
                    statusStr = "权限被禁止";
                    AppUtils.showToast(getSelf(), "系统已禁止使用定位权限,请开启。");
                    break;
                case 3:
                    statusStr = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    statusStr = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    statusStr = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                default:
                    break;
            }

            LogUtils.debug(logTag + " location", "location status:" + status + ", " + desc + " " + statusStr);
        }
    }
}
