/*
 * Shows one takeout product for a store and lets the user add its variants to that store's cart
 * and go on to checkout. onResume drives loading. With a store, it requests the product detail and
 * fills the banner, texts, price and a WebView page. Without one, it asks for location permission,
 * runs a single location fix, looks up nearby stores, takes the first store returned and loads the
 * product again. Cart changes go through WaiMaiApi and end by asking AppCommon to sync the cart.
 * The synced list comes back as a WaimaiShoppingCartEvent, which refreshes the cart bar, the
 * bottom sheet and the per-product badge, and with type 1 also opens order submission. The store,
 * the product detail, the local cart copy and the location objects are shared by all of these
 * callbacks.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BuyNowPopupWindow;
import com.dorvizo.casamiel.common.SocialSharePopup;
import com.dorvizo.casamiel.main.dialog.WaiMaiSelectProductPopDialog;
import com.dorvizo.casamiel.main.modle.bean.store.BuyResultBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiFreightRuleBean;
import com.dorvizo.casamiel.main.modle.event.ReselectStoreEvent;
import com.dorvizo.casamiel.main.modle.event.WaiMaiFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.WaimaiShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SubmitOrderActivity;
import com.dorvizo.casamiel.main.ui.takeout.view.PopCarView;
import com.dorvizo.casamiel.main.ui.takeout.view.ShopCarView;
import com.dorvizo.casamiel.socialHelper.SocialHelper;
import com.dorvizo.casamiel.utils.SocialUtil;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.LocationUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.MyWebView;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionListener;
import unnamed.PermissionHelper;
import unnamed.ShareInfo;
import unnamed.ShareInfoFactory;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

/**
 * Receives view clicks through onSingleClick and share results through
 * onShareSuccess/onShareError, because it is registered as the ActionListener on its buttons and
 * with the share helper.
 */
public class WaimaiProductDetailActivity extends BaseActivity implements ActionListener {

    private ImageButton backButton;
    private ImageButton shareButton;
    private Banner banner;
    private TextView titleView;
    private TextView productTitleView;
    private TextView productSubtitleView;
    private TextView priceView;
    private TextView propertyView;
    private TextView discountTagView;
    private MyWebView webView;
    private ScrollView scrollView;
    private View blackView;
    private ShopCarView shopCarView;
    private PopCarView popCarView;
    private BuyNowPopupWindow buyNowPopup;
    /**
     * Set from the launch extras or, failing that, from the first nearby store found. Every cart
     * call and the product request stop with a toast or a location lookup while it is null.
     */
    private StoreBean store;
    /**
     * Stays 0 when the launch bundle has no "id" extra, and is then sent as-is in the detail
     * request.
     */
    private int productId;
    private ProductDetailBean productDetail;

    private CoordinatorLayout rootLayout;
    private TextView cartCountView;

    /**
     * Puts the store (which must be Serializable) and product id under the keys "store" and "id",
     * the same keys initData reads back.
     */
    public static void start(Context context, StoreBean bean, int productId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("store", bean);
        bundle.putInt("id", productId);
        ActivityUtils.startActivityWithBundle(context, WaimaiProductDetailActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waimai_product_detail;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    private SocialSharePopup shareDialog;
    private SocialHelper socialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for the whole lifetime of the screen so that onDestroy can release it.
        socialHelper = SocialUtil.INSTANCE.socialHelper;
    }

    @Override
    protected void initView() {
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootview);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        banner = (Banner) findViewById(R.id.banner);
        titleView = (TextView) findViewById(R.id.tv_title);
        productTitleView = (TextView) findViewById(R.id.tv_product_title);
        productSubtitleView = (TextView) findViewById(R.id.tv_product_subtitle);
        priceView = (TextView) findViewById(R.id.tv_price);
        propertyView = (TextView) findViewById(R.id.tv_propery);
        discountTagView = (TextView) findViewById(R.id.tv_tag_discount);
        cartCountView = (TextView) findViewById(R.id.tv_count);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        webView = (MyWebView) findViewById(R.id.webView);
        initWebView();

        cartCountView.setVisibility(View.GONE);
        blackView = findViewById(R.id.view_black);
        shopCarView = (ShopCarView) findViewById(R.id.view_shop_car);
        popCarView = (PopCarView) findViewById(R.id.view_car_container);

        // The cart popup is driven as a bottom sheet. The same behavior is handed to the cart bar
        // and is checked by onBackPressed, so the sheet can be collapsed before the page is left.
        cartSheetBehavior = BottomSheetBehavior.from(popCarView);
        shopCarView.setBehavior(cartSheetBehavior, blackView, popCarView);

        locationManager = TencentLocationManager.getInstance(this);
        // The request is built once here and reused by every later startLocation call.
        // startLocation re-creates only the manager and listener, which stopLocation clears.
        locationRequest = TencentLocationRequest.create();
        locationRequest.setAllowCache(true);
        locationRequest.setAllowDirection(true);
        locationRequest.setAllowGPS(true);
        // Asks for updates every 1000 ms, but handleLocation stops updates after the first
        // successful fix.
        locationRequest.setInterval(1000);
    }

