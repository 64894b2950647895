/*
 * Shows one store's takeout menu: rotating banners, a grid of hot items, a notice line, and a
 * product list grouped by tag, with a cart bar and a pull-up cart sheet. On create it starts four
 * separate requests. The tag request then triggers a chain that fetches products one tag at a
 * time; when the chain ends, empty tags are dropped and the cart is synced. Cart edits go to the
 * server and resync through AppCommon. The result comes back as a WaimaiShoppingCartEvent, which
 * updates the cart views and the per-product counts, and opens order submission when its type is
 * 1. The store read from the intent is shared by every request, and most actions stop with a toast
 * when it is null.
 */
package com.dorvizo.casamiel.main.ui.takeout.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.main.dialog.WaiMaiSelectProductPopDialog;
import com.dorvizo.casamiel.main.modle.bean.my.SysConfigBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.GoodsBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ItemBean;
import com.dorvizo.casamiel.main.modle.bean.store.detail.ProductDetailBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiFreightRuleBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiProductBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiTagsBean;
import com.dorvizo.casamiel.main.modle.event.ReselectStoreEvent;
import com.dorvizo.casamiel.main.modle.event.WaiMaiFreightRuleEvent;
import com.dorvizo.casamiel.main.modle.event.WaimaiShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.recycleview.GridSpacingItemDecoration;
import com.dorvizo.casamiel.main.ui.takeout.adapter.WaimaiHotAdapter;
import com.dorvizo.casamiel.main.ui.takeout.view.ListContainer;
import com.dorvizo.casamiel.main.ui.takeout.view.PopCarView;
import com.dorvizo.casamiel.main.ui.takeout.view.ShopCarView;
import com.dorvizo.casamiel.utils.ActivityStack;
import com.dorvizo.casamiel.utils.AnimUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.ms.banner.Banner;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BannerImageLoader;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;
import unnamed.SystemVersionApi;
import unnamed.WaiMaiApi;

