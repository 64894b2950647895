/*
 * Shows one mall product by id: a banner, title, price and chosen spec on top, and a WebView with
 * the product's detail page below. onResume fetches the detail once; bindProduct stores it in
 * product, fills the views, loads the detail URL and preselects a default goods entry. The product
 * field gates the buy popup, and detailUrl gates sharing. A popup callback sends the chosen goods
 * either to addToCart or to buyNow, which passes a single order line to QGSSubmitOrderActivity.
 * Cart events update the badge, and the nested scroll position keeps the two tabs in step with the
 * WebView's height.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BuyNowPopupWindow;
import com.dorvizo.casamiel.common.SocialSharePopup;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.SalePropertyBean;
import com.dorvizo.casamiel.main.modle.event.QGSShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.socialHelper.SocialHelper;
import com.dorvizo.casamiel.utils.SocialUtil;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.HtmlUtils;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.MyWebView;
import com.dorvizo.casamiel.widget.slidedetail.SlideDetailsLayout;
import com.ms.banner.Banner;
import com.ms.banner.holder.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionListener;
import unnamed.MallApi;
import unnamed.PermissionHelper;
import unnamed.ShareInfo;
import unnamed.ShareInfoFactory;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

public class QGSProductDetailActivity extends BaseActivity implements ActionListener{

    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleText;
    private Banner banner;
    private TextView productTitleText;
    private TextView productSubtitleText;
    private TextView priceText;
    private TextView propertyText;
    private TextView discountTag;
    private RelativeLayout kefuLayout;
    private RelativeLayout cartLayout;
    private TextView cartCountText;
    private Button addCartButton;
    private Button orderNowButton;
    private SocialSharePopup sharePopup;
    private BuyNowPopupWindow buyNowPopup;
    private SlideDetailsLayout slideDetailsLayout;
    private ScrollView scrollView;
    private TextView tab1;
    private TextView tab2;
    private NestedScrollView nestScrollView;
    private MyWebView webView;
    private ImageView pssmImage;
    /**
     * Read from the "id" extra in initData; if the extra is absent it stays 0 and that id is still
     * sent to getGoodDetail.
     */
    private int productId;

    private SocialHelper socialHelper;
    /**
     * Empty until loadDetailUrl runs after the product is bound, and the share button checks this
     * before opening the share popup.
     */
    private String detailUrl = "";

    /**
     * Null until the detail request succeeds. Once it is set, loadProductDetail returns early, so
     * the product is fetched only once per activity instance.
     */
    private ProductDetailBean product;

    /**
     * Puts the id under the same "id" key that initData reads back.
     */
    public static void start(Context context, int productId) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", productId);
        ActivityUtils.startActivityWithBundle(context, QGSProductDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the helper is already set while the base class's
        // onCreate runs.
        socialHelper = SocialUtil.INSTANCE.socialHelper;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        shareButton = findViewById(R.id.ib_share);
        banner = findViewById(R.id.banner);
        titleText = findViewById(R.id.tv_title);
        productTitleText = findViewById(R.id.tv_product_title);
        productSubtitleText = findViewById(R.id.tv_product_subtitle);
        priceText = findViewById(R.id.tv_price);
        propertyText = findViewById(R.id.tv_propery);
        discountTag = findViewById(R.id.tv_tag_discount);
        kefuLayout = findViewById(R.id.rl_kefu);
        cartLayout = findViewById(R.id.rl_shoppingcart);
        cartCountText = findViewById(R.id.tv_cart_count);
        addCartButton = findViewById(R.id.btn_add_shoppingcart);
        orderNowButton = findViewById(R.id.btn_order_now);
        slideDetailsLayout = findViewById(R.id.dragLayout);
        scrollView = findViewById(R.id.scrollView);
        tab1 = findViewById(R.id.mTab1);
        tab2 = findViewById(R.id.mTab2);
        nestScrollView = findViewById(R.id.nestScrollView);
        webView = findViewById(R.id.webView);
        pssmImage = findViewById(R.id.iv_pssm);

        initWebView();
    }

    /**
     * JavaScript and DOM storage are turned on, caching is off, and wide viewport plus overview
     * mode fit the page to the view width.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 设置加载出来的页面的宽度
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // 设置可以访问https和http混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url == null) {
                    return false;
                }
                try {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If no app can take the intent, startActivity throws. Returning true still
                    // stops the WebView from trying to load that scheme itself.
                    return true;
                }
                webView.loadUrl(url);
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
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("id")) {
            productId = extras.getInt("id");
        }

        // The banner keeps its width from the layout and takes its height from DensityUtils.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = DensityUtils.getBannerHeight(getSelf());
        banner.setLayoutParams(params);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        propertyText.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        orderNowButton.setOnClickListener(this);

        // The cast picks NestedScrollView's listener type for the lambda. Each scroll change
        // re-derives which tab to highlight.
        nestScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScroll(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
        // 设置默认选项卡
        selectTab(0);
        tab1.setOnClickListener(new QGSProductDetailActivity.TabClickListener(0));
        tab2.setOnClickListener(new QGSProductDetailActivity.TabClickListener(1));
    }

    /**
     * The WebView's height is the dividing line. For example, with a WebView 1200 px tall, scrollY
     * 800 selects tab 0 and scrollY 1300 selects tab 1.
     */
    private void onScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (webView == null) {
            return;
        }
        if (scrollY < webView.getHeight()) {
            selectTab(0);
        } else {
            selectTab(1);
        }
    }

    @Override
    public void onShareSuccess(int sign) {
        if (sharePopup != null) {
            sharePopup.dismissPopup();
        }
    }

    @Override
    public void onShareError(String message) {
        AppUtils.showToast(getSelf(), message);
    }

    /**
     * Both the property row and the order-now button open the popup in buy mode (1). Only the
     * add-to-cart button uses cart mode (0).
     */
    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_share:
                if (TextUtils.isEmpty(detailUrl)) {
                    AppUtils.showToast(getSelf(), "暂无分享信息");
                    return;
                }
                showShareDialog();
                break;
            case R.id.rl_kefu:
                PermissionHelper.callPhone(getSelf(), "0000-00000000");
                break;
            case R.id.rl_shoppingcart:
                ActivityUtils.startActivity(getSelf(), ShoppingCartActivity.class);
                break;
            case R.id.tv_propery:
            case R.id.btn_order_now:
                showBuyPopup(1);
                break;
            case R.id.btn_add_shoppingcart:
                showBuyPopup(0);
                break;
            default:
                break;
        }
    }

    /**
     * The popup is created lazily and reused, so its item listener is attached only once.
     */
    private void showShareDialog() {
        if (sharePopup == null) {
            sharePopup = new SocialSharePopup(getSelf());
            sharePopup.setOnItemClickListener((sign, type) -> shareTo(sign, type));
        }

        sharePopup.show();
    }

    /**
     * Only types 2, 3 and 4 are passed to the social helper; any other type is ignored, and sign
     * is not consulted.
     */
    private void shareTo(int sign, int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
                socialHelper.share(getSelf(), buildShareInfo(type), this);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the current detailUrl and the launcher icon. Title and subtitle fall back to empty
     * strings if the product has not loaded yet.
     */
    private ShareInfo buildShareInfo(int type) {
        return ShareInfoFactory.createWebShare(type,
                detailUrl, R.mipmap.ic_launcher,
                product == null ? "" : product.getTitle(),
                product == null ? "" : product.getSubTitle()
                );
    }

    /**
     * Any value other than 1 highlights the first tab.
     */
    private void selectTab(int type) {
        if (type != 1) {
            tab1.setSelected(true);
            tab2.setSelected(false);
        } else {
            tab1.setSelected(false);
            tab2.setSelected(true);
        }
    }
    /**
     * Does nothing until the product has loaded. The popup is built once from that first product,
     * but the callback is replaced on every call, so the type captured here decides what a later
     * confirm does.
     */
    private void showBuyPopup(int type) {
        if (product == null) {
            return;
        }
        if (buyNowPopup == null) {
            buyNowPopup = new BuyNowPopupWindow(getSelf(), product, 1, null);
        }
        buyNowPopup.setCallback(new BuyNowPopupWindow.BuyNowCallback() {
            @Override
            public void onStoreClick() {

            }

            @Override
            public void onItemsSelected(List<ItemBean> items, GoodsBean goods) {
                showSpec(items, goods);
            }

            @Override
            public void onBuyNow(GoodsBean goods, int quantity, int deliverType, String selectDate, String selectTime) {
                // Checks run in this order: a goods entry is chosen, the user is logged in, then
                // status 0 marks the item as delisted.
                if (goods == null) {
                    AppUtils.showToast(getSelf(), "请选择一件商品");
                    return;
                }
                if (!AppCommon.isLoggedIn(getSelf())) {
                    AppCommon.showNotLoggedInDialog(getSelf());
                    return;
                }
                // 判断下商品是否下架
                if (goods.getStatus() == 0) {
                    AppUtils.showToast(getSelf(), "该产品已下架");
                    return;
                }
                // Uses the type captured from the showBuyPopup call that last set this callback.
                if (type == 0) {
                    addToCart(goods, quantity);
                } else {
                    buyNow(goods, quantity, deliverType, selectDate, selectTime);
                }
            }
        });
        buyNowPopup.d();
        // The button label matches the mode: cart mode (0) or order mode.
        if (type == 0) {
            buyNowPopup.setButtonText("加入购物车");
        } else {
            buyNowPopup.setButtonText("立即下单");
        }
    }

    private void loadBanner() {
        StoreApi.getInstance().getBoothList(getSelf(), "Uj1QuM", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int code, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), code ,errorMsg);
                GlideUtils.loadResourceImage(getSelf(), pssmImage, R.drawable.pic_pssm);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                BannerInfoBean bean = data.get(0);
                GlideUtils.loadImage(getSelf(), pssmImage, bean.getImageUrl());
            }
        });
    }

    private void loadProductDetail() {
        if (product != null) {
            return;
        }
        MallApi.getInstance().getGoodDetail(getSelf(), productId, new SimpleApiCallback<ProductDetailBean>() {
            @Override
            public void onError(int code, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), code, errorMsg);
            }

            @Override
            public void onSuccess(ProductDetailBean data) {
                bindProduct(data);
            }
        });
    }

    /**
     * Fills the header from the product-level data first. selectDefaultGoods may then overwrite
     * the property text, price and discount tag with the values of a specific goods entry.
     */
    private void bindProduct(ProductDetailBean bean) {
        if (bean == null) {
            return;
        }
        product = bean;

        // Auto-play loops the product's image URL list every 5000 ms, and each page is built by
        // createBannerView.
        banner.setAutoPlay(true)
                .setDelayTime(5000)
                .setLoop(true)
                .setBannerStyle(1)
                .setIndicatorGravity(6)
                .setPages(bean.getImages(), (BannerViewHolder<String>) (context, position, url) -> {
                    return createBannerView(context, position, url);
                })
                .start();
        titleText.setText(bean.getTitle());
        productTitleText.setText(bean.getTitle());
        productSubtitleText.setText(bean.getSubTitle());

        discountTag.setVisibility(bean.isDiscount() ? View.VISIBLE : View.GONE);
        // The sale price is drawn large in brown. For a discounted product, ten spaces and a
        // smaller grey struck-through cost price follow, giving "¥price ¥cost".
        SpanUtils spanUtils = SpanUtils.with(priceText)
                .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getPrice())))
                .setForegroundColor(getResources().getColor(R.color.casamiel_brown))
                .setFontSize(29, true);
        if (bean.isDiscount()) {
            spanUtils.appendSpace(10)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(bean.getCostPrice())))
                    .setForegroundColor(getResources().getColor(R.color.gray_888))
                    .setFontSize(14, true)
                    .setStrikethrough();
        }
        spanUtils.create();
        // The first value of the first sale property is shown as a provisional label until a goods
        // entry is selected.
        List<SalePropertyBean> salePropertyList = bean.getSalePropertyList();
        if (salePropertyList != null && salePropertyList.size() > 0) {
            List<ItemBean> itemList = salePropertyList.get(0).getItemList();
            if (itemList != null && itemList.size() > 0) {
                propertyText.setText(itemList.get(0).getPropertyValue());
            }
        }
        // Loading the detail URL here also sets detailUrl, which is what enables sharing.
        loadDetailUrl(bean.getProductBaseId());
        selectDefaultGoods();
    }

    private static View createBannerView(Context context, int position, String url) {
        // FIT_XY stretches each image to fill the banner page, ignoring its aspect ratio.
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideUtils.loadImage(context, view, url);
        return view;
    }

    /**
     * Walks the sale properties in order and stops at the first item whose value equals one of the
     * three listed size labels. If no item matches, the first goods entry is shown instead.
     */
    private void selectDefaultGoods() {
        if (product == null) {
            return;
        }
        List<SalePropertyBean> salePropertyList = product.getSalePropertyList();
        if (salePropertyList == null || salePropertyList.size() <= 0) {
            return;
        }
        for (int i = 0; i < salePropertyList.size(); i++) {
            SalePropertyBean bean = salePropertyList.get(i);
            if (bean == null) {
                continue;
            }
            List<ItemBean> itemList = bean.getItemList();
            if (itemList == null || itemList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < itemList.size(); j++) {
                ItemBean itemBean = itemList.get(j);
                if (itemBean == null) {
                    continue;
                }
                if (TextUtils.equals(itemBean.getPropertyValue(), "8寸")
                        || TextUtils.equals(itemBean.getPropertyValue(), "8英寸")
                        || TextUtils.equals(itemBean.getPropertyValue(), "2磅")
                        ) {
                    // The label is set even if no goods entry carries this item. In that case the
                    // method returns with the price left at the product-level value.
                    propertyText.setText(itemBean.getPropertyValue());
                    List<GoodsBean> goodsList = product.getGoodsList();
                    if (goodsList == null || goodsList.size() <= 0) {
                        return;
                    }
                    for (int k = 0; k < goodsList.size(); k++) {
                        GoodsBean goodsBean = goodsList.get(k);
                        if (goodsBean == null) {
                            continue;
                        }
                        List<ItemBean> goodsTypeItemList = goodsBean.getGoodsTypeItemList();
                        // The match uses List.contains, so it depends on how ItemBean defines
                        // equals. The first goods entry whose item list contains the matched item
                        // wins.
                        if (goodsTypeItemList != null && goodsTypeItemList.contains(itemBean)) {
                            showSpec(goodsBean.getGoodsTypeItemList(), goodsBean);
                            return;
                        }
                    }
                    // A match ends the search even when no goods entry contains the item, so the
                    // first-goods fallback below is skipped.
                    return;
                }
            }
        }
        // 找不到8寸，就展示第一个
        List<GoodsBean> goodsList = product.getGoodsList();
        if (goodsList == null || goodsList.size() <= 0) {
            return;
        }
        GoodsBean goodsBean = goodsList.get(0);
        if (goodsBean == null) {
            return;
        }
        showSpec(goodsBean.getGoodsTypeItemList(), goodsBean);
    }

    /**
     * Joins the item values with commas. For example, values "A" and "B" give "A,B". Because the
     * check is on the text built so far, an empty first value is dropped, so "" then "B" gives
     * "B". A null list clears the label.
     */
    private void showSpec(List<ItemBean> items, GoodsBean goods) {
        String text = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemBean item = items.get(i);
                if (TextUtils.isEmpty(text)) {
                    text = item.getPropertyValue();
                } else {
                    text = text + "," + item.getPropertyValue();
                }
            }
        }
        propertyText.setText(text);
        // With no goods entry, only the label changes and the price keeps its previous text.
        if (goods != null) {
            discountTag.setVisibility(goods.isDiscount() ? View.VISIBLE : View.GONE);
            SpanUtils spanUtils = SpanUtils.with(priceText)
                    .append((CharSequence) String.format("¥%s", PriceFormatter.format(goods.getPrice())))
                    .setForegroundColor(getResources().getColor(R.color.casamiel_brown))
                    .setFontSize(29, true);
            if (goods.isDiscount()) {
                spanUtils.appendSpace(10)
                        .append((CharSequence) String.format("¥%s", PriceFormatter.format(goods.getCostPrice())))
                        .setForegroundColor(getResources().getColor(R.color.gray_888))
                        .setFontSize(14, true)
                        .setStrikethrough();
            }
            spanUtils.create();
        }
    }

    private void addToCart(GoodsBean goods, int quantity) {
        // Both a missing goods entry and a quantity of 0 or less get the same toast.
        if (goods == null || quantity <= 0) {
            AppUtils.showToast(getSelf(), "请选择一个数量大于0的产品");
            return;
        }
        // The cart stores the goods-level base id, not the product id.
        MallApi.getInstance().addToShoppingCart(getSelf(), goods.getGoodsBaseId(), quantity, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), code, errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "添加成功");
                // 刷新购物车
                AppCommon.syncQgsCart();
                if (buyNowPopup != null) {
                    buyNowPopup.H();
                }
            }
        });
    }

    /**
     * Builds a one-line order. The spec text comes from the on-screen property label, so it
     * reflects the last showSpec call. product is not null here because the popup can only be
     * opened after it loaded.
     */
    private void buyNow(GoodsBean goods, int quantity, int deliverType, String selectDate, String selectTime) {
        if (goods == null || quantity <= 0) {
            return;
        }
        ArrayList<OrderGoodsBean> list = new ArrayList<>();
        OrderGoodsBean bean = new OrderGoodsBean();

        bean.setGoodsBaseId(goods.getGoodsBaseId());
        bean.setGoodsImage(goods.getImgPath());
        bean.setGoodsPrice(goods.getPrice());
        bean.setCostPrice(goods.getCostPrice());
        bean.setGoodsPropery(propertyText.getText().toString().trim());
        bean.setGoodsQuantity(quantity);
        bean.setGoodsTitle(product.getTitle());
        bean.setProductBaseId(product.getProductBaseId());
        bean.setGoodsRelationId(goods.getRelationId());

        list.add(bean);
        submitOrder(list);
    }

    private void submitOrder(ArrayList<OrderGoodsBean> list){
        if (list == null || list.size() <= 0) {
            return;
        }
        QGSSubmitOrderActivity.launch(getSelf(), 0, list, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(QGSShoppingCartEvent event) {
        if (cartCountText == null || event == null || event.getList() == null) {
            return;
        }
        int count = 0;
        for (int i = 0; i < event.getList().size(); i++) {
            // Each list entry is cast to QGSShoppingCartBean, so the event list is expected to
            // hold only that type.
            QGSShoppingCartBean bean = (QGSShoppingCartBean) event.getList().get(i);
            count += bean.getGoodsQuantity();
        }
        // A total of zero or less hides the badge and also resets its text to "0".
        if (count <= 0) {
            cartCountText.setVisibility(View.GONE);
            cartCountText.setText(String.valueOf(0));
        } else {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    /**
     * The same URL is kept for sharing and loaded into the detail WebView.
     */
    private void loadDetailUrl(int productBaseId) {
        detailUrl = HtmlUtils.getProductTextUrl(productBaseId);
        webView.loadUrl(detailUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the detail only on the first resume, because product is set afterwards, while
        // the cart is re-synced on every resume so the badge is fresh after returning from the
        // cart screen.
        loadProductDetail();
        AppCommon.syncQgsCart();
    }

    @Override
    protected void onDestroy() {
        // 释放WebView缓存
        webView.clearCache(true);
        // The WebView is emptied and destroyed before super.onDestroy. The popup reference is
        // dropped, so a later showBuyPopup would build a new one.
        webView.removeAllViews();
        webView.destroy();
        if (buyNowPopup != null) {
            buyNowPopup.H();
            buyNowPopup = null;
        }
        if (socialHelper != null) {
            socialHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages opened inside the detail WebView before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgs_product_detail;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    /**
     * The scroll targets use the same boundary as onScroll: tab 0 scrolls to the top and tab 1 to
     * the WebView's height, so the scroll listener then highlights the tab that was tapped.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View view) {
            switch (tabIndex) {
                case 0:
                    if (nestScrollView != null) {
                        nestScrollView.fling(0);
                        nestScrollView.smoothScrollTo(0, 0);
                    }
                    break;
                case 1:
                    if (nestScrollView != null && webView != null) {
                        // The WebView's height is passed to fling as its velocity and also used as
                        // the smooth-scroll target.
                        nestScrollView.fling(webView.getHeight());
                        nestScrollView.smoothScrollTo(0, webView.getHeight());
                    }
                    break;
            }
        }
    }
}