    /**
     * Sets up the WebView that shows the product's description page, whose URL is also used for
     * sharing.
     */
    private void initWebView(){

        WebSettings settings = webView.getSettings();
        //允许加载js
        settings.setJavaScriptEnabled(true);
        //允许DOM存储
        settings.setDomStorageEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //允许加载网络图片
        settings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {

            // Returning true means the WebView does not handle the URL itself. Both branches below
            // return true, so every non-null URL is taken over here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;
                try {
                    // Any non-http(s) scheme is handed to an ACTION_VIEW intent so that another
                    // app can open it.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // startActivity throws when no app can handle the intent. The link is then
                    // dropped silently instead of crashing the screen or letting the WebView try
                    // an unknown scheme.
                    return true;
                }
                // Ordinary web links are loaded inside the same WebView. This builds the history
                // that onBackPressed walks back through.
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
        if (bundle != null) {
            if (bundle.containsKey("store")) {
                store = (StoreBean) bundle.getSerializable("store");
            }
            if (bundle.containsKey("id")) {
                productId = bundle.getInt("id");
            }
        }

        // 设置图片高度
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        // Sets the banner height to the screen width, so the image carousel is square on any
        // device, for example 1080 px by 1080 px.
        params.height = DensityUtils.getScreenWidth(this);
        banner.setLayoutParams(params);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        propertyView.setOnClickListener(this);

        popCarView.setOnCustomClickListener(new PopCarView.CartClickListener() {
            @Override
            public void onClearCart() {
                deleteCart();
            }

            @Override
            public void onClearDisabledGoods() {
                clearDisabledGoods();
            }

            // A positive quantity sets the item to that count. Zero or below goes to the removal
            // call, which sends the same qty value along.
            @Override
            public void onCartItemClick(View view, int position, int qty, WaiMaiCartBean bean) {
                if (bean != null) {
                    if (qty > 0) {
                        updateGoodsQuantity(bean.getGoodsBaseId(), qty);
                    } else {
                        decreaseGoodsQuantity(bean.getGoodsBaseId(), qty);
                    }
                }
            }
        });

        // The cart bar's pay action syncs the cart with type 1. The resulting cart event then runs
        // the checkout checks in onShoppingCartEvent.
        shopCarView.setOnCustomClickListener(new ShopCarView.ShopCarActionListener() {
            @Override
            public void onPay() {
                openShopCart();
            }

            @Override
            public void onService() {
                openCustomerService();
            }
        });
    }

    private void openCustomerService(){
        // Sends the product title as the consult title so that the support session shows which
        // product it concerns. An empty title is used before the detail has loaded.
        ConsultSource source = new ConsultSource(null,
                productDetail == null ? "" : productDetail.getTitle(), "");
        Unicorn.openServiceActivity(getSelf(), "示例烘焙客服", source);
    }

    @Override
    public void onShareSuccess(int socialPlatformType) {
        if (shareDialog != null) {
            shareDialog.dismissPopup();
        }
    }

    @Override
    public void onShareError(String msg) {
        AppUtils.showToast(this, msg);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;

            // shareUrl stays empty until the product page URL is built in loadProductPage, so
            // sharing is refused until the detail has loaded once.
            case R.id.ib_share:
                if (TextUtils.isEmpty(shareUrl)) {
                    AppUtils.showToast(this, "暂无分享信息");
                    return;
                }
                showShareDialog();
                break;

            // Opens the variant picker only after the detail has arrived. Before that the tap is
            // ignored.
            case R.id.tv_propery:
                if (productDetail != null) {
                    showSelectDialog(productDetail);
                }
                break;
        }
    }