public class TakeOutActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable StoreBean that initData reads; without it the store
     * stays null.
     */
    public static final String STORE_KEY = "store";

    private ImageButton backButton;
    private TextView titleView;
    private CoordinatorLayout rootView2;
    private AppBarLayout appBarLayout;
    private Banner banner;
    private RecyclerView hotRecyclerView;
    private TextView noticeView;
    private LinearLayout containerLayout;
    private ListContainer listContainer;
    private View blackView;
    private ShopCarView shopCarView;
    private PopCarView popCarView;
    /**
     * Behavior of the pop-up cart sheet; it is shared with the cart bar, and onBackPressed uses it
     * to collapse the sheet before leaving.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Store every request is scoped to; when null, cart, detail and product calls return early.
     */
    private StoreBean store;
    private List<BannerInfoBean> bannerList;
    private List<BannerInfoBean> hotProductList;
    private WaimaiHotAdapter hotAdapter;
    private ArrayList<WaiMaiTagsBean> tagList;
    private WaiMaiSelectProductPopDialog selectProductDialog;
    /**
     * Last cart contents delivered by a cart event, filled in place; totals, the badge, the sheet
     * and the checkout checks all read this list.
     */
    private ArrayList<WaiMaiCartBean> cartList = new ArrayList<>();
    /**
     * Index into tagList of the tag whose products are being fetched; the chain resets it to 0 at
     * its start and after its last tag.
     */
    private int tagIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the banner, hot item, notice and tag requests; their callbacks write into the
        // lists, adapter and views that initView and initData set up.
        loadData();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        titleView = findViewById(R.id.tv_title);
        rootView2 = findViewById(R.id.rootview);
        appBarLayout = findViewById(R.id.app_bar_title);
        banner = findViewById(R.id.banner);
        hotRecyclerView = findViewById(R.id.mRecycleView_hot);
        noticeView = findViewById(R.id.tv_notice);
        containerLayout = findViewById(R.id.ll_container);
        listContainer = findViewById(R.id.list_container);
        blackView = findViewById(R.id.view_black);
        shopCarView = findViewById(R.id.view_shop_car);
        popCarView = findViewById(R.id.view_car_container);
        // BottomSheetBehavior.from throws unless popCarView is a CoordinatorLayout child with a
        // bottom sheet behavior, so the layout must provide one.
        bottomSheetBehavior = BottomSheetBehavior.from(popCarView);
        // The cart bar gets the sheet behavior, the dimming view and the sheet, so it can drive
        // the sheet itself.
        shopCarView.setBehavior(bottomSheetBehavior, blackView, popCarView);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(STORE_KEY)) {
            store = (StoreBean) bundle.getSerializable(STORE_KEY);
            titleView.setText(store.getStoreName());
        }
        bannerList = new ArrayList<>();
        hotProductList = new ArrayList<>();
        tagList = new ArrayList<>();
        // The container holds this same list instance; setTags, attachProductsToTag and
        // removeEmptyTags change it and pass it again.
        listContainer.setData(tagList);

        // Three columns, matching the span count given to the 10dp spacing decoration below.
        hotRecyclerView.setLayoutManager(new GridLayoutManager(getSelf(), 3));
        hotRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(3, DensityUtils.dp2px(10.0F), false));
        hotAdapter = new WaimaiHotAdapter(hotProductList);
        // The adapter reads hotProductList by reference, so setHotProducts refills that list in
        // place instead of replacing it.
        hotAdapter.bindToRecyclerView(hotRecyclerView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        hotAdapter.setOnItemClickListener((adapter, view, position) ->
                onHotItemClick(adapter, view, position));
        listContainer.setOnCustomClickListener(new ListContainer.ProductClickListener() {
            @Override
            public void onProductClick(View view, int groupPosition, int childPosition, WaiMaiProductBean goodsBean) {
                WaimaiProductDetailActivity.start(getSelf(), store, goodsBean.getProductId());
            }

            @Override
            public void onProductLongClick(View view, int groupPosition, int childPosition, WaiMaiProductBean goodsBean, long state) {
                // state is the product's count after the change. Without a login it is rolled back
                // by one, floored at 0: state 3 becomes 2, and state 0 stays 0.
                if (!AppCommon.isLoggedIn(getSelf())) {
                    // not logged in: undo the count change and go to login
                    if (goodsBean != null) {
                        goodsBean.setCount(state - 1 >= 0 ? state - 1 : 0);
                        if (listContainer != null)
                            listContainer.notifyAdapters();
                    }
                    AppCommon.showNotLoggedInDialog(getSelf());
                    return;
                }
                // A product not yet in the stored cart is added with quantity 1. If it is already
                // there, a count of 0 removes it, and any other count is sent as the new quantity.
                if (!isInCart(goodsBean.getGoodeBaseId())) {
                    addToCart(null, goodsBean.getGoodeBaseId());
                } else {
                    if (state == 0)
                        reduceCartQuantity(goodsBean.getGoodeBaseId(), (int) state);
                    else
                        setCartQuantity(goodsBean.getGoodeBaseId(), (int) state);
                }
            }

            @Override
            public void onProductAdd(View view, int groupPosition, int childPosition, WaiMaiProductBean goodsBean) {
                // The add button does not add directly; it loads the detail and opens the spec
                // dialog, whose number changes do the cart calls.
                loadProductDetail(goodsBean);
            }
        });
        popCarView.setOnCustomClickListener(new PopCarView.CartClickListener() {
            @Override
            public void onClearCart() {
                clearAllCart();
            }

            @Override
            public void onClearDisabledGoods() {
                clearDisabledGoods();
            }

            @Override
            public void onCartItemClick(View view, int position, int count, WaiMaiCartBean goodsBean) {
                // A positive count from the sheet sets the quantity; zero or less goes to the
                // remove call.
                if (goodsBean != null) {
                    if (count > 0)
                        setCartQuantity(goodsBean.getGoodsBaseId(), count);
                    else
                        reduceCartQuantity(goodsBean.getGoodsBaseId(), count);
                }
            }
        });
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

    /**
     * Link type 6 opens product detail, using the link as the product id. If the link is not
     * numeric, the error is only printed and nothing opens. Other link types go to
     * BannerLinkHelper.
     */
    private void onHotItemClick(BaseQuickAdapter adapter, View view, int position) {
        BannerInfoBean bean = hotProductList.get(position);
        if (bean.getLinkType() == 6) {
            try {
                WaimaiProductDetailActivity.start(getSelf(), store, Integer.parseInt(bean.getLink()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            BannerLinkHelper.openBanner(getSelf(), bean);
        }
    }

    private void openCustomerService() {
        // Opens the Unicorn customer service screen with a fixed title string.
        ConsultSource source = new ConsultSource(null, null, "");
        Unicorn.openServiceActivity(getSelf(), "糖果屋客服", source);
    }

    @Override
    public void onSingleClick(View view) {
        if (view.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

    private void showProductDialog(ProductDetailBean bean) {
        // The dialog is built once and reused, so its listener is attached only here; later calls
        // only rebind data.
        if (selectProductDialog == null) {
            selectProductDialog = WaiMaiSelectProductPopDialog
                    .create(getSelf())
                    .setOnGoodsSelectListener(new WaiMaiSelectProductPopDialog.OnGoodsSelectListener() {
                        @Override
                        public void onGoodsSelected(List<ItemBean> list, GoodsBean goodsBean) {

                        }

                        @Override
                        public void onNumberChanged(View target, GoodsBean goodsBean, int quantity) {
                            // Uses the same add, set or remove rule as the long click. The tapped
                            // view is passed to addToCart so the fly-to-cart animation can start
                            // from it.
                            if (goodsBean == null) {
                                AppUtils.showToast(getSelf(), "请选择一个商品");
                                return;
                            }
                            if (!AppCommon.isLoggedIn(getSelf())) {
                                // Without a login, refreshSelectedGoods is called on the dialog
                                // before the login prompt.
                                selectProductDialog.refreshSelectedGoods();
                                AppCommon.showNotLoggedInDialog(getSelf());
                                return;
                            }
                            if (!isInCart(goodsBean.getGoodsBaseId())) {
                                addToCart(target, goodsBean.getGoodsBaseId());
                            } else {
                                if (quantity == 0)
                                    reduceCartQuantity(goodsBean.getGoodsBaseId(), quantity);
                                else
                                    setCartQuantity(goodsBean.getGoodsBaseId(), quantity);
                            }
                        }
                    });
        }
        // A null detail leaves the dialog untouched and unshown.
        if (bean != null) {
            selectProductDialog.bindData(bean);
            selectProductDialog.d();
        }
    }

    /**
     * The four requests are independent, and their callbacks may arrive in any order.
     */
    private void loadData() {
        loadBanners();
        loadHotProducts();
        loadNotice();
        loadTags();
    }

    private void loadBanners() {
        // The booth code picks which booth list is fetched; loadHotProducts uses the same API with
        // another code.
        StoreApi.getInstance().getBoothList(getSelf(), "HkTBAq", new SimpleApiCallback<List<BannerInfoBean>>() {

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                setBanners(data);
            }
        });
    }

    private void setBanners(List<BannerInfoBean> data) {
        if (bannerList == null)
            bannerList = new ArrayList<>();
        // Null or empty data leaves bannerList empty, but the banner is still configured and
        // started.
        bannerList.clear();
        if (data != null && !data.isEmpty())
            bannerList.addAll(data);
        banner.setAutoPlay(true)
                .setDelayTime(5 * 1000)
                .setLoop(true)
                .setBannerStyle(0)
                .setPages(bannerList, new BannerImageLoader())
                .setOnBannerClickListener((data1, position) -> onBannerClick(data1, position))
                .start();
    }

    private void onBannerClick(List data, int position) {
        // The position indexes bannerList, not the data argument. Link type 6 follows the same
        // rule as the hot items.
        BannerInfoBean bean = bannerList.get(position);
        if (bean.getLinkType() == 6) {
            try {
                WaimaiProductDetailActivity.start(getSelf(), store, Integer.parseInt(bean.getLink()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            BannerLinkHelper.openBanner(getSelf(), bean);
        }
    }

    private void loadHotProducts() {
        StoreApi.getInstance().getBoothList(getSelf(), "2ekKdx", new SimpleApiCallback<List<BannerInfoBean>>() {

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                // Logs the whole response as JSON at debug level.
                LogUtils.debug(logTag, "hotProduct: " + new Gson().toJson(data));
                setHotProducts(data);
            }
        });
    }

    private void setHotProducts(List<BannerInfoBean> data) {
        if (hotProductList == null)
            hotProductList = new ArrayList<>();
        hotProductList.clear();
        if (data != null && !data.isEmpty())
            hotProductList.addAll(data);
        hotAdapter.notifyDataSetChanged();
    }

    private void loadNotice() {
        SystemVersionApi.getInstance().getConfigByKey(getSelf(), "WaimaiBroadcast", false, new SimpleApiCallback<SysConfigBean>() {

            @Override
            public void onError(int errCode, String errorMsg) {
                // On error no toast is shown; setNotice falls back to its built-in text.
                setNotice((SysConfigBean) null);
            }

            @Override
            public void onSuccess(SysConfigBean data) {
                setNotice(data);
            }
        });
    }

    private void setNotice(SysConfigBean data) {
        if (noticeView != null)
            noticeView.setText(String.format("公告: %s", data != null ? data.getConfigValue() : "糖果屋外卖商城正式上线啦~"));
    }

    private void loadTags() {
        WaiMaiApi.getInstance().getTagsList(getSelf(), true, new SimpleApiCallback<List<WaiMaiTagsBean>>() {

            @Override
            public void onSuccess(List<WaiMaiTagsBean> data) {
                setTags(data);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }
        });
    }

    // Loads the products of one tag at a time; the next tag is requested once this one finishes
    private void loadTagProducts(boolean first) {
        // Only the first call of a chain resets the index; each later call reuses the incremented
        // tagIndex.
        if (first)
            tagIndex = 0;
        // With no store, the chain ends as if at its last tag, so removeEmptyTags then drops every
        // tag without products.
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            onTagProductsLoaded(null, true);
            return;
        }
        // An empty tag list or an index past the end also ends the chain at once.
        if (tagList == null || tagList.isEmpty() || tagIndex >= tagList.size()) {
            onTagProductsLoaded(null, true);
            return;
        }
        // Computed before the request and captured by the callback. For example, with 3 tags,
        // index 2 is last.
        boolean isLast = tagIndex == tagList.size() - 1;
        Map<String, Object> params = new HashMap<>();
        params.put("tagid", tagList.get(tagIndex).getTagBaseId());
        params.put("storeId", store.getStoreId());
        params.put("pageindex", 1);
        // Page 1 with size 9999 fetches the whole tag in one request.
        params.put("pagesize", 9999);
        WaiMaiApi.getInstance().getProductList(getSelf(), params, new SimpleApiCallback<List<WaiMaiProductBean>>() {

            @Override
            public void onSuccess(List<WaiMaiProductBean> data) {
                onTagProductsLoaded(data, isLast);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
                // Failure still advances the chain, so one bad tag does not stop the rest; a tag
                // left without products is removed at the end.
                onTagProductsLoaded(null, isLast);
            }
        });
    }

    private void loadProductDetail(WaiMaiProductBean bean) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        if (bean == null) {
            AppUtils.showToast(getSelf(), "暂无商品信息");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeid", store.getStoreId());
        params.put("productid", bean.getProductId());
        WaiMaiApi.getInstance().getProductDetail(getSelf(), params, new SimpleApiCallback<ProductDetailBean>() {

            @Override
            public void onSuccess(ProductDetailBean data) {
                // Opens or refreshes the spec dialog with the loaded detail.
                showProductDialog(data);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }
        });
    }

    private void addToCart(View target, int goodsBaseId) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", goodsBaseId);
        // Each call adds exactly one unit; later changes go through setCartQuantity.
        params.put("quantity", 1);
        WaiMaiApi.getInstance().addToShoppingCart(getSelf(), params, new SimpleApiCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // The animation needs a source view; the long-click path passes null and skips it.
                if (target != null)
                    AnimUtils.playAddToCartAnimation(target, shopCarView.cartIcon, getSelf(), rootView2);
                refreshCart();
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
                if (selectProductDialog != null && selectProductDialog.m())
                    selectProductDialog.refreshSelectedGoods();
            }
        });
    }

    private void refreshCart() {
        if (store == null)
            return;
        // Sync type 0 only updates the views when the cart event arrives; openShopCart uses type
        // 1, which continues to checkout.
        AppCommon.syncWaimaiCart(store.getStoreId(), 0);
    }

    private void openShopCart() {
        if (store == null)
            return;
        AppCommon.syncWaimaiCart(store.getStoreId(), 1);
    }

    private void setCartQuantity(int productId, int count) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", productId);
        // count is the full new quantity, not a difference.
        params.put("quantity", count);
        WaiMaiApi.getInstance().changeShoppingCartQuantity(getSelf(), params, new SimpleApiCallback<String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
                if (selectProductDialog != null && selectProductDialog.m())
                    selectProductDialog.refreshSelectedGoods();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshCart();
            }
        });
    }

    private void reduceCartQuantity(int productId, int count) {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        params.put("goodsBaseId", productId);
        // Callers pass 0 or less here as the quantity.
        params.put("quantity", count);
        WaiMaiApi.getInstance().removeFromShoppingCart(getSelf(), params, new SimpleApiCallback<String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
                if (selectProductDialog != null && selectProductDialog.m())
                    selectProductDialog.refreshSelectedGoods();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshCart();
            }
        });
    }

    private void clearDisabledGoods() {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        // Removes from the server cart the items the API treats as out of stock, then resyncs.
        WaiMaiApi.getInstance().removeNoStockItems(getSelf(), params, new SimpleApiCallback<String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshCart();
            }
        });
    }

    private void clearAllCart() {
        if (store == null) {
            AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("storeId", store.getStoreId());
        WaiMaiApi.getInstance().cleanShoppingCart(getSelf(), params, new SimpleApiCallback<String>() {

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(int errCode, String errorMsg) {
                AppUtils.handleErrorCode(getSelf(), errCode, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshCart();
            }
        });
    }

    private void setTags(List<WaiMaiTagsBean> data) {
        // A null or empty response keeps the current tags and starts no product loads.
        if (data != null && !data.isEmpty()) {
            if (tagList == null)
                tagList = new ArrayList<>();
            tagList.clear();
            tagList.addAll(data);
            listContainer.setData(tagList);
            // Starts the sequential per-tag product chain at index 0.
            loadTagProducts(true);
        }
    }

    private void onTagProductsLoaded(List<WaiMaiProductBean> products, boolean last) {
        // Products go on a copy, so the tag does not share the callback's list.
        if (products != null && !products.isEmpty())
            attachProductsToTag(new ArrayList<>(products));
        if (!last) {
            tagIndex++;
            loadTagProducts(false);
        } else {
            // After the last tag: reset the index, prune empty tags, then sync the cart so the new
            // products get their counts marked.
            tagIndex = 0;
            removeEmptyTags();
            refreshCart();
        }
    }

    private void attachProductsToTag(List<WaiMaiProductBean> products) {
        if (tagList == null || tagList.isEmpty() || products == null || products.isEmpty())
            return;
        // The tag is found by the first product's tagId, not by tagIndex; if no tag has that id,
        // the products are not attached.
        int tagId = products.get(0).getTagId();
        for (int index = 0; index < tagList.size(); index++) {
            if (tagList.get(index).getTagBaseId() != tagId)
                continue;
            tagList.get(index).setProductList(products);
            listContainer.setData(tagList);
            break;
        }
    }

    private void removeEmptyTags() {
        if (tagList == null || tagList.isEmpty())
            return;
        // The iterator's remove is needed to delete while looping; null tags are removed too.
        Iterator<WaiMaiTagsBean> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            WaiMaiTagsBean bean = iterator.next();
            if (bean != null && bean.getProductList() != null && !bean.getProductList().isEmpty())
                continue;
            iterator.remove();
        }
        listContainer.setData(tagList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(WaimaiShoppingCartEvent event) {
        // Refilled in place because popCarView was given this same list.
        cartList.clear();
        cartList.addAll(event.getList());
        if (popCarView != null)
            popCarView.setData(cartList);
        refreshCartView();
        markProductCounts(event.getList());
        // Type 0 only refreshes the display.
        if (event.getType() == 0)
            return;
        // type 1: the cart was loaded for checkout
        if (event.getType() == 1) {
            // Only the activity on top continues, so a type 1 event while another screen is in
            // front does not open checkout from here.
            if (!ActivityStack.getInstance().isTopActivity(getSelf()))
                return;
            if (store == null) {
                AppUtils.showToast(getSelf(), "门店信息已失效，请重新选择");
                return;
            }
            if (!checkCanOrder())
                return;
            SubmitWaimaiOrderActivity.start(getSelf(), store, cartList);
        }
    }

    private boolean checkCanOrder() {
        // Refused when the close flag is 1, or when both the self-take and delivery flags are 0.
        if (store.getIsWaimaiClose() == 1 || (store.getIsWaimaiSelfTake() == 0 && store.getIsWaimaiOpenSend() == 0)) {
            AppUtils.showToast(getSelf(), "该门店暂不支持外卖服务");
            return false;
        }
        if (cartList == null || cartList.isEmpty()) {
            AppUtils.showToast(getSelf(), "购物车为空,请添加商品");
            return false;
        }
        for (int index = 0; index < cartList.size(); index++) {
            WaiMaiCartBean bean = cartList.get(index);
            // Every line must have status 1 and a quantity no greater than stock. For example,
            // quantity 3 with stock 2 blocks the order.
            if (bean.getStatus() == 1 && bean.getGoodsQuantity() <= bean.getStockQuantity())
                continue;
            AppUtils.showToast(getSelf(), "部分产品已失效，请清除不可购买商品");
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReselectStoreEvent(ReselectStoreEvent event) {
        if (event == null)
            return;
        // Choosing another store closes this menu, since all its data is tied to the old store.
        ActivityCompat.finishAfterTransition(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreightRuleEvent(WaiMaiFreightRuleEvent event) {
        // A new freight rule changes the fee and the tips, so the bar is recomputed.
        refreshCartView();
    }

    private void refreshCartView() {
        if (shopCarView != null) {
            // The freight is computed by AppCommon from the same rounded total shown as the
            // amount.
            shopCarView.updateAmount(getCartTotalPrice(), AppCommon.calcWaimaiFreight(getSelf(), getCartTotalPrice()));
            shopCarView.updateBadge(getCartTotalCount());
            WaiMaiFreightRuleBean rule = AppCommon.getWaimaiFreightRule(getSelf());
            if (rule != null)
                shopCarView.setTipsText(rule.getFreightTips());
        }
    }

    private void markProductCounts(ArrayList<WaiMaiCartBean> list) {
        if (list == null || tagList == null)
            return;
        for (WaiMaiTagsBean tag : tagList) {
            List<WaiMaiProductBean> products = tag.getProductList();
            if (products == null)
                continue;
            for (WaiMaiProductBean product : products) {
                // Quantities from every cart line whose productBaseId matches are added up: lines
                // of 2 and 1 give 3. A product with no match is reset to 0.
                long count = 0;
                for (WaiMaiCartBean cart : list) {
                    if (product.getProductId() == cart.getProductBaseId())
                        count += cart.getGoodsQuantity();
                }
                product.setCount(count);
            }
        }
        if (listContainer != null)
            listContainer.notifyAdapters();
    }

    private boolean isInCart(int productId) {
        // This local list shadows the field; it checks the cart stored in AppCommon by
        // goodsBaseId.
        ArrayList<WaiMaiCartBean> cartList = AppCommon.getWaimaiCart(getSelf());
        if (cartList != null) {
            for (WaiMaiCartBean bean : cartList) {
                if (bean.getGoodsBaseId() == productId)
                    return true;
            }
        }
        return false;
    }

    private int getCartTotalCount() {
        int count = 0;
        for (int index = 0; index < cartList.size(); index++) {
            WaiMaiCartBean bean = cartList.get(index);
            // Null entries are skipped; the result is the sum of all quantities.
            if (bean != null)
                count += bean.getGoodsQuantity();
        }
        return count;
    }

    // Sum of price * quantity, rounded half-up to two decimals
    private double getCartTotalPrice() {
        BigDecimal bigDecimal = new BigDecimal("0");
        for (int index = 0; index < cartList.size(); index++) {
            WaiMaiCartBean bean = cartList.get(index);
            if (bean != null) {
                // Double.toString keeps the short decimal form, so 12.5 becomes exactly 12.5 and
                // not a long binary expansion. For example, 12.5 × 3 = 37.5.
                BigDecimal price = new BigDecimal(Double.toString(bean.getPrice()));
                BigDecimal quantity = new BigDecimal(Integer.toString(bean.getGoodsQuantity()));
                bigDecimal = bigDecimal.add(price.multiply(quantity));
            }
        }
        // Dividing by 1 at scale 2 with HALF_UP only rounds: 10.005 becomes 10.01.
        return bigDecimal.divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the cart and the freight rule on every resume, so edits made on other screens
        // show here.
        refreshCart();
        AppCommon.syncWaimaiFreightRule(getSelf());
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded cart sheet; only a second press leaves.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            super.onBackPressed();
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // the list container fills the visible window below the title bar, above the cart bar
        if (containerLayout != null) {
            // Falls back to 40dp while the app bar has no measured height.
            int topHeight = appBarLayout.getHeight() > 0 ? appBarLayout.getHeight() : DensityUtils.dp2px(40.0F);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int rootHeight = rect.height();
            ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
            // Skips the update when the height already matches, avoiding a needless relayout. For
            // example, 2000 px visible, 65dp = 195 px at density 3, and a 120 px bar give 1685 px.
            if (params.height == rootHeight - DensityUtils.dp2px(65.0F) - topHeight)
                return;
            // -1 is MATCH_PARENT.
            params.width = -1;
            params.height = rootHeight - DensityUtils.dp2px(65.0F) - topHeight;
            containerLayout.setLayoutParams(params);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_out;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }
}