    /**
     * The popup is created lazily and reused, so its item listener is attached only once.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new SocialSharePopup(this);
            shareDialog.setOnItemClickListener(this::shareProduct);
        }
        shareDialog.show();
    }

    /**
     * Only platform types 2, 3 and 4 start a share. Any other type from the popup does nothing.
     */
    private void shareProduct(int position, int socialPlatformType) {
        switch (socialPlatformType) {
            case 2:
            case 3:
            case 4:
                socialHelper.share(this,
                        buildShareInfo(socialPlatformType), this);
                break;
        }
    }

    /**
     * Builds a web-page share from shareUrl and the app icon, with the product title and subtitle
     * as the text. Both are empty strings while productDetail is null.
     */
    private ShareInfo buildShareInfo(int socialType) {
        return ShareInfoFactory.createWebShare(socialType, shareUrl, R.mipmap.ic_launcher, productDetail == null ? "" : productDetail
                .getTitle(), productDetail == null ? "" : productDetail.getSubTitle());
    }

    private WaiMaiSelectProductPopDialog selectProductDialog;

    /**
     * The dialog is created and bound to the bean only on the first call. Later calls reuse it
     * with the data from that first binding.
     */
    private void showSelectDialog(ProductDetailBean bean) {
        if (selectProductDialog == null) {
            selectProductDialog = WaiMaiSelectProductPopDialog.create(getSelf())
                    .setOnGoodsSelectListener(new WaiMaiSelectProductPopDialog.OnGoodsSelectListener() {
                @Override
                public void onGoodsSelected(List<ItemBean> selected, GoodsBean goodsBean) {

                }

                @Override
                public void onNumberChanged(View productView, GoodsBean goodsBean, int qty) {
                    if (goodsBean == null) {
                        AppUtils.showToast(getSelf(), "请选择一个商品");
                        return;
                    }
                    // Membership is checked against AppCommon's cart, not this screen's cartList.
                    // A goods item not yet in the cart is always added with quantity 1, whatever
                    // qty the dialog reports.
                    if (!isInCart(goodsBean.getGoodsBaseId())) {
                        addToCart(productView, goodsBean.getGoodsBaseId());
                    } else {
                        // For goods already in the cart, qty 0 removes them and any other value
                        // sets the cart quantity to it.
                        if (qty == 0) {
                            decreaseGoodsQuantity(goodsBean.getGoodsBaseId(), qty);
                        } else {
                            updateGoodsQuantity(goodsBean.getGoodsBaseId(), qty);
                        }
                    }
                }
            });
            selectProductDialog.bindData(bean);
        }
        // The null check comes after creation, so a null bean still creates the dialog but does
        // not show it.
        if (bean != null) {
            selectProductDialog.d();
        }
    }

    /**
     * Adds one unit of the given goods to the current store's cart. productView is used only as
     * the starting point of the fly-to-cart animation.
     */
    private void addToCart(View productView, int goodsBaseId) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", goodsBaseId);
        // Always adds exactly one unit. Higher quantities go through updateGoodsQuantity.
        params.put("quantity", 1);
        WaiMaiApi.getInstance()
                .addToShoppingCart(getSelf(), params, new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                        if (selectProductDialog != null) {
                            if (selectProductDialog.m()) {
                                selectProductDialog.H();
                            }
                        }
                    }

                    // The cart count is refreshed only on success here, while the update, remove
                    // and clear calls refresh in onFinish whatever the outcome.
                    @Override
                    public void onSuccess(String result) {
                        AnimUtils.playAddToCartAnimation(productView, shopCarView.cartIcon,
                                getSelf(), rootLayout);
                        updateCartCount();
                    }
                });
    }

    /**
     * Passes type 0, which onShoppingCartEvent treats as a plain refresh without opening checkout.
     */
    private void updateCartCount() {
        if (store == null) return;
        AppCommon.syncWaimaiCart(store.getStoreId(), 0);
    }

    /**
     * Passes type 1, the value onShoppingCartEvent checks before validating the cart and opening
     * order submission.
     */
    private void openShopCart() {
        if (store == null) return;
        AppCommon.syncWaimaiCart(store.getStoreId(), 1);
    }

    /**
     * Sets the cart quantity of one goods item to qty, for example qty 3 leaves three units in the
     * cart instead of adding three more.
     */
    private void updateGoodsQuantity(int goodsBaseId, int qty) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", goodsBaseId);
        params.put("quantity", qty);
        WaiMaiApi.getInstance().changeShoppingCartQuantity(getSelf(), params,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                        if (selectProductDialog != null) {
                            if (selectProductDialog.m()) {
                                selectProductDialog.H();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    // onFinish runs after both success and error, so the displayed cart is
                    // resynced even when the change is rejected.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateCartCount();
                    }
                });
    }

    /**
     * Removes the goods through the remove endpoint and sends the qty it was called with (0 from
     * the picker, 0 or below from the cart list) as the quantity.
     */
    private void decreaseGoodsQuantity(int goodsBaseId, int qty) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", goodsBaseId);
        params.put("quantity", qty);
        WaiMaiApi.getInstance().removeFromShoppingCart(getSelf(), params,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                        if (selectProductDialog != null) {
                            if (selectProductDialog.m()) {
                                selectProductDialog.H();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateCartCount();
                    }
                });
    }

    /**
     * Removes the store's unavailable items in one call and then resyncs the cart whether it
     * succeeded or not.
     */
    private void clearDisabledGoods() {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        WaiMaiApi.getInstance().removeNoStockItems(getSelf(), params,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateCartCount();
                    }
                });
    }

    /**
     * Empties the whole cart for the current store, then resyncs so the bar, sheet and badge clear
     * too.
     */
    private void deleteCart() {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        WaiMaiApi.getInstance().cleanShoppingCart(getSelf(), params,
                new SimpleApiCallback<String>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(getSelf(), code, msg);
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        updateCartCount();
                    }
                });
    }

    /**
     * Called from every onResume, so the detail is fetched again whenever the screen returns to
     * the foreground.
     */
    private void loadProductDetail() {
        // Without a store there is nothing to query, so location-based store lookup takes over. It
        // calls back into this method once a store is picked.
        if (store == null) {
            requestLocation();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeid", store.getStoreId());
        params.put("productid", productId);
        WaiMaiApi.getInstance()
                .getProductDetail(this, params, new SimpleApiCallback<ProductDetailBean>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(WaimaiProductDetailActivity.this, code, msg);
                    }

                    @Override
                    public void onSuccess(ProductDetailBean productDetailBean) {
                        showProductDetail(productDetailBean);
                    }
                });
    }

    /**
     * Empty until loadProductPage sets it. The share button checks for emptiness before opening
     * the share popup.
     */
    private String shareUrl = "";

    /**
     * Ignores a null result, so the previous detail stays on screen. Otherwise it stores the bean
     * for later use by customer service, sharing, the picker and the badge.
     */
    private void showProductDetail(ProductDetailBean bean) {
        if (bean == null) return;
        productDetail = bean;
        // 设置商品图片轮播
        banner.setAutoPlay(true)
                .setDelayTime(5000)
                .setLoop(true)
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setPages(bean.getImages(),
                        (BannerViewHolder<String>) (context, position, data) -> createBannerItem(context, position, data))
                .start();
        // The product title fills both the toolbar title and the heading below the banner.
        titleView.setText(bean.getTitle());
        productTitleView.setText(bean.getTitle());
        productSubtitleView.setText(bean.getSubTitle());
        // The product-level price is shown first. selectDefaultGoods below may overwrite it with a
        // specific variant's price.
        discountTagView.setVisibility(bean.isDiscount() ? View.VISIBLE : View.GONE);
        SpanUtils spanUtils =
                SpanUtils.with(priceView).append(String.format("¥%s", PriceFormatter.format(bean.getPrice())))
                        .setForegroundColor(getResources().getColor(R.color.casamiel_red8))
                        .setFontSize(29, true);
        // For discounted products, the cost price is appended after 10 units of space in small
        // grey struck-through text, for example "¥88 ¥108".
        if (bean.isDiscount()) {
            spanUtils.appendSpace(10)
                    .append(String.format("¥%s", PriceFormatter.format(bean.getCostPrice())))
                    .setForegroundColor(getResources().getColor(R.color.gray_888))
                    .setFontSize(14, true)
                            .setStrikethrough();
        }
        spanUtils.create();
        // Loads the description page and sets shareUrl in the same step.
        loadProductPage(bean.getProductBaseId());

        // 选择商品
        selectDefaultGoods();
        // 设置产品信息
        if (buyNowPopup != null) {
            // Only updated if the popup already exists, since nothing on this screen creates it.
            buyNowPopup.setProductData(bean, store);
        }

        // Requests a cart sync so the badge, which needs productDetail, can be filled now that the
        // detail is present.
        updateCartCount();
    }

    /**
     * Builds one banner page: an image view stretched to fill the square banner, with the image
     * loaded by URL.
     */
    private static View createBannerItem(Context context, int position, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtils.loadImage(context, imageView, url);
        return imageView;
    }

    /**
     * Chooses which variant's price to show by default. A value equal to one of three fixed size
     * strings is preferred, and otherwise the first goods in the list is used.
     */
    private void selectDefaultGoods() {
        if (productDetail == null) return;
        // 选择商品
        List<SalePropertyBean> salePropertyList = productDetail.getSalePropertyList();
        if (salePropertyList != null && salePropertyList.size() > 0) {
            for (int k = 0; k < salePropertyList.size(); k++) {
                SalePropertyBean salePropertyBean = salePropertyList.get(k);
                if (salePropertyBean == null) continue;
                List<ItemBean> itemList = salePropertyBean.getItemList();
                if (itemList != null && itemList.size() > 0) {
                    for (int j = 0; j < itemList.size(); j++) {
                        ItemBean itemBean = itemList.get(j);
                        // Properties and items are scanned in list order, and only the first item
                        // whose value matches one of the three strings is used.
                        if (itemBean != null
                                && (TextUtils.equals(itemBean.getPropertyValue(), "8寸")
                                || TextUtils.equals(itemBean.getPropertyValue(), "8英寸")
                                || TextUtils.equals(itemBean.getPropertyValue(), "2磅"))) {
                            List<GoodsBean> goodsList = productDetail.getGoodsList();
                            if (goodsList != null && goodsList.size() > 0) {
                                for (int l = 0; l < goodsList.size(); l++) {
                                    GoodsBean goodsBean = goodsList.get(l);
                                    if (goodsBean == null) continue;
                                    List<ItemBean> goodsTypeItemList =
                                            goodsBean.getGoodsTypeItemList();
                                    // Relies on ItemBean equality to find goods whose type items
                                    // include the matched item. The first such goods supplies the
                                    // price.
                                    if (goodsTypeItemList != null && goodsTypeItemList
                                            .contains(itemBean)) {
                                        showGoodsPrice(goodsBean);
                                        return;
                                    }
                                }
                            }
                            // Once a preferred item has been found, the method ends here even if
                            // no goods contains it. The product-level price then stays on screen
                            // and the first-goods fallback is skipped.
                            return;
                        }
                    }
                }
            }
            // Reached only when no item matched. It also needs a non-empty property list, because
            // an empty one skips the whole block and keeps the product price.
            List<GoodsBean> goodsList = productDetail.getGoodsList();
            if (goodsList != null && goodsList.size() > 0) {
                GoodsBean bean = goodsList.get(0);
                if (bean == null) return;
                showGoodsPrice(bean);
            }
        }
    }

    /**
     * Redraws the price line for one variant. The discount tag follows the variant's own flag.
     */
    private void showGoodsPrice(GoodsBean bean) {
        if (bean == null) return;
        discountTagView.setVisibility(bean.isDiscount() ? View.VISIBLE : View.GONE);
        SpanUtils spanUtils =
                SpanUtils.with(priceView).append(String.format("¥%s", PriceFormatter.format(bean.getPrice())))
                        .setForegroundColor(getResources().getColor(R.color.casamiel_red8))
                        .setFontSize(29, true);
        // Whether the struck cost price is shown depends on the product's discount flag, not the
        // variant's. productDetail must therefore be set before this is called.
        if (productDetail.isDiscount()) {
            spanUtils.appendSpace(10)
                    .append(String.format("¥%s", PriceFormatter.format(bean.getCostPrice())))
                    .setForegroundColor(getResources().getColor(R.color.gray_888))
                    .setFontSize(14, true)
                    .setStrikethrough();
        }
        spanUtils.create();
    }

    /**
     * Does nothing for a null result. Otherwise it opens order submission with the result, the buy
     * type and a "from" value of 0 in the bundle.
     */
    private void goToSubmitOrder(BuyResultBean buyResult, int buyType) {
        if (buyResult == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("from", 0);
        bundle.putSerializable("result", buyResult);
        bundle.putInt("buytype", buyType);
        ActivityUtils.startActivityWithBundle(this, SubmitOrderActivity.class, bundle);
    }

    /**
     * The same URL is loaded into the WebView and kept as the share link.
     */
    private void loadProductPage(int productId) {
        shareUrl = HtmlUtils.getProductTextUrl(productId);
        webView.loadUrl(shareUrl);
    }

    /**
     * Requests one page of up to 100 stores around the given point with no name filter. The
     * denied-permission path calls this with 0, 0.
     */
    private void loadNearbyStores(double latitude, double longitude) {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", latitude);
        params.put("lng", longitude);
        params.put("pageIndex", 1);
        params.put("pageSize", 100);
        params.put("storeName", "");
        WaiMaiApi.getInstance()
                .getAllStoresByName(this, params, true, new SimpleApiCallback<List<StoreBean>>() {
                    @Override
                    public void onError(int code, String msg) {
                        AppUtils.handleErrorCode(WaimaiProductDetailActivity.this, code, msg);
                    }

                    @Override
                    public void onSuccess(List<StoreBean> storeBeans) {
                        onStoresLoaded(storeBeans);
                    }
                });
    }

    /**
     * An empty or null result toasts and leaves the screen, since no store can supply the product.
     */
    private void onStoresLoaded(List<StoreBean> list) {
        // Otherwise the first store in the returned order becomes the ordering store, and the
        // detail is requested for it.
        if (list == null || list.isEmpty()) {
            AppUtils.showToast(this, "附近暂无门店");
            onBackPressed();
            return;
        }
        // 门店下单信息
        store = list.get(0);
        // 加载商品详情
        loadProductDetail();
    }

    // 定位成功后只查询一次门店
    private boolean needLocate = true;

    private void requestLocation() {
        // Both fine and coarse location are requested. On denial the lookup still runs, with
        // coordinates 0, 0.
        PermissionHelper.requestPermissions(this,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permitted) {
                        startLocation();
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        // The superclass call runs the helper's default denial handling before the
                        // fallback lookup.
                        super.onDenied(denied);
                        loadNearbyStores(0, 0);
                    }
                },
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReselectStoreEvent(ReselectStoreEvent event) {
        // Any non-null reselect event closes this screen, which ends with the transition animation
        // where one is set.
        if (event == null) return;
        // 退出页面
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Public so other views can drive the cart sheet. It is created in initView and is null before
     * that.
     */
    public BottomSheetBehavior cartSheetBehavior;
    /**
     * Holds the most recent cart list from a cart event. Totals, the item count and checkout
     * validation all read this list.
     */
    private ArrayList<WaiMaiCartBean> cartList = new ArrayList<>();

    /**
     * Replaces the local cart copy with the event's list and pushes it to the sheet, the bar and
     * the badge. A null list from the event would throw here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(WaimaiShoppingCartEvent event) {
        cartList.clear();
        cartList.addAll(event.getList());
        if (popCarView != null) {
            popCarView.setData(cartList);
        }
        refreshShopCar();
        refreshCartBadge();
        // Only type 1 moves on to checkout, and type 0 syncs only refresh the display. Checkout
        // then needs a store and a passing checkCanOrder.
        if (event.getType() != 0 && event.getType() == 1) {
            if (store == null) {
                AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
                return;
            }
            if (checkCanOrder()) {
                SubmitWaimaiOrderActivity.start(getSelf(), store, cartList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreightRuleEvent(WaiMaiFreightRuleEvent event) {
        // A new freight rule changes only the fee and tip text on the bar, so it is enough to
        // redraw the bar.
        refreshShopCar();
    }

    /**
     * Shows the cart total, the freight computed from that total, the item count, and the freight
     * tips when a rule is cached.
     */
    private void refreshShopCar() {
        if (shopCarView != null) {
            shopCarView.updateAmount(getCartTotalPrice(),
                    AppCommon.calcWaimaiFreight(getSelf(), getCartTotalPrice()));
            shopCarView.updateBadge(getCartQuantity());
            WaiMaiFreightRuleBean freightRule = AppCommon.getWaimaiFreightRule(getSelf());
            if (freightRule != null) {
                shopCarView.setTipsText(freightRule.getFreightTips());
            }
        }
    }

    /**
     * Needs productDetail, so before the detail loads the badge stays in its initial hidden state.
     */
    private void refreshCartBadge() {
        if (cartCountView != null && productDetail != null) {
            int qty = getCartCountOf(productDetail.getProductBaseId());
            // Caps the text at "99+" for 100 or more and shows 0 for negative sums. For example,
            // 150 shows "99+", while 0 or below hides the badge.
            cartCountView.setText(qty >= 100 ? "99+" : (qty >= 0 ? String.valueOf(qty) : String.valueOf(0)));
            cartCountView.setVisibility(qty <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sums quantities over every cart line of the same base product, so variants add up. For
     * example, two of one size and one of another give 3.
     */
    private int getCartCountOf(int productBaseId) {
        ArrayList<WaiMaiCartBean> list = AppCommon.getWaimaiCart(getSelf());
        int qty = 0;
        if (list != null) {
            for (WaiMaiCartBean bean : list){
                if (bean.getProductBaseId() == productBaseId){
                    qty += bean.getGoodsQuantity();
                }
            }
        }
        return qty;
    }

    /**
     * Matches on the goods id, meaning one specific variant, unlike getCartCountOf which matches
     * the base product.
     */
    private boolean isInCart(int goodsBaseId) {
        // This local list shadows the cartList field and is read from AppCommon's cart instead.
        ArrayList<WaiMaiCartBean> cartList = AppCommon.getWaimaiCart(getSelf());
        if (cartList != null) {
            for (WaiMaiCartBean bean : cartList) {
                if (bean.getGoodsBaseId() == goodsBaseId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts units, not lines, and skips null entries. For example, lines of 2 and 3 units give 5.
     */
    private int getCartQuantity() {
        int qty = 0;
        for (int j = 0; j < cartList.size(); j++) {
            WaiMaiCartBean bean = cartList.get(j);
            if (bean != null) {
                qty += bean.getGoodsQuantity();
            }
        }
        return qty;
    }

    /**
     * Adds price × quantity in BigDecimal built from the decimal string of each value. For
     * example, 0.1 × 3 gives exactly 0.3 rather than the binary double product.
     */
    private double getCartTotalPrice() {
        BigDecimal sum = new BigDecimal("0");
        for (int j = 0; j < cartList.size(); j++) {
            WaiMaiCartBean bean = cartList.get(j);
            if (bean != null) {
                sum = sum.add(new BigDecimal(Double.toString(bean.getPrice())).multiply(new BigDecimal(Integer.toString(bean.getGoodsQuantity()))));
            }
        }
        // Dividing by 1 only applies the scale: the sum is rounded half-up to 2 decimals, for
        // example 37.125 to 37.13, before it becomes a double.
        return sum.divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Expects a non-null store, which the caller checks. The store must take takeout orders, and
     * the cart must be non-empty with every line orderable, before order submission opens.
     */
    private boolean checkCanOrder() {

        // 门店不支持外卖
        if (store.getIsWaimaiClose() == 1 || (store.getIsWaimaiSelfTake() == 0 && store.getIsWaimaiOpenSend() == 0)) {
            AppUtils.showToast(getSelf(), "该门店暂不支持外卖服务");
            return false;
        }

        // 购物车列表为空
        if (cartList == null || cartList.isEmpty()) {
            // An empty cart stops checkout with a toast. The null check guards the field even
            // though it is initialised at declaration.
            AppUtils.showToast(getSelf(), "购物车为空,请添加商品");
            return false;
        }

        // 购物车中有不可购买商品(失效/库存不足)
        for (int i = 0; i < cartList.size(); i++) {
            WaiMaiCartBean bean = cartList.get(i);
            // A line fails when its status is anything but 1 or its quantity exceeds stock. For
            // example, 3 ordered with 2 in stock blocks checkout until those goods are cleared.
            if (bean.getStatus() != 1 || (bean.getGoodsQuantity() > bean.getStockQuantity())) {
                AppUtils.showToast(getSelf(), "部分产品已失效，请清除不可购买商品");
                return false;
            }
        }

        return true;
    }

    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentLocationListener locationListener;

    /**
     * The shared location helper is cleared first, so only this screen's listener is registered
     * before updates start.
     */
    private void startLocation() {
        LocationUtils.getInstance()
                .removeAllListeners();
        if (locationManager == null) {
            locationManager = TencentLocationManager.getInstance(this);
        }
        if (locationListener == null) {
            locationListener = new LocationCallback();
        }
        LocationUtils.getInstance()
                .registerListener(locationManager, locationListener);
        // The return code is used only for debug logging. On a non-zero code the store lookup
        // never starts and nothing is shown to the user.
        int error = locationManager.requestLocationUpdates(locationRequest, locationListener);
        switch (error) {
            case 0:
                LogUtils.debug(TAG + " location", "成功注册监听器");
                break;
            case 1:
                LogUtils.debug(TAG + " location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtils.debug(TAG + " location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtils.debug(TAG + " location", "自动加载libtencentloc.so失败");
                break;
        }
    }

    /**
     * Stops updates and drops both the manager and the listener. The next startLocation builds
     * them again, while the request object is kept.
     */
    private void stopLocation() {
        LocationUtils.getInstance()
                .removeAllListeners();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            // Cleared so that startLocation fetches a fresh manager instance after a pause.
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    /**
     * Turns location callbacks into the one-time store lookup, and reports location module status
     * to the debug log.
     */
    private class LocationCallback implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Moves handling onto the UI thread whatever thread the callback arrives on, because
            // it shows toasts and starts requests.
            runOnUiThread(() -> handleLocation(error, tencentLocation, reason));
        }

        /**
         * Only error 0 counts as a fix. Any other code toasts the reason and leaves updates
         * running, so the next interval tries again.
         */
        private void handleLocation(int error, TencentLocation tencentLocation, String reason) {
            if (error == 0) {
                // needLocate turns false at the first fix, so later fixes in the same screen
                // instance never trigger a second store lookup.
                if (needLocate) {
                    // 成功
                    needLocate = false;
                    loadNearbyStores(tencentLocation.getLatitude(), tencentLocation.getLongitude());
                }
                // 停止定位
                stopLocation();
            } else {
                AppUtils.showToast(WaimaiProductDetailActivity.this,
                                "定位失败，失败原因：" + reason + "。" + "请重新定位");
            }
        }

        /**
         * Maps the status code to a description for the debug log. Status 2 also warns the user
         * with a toast.
         */
        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            String des = "";
            switch (status) {
                case 0:
                    des = "模块关闭";
                    break;
                case 1:
                    des = "模块开启";
                    break;
                case 2:
                    des = "权限被禁止";
                    AppUtils
                            .showToast(WaimaiProductDetailActivity.this, "系统已禁止使用定位权限,请开启。");
                    break;
                case 3:
                    des = "GPS可用，代表GPS开关打开，且搜星定位成功";
                    break;
                case 4:
                    des = "GPS不可用，可能 gps 权限被禁止或无法成功搜星";
                    break;
                case 5:
                    des = "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描";
                    break;
                default:
                    break;
            }
            LogUtils.debug(TAG + " location", "location status:" + status + ", " + desc + " " + des);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. Without a store, this is the point where location
        // lookup is started.
        loadProductDetail();
        updateCartCount();
        // Refreshes the cached freight rule, which refreshShopCar reads for the fee and tips.
        AppCommon.syncWaimaiFreightRule(getSelf());
    }

    @Override
    protected void onPause() {
        // Location updates are stopped whenever the screen leaves the foreground, before the
        // superclass pause.
        stopLocation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed before the superclass teardown. It must not be used
        // after this point.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();

        if (buyNowPopup != null) {
            buyNowPopup.H();
            buyNowPopup = null;
        }
        stopLocation();
        if (socialHelper != null) {
            socialHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Back collapses an expanded cart sheet first, then steps back through WebView history, and
     * only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (cartSheetBehavior != null &&
                cartSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            cartSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
