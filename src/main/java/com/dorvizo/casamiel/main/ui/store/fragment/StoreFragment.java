/*
 * Builds a store home screen as one RecyclerView of stacked sections: top banners, a category
 * sub-menu, an ad, hot sections, a logo row and product groups, laid out through vlayout's
 * VirtualLayoutManager and DelegateAdapter. initView sets up the recycler, and initData creates
 * one adapter per section around shared lists and wires their clicks to classify, product-detail
 * or banner-link screens. Once the fragment is loaded and visible, loadData either applies the
 * current store or sends the user to pick one, and each load method fills one section from the
 * store, product or system-time APIs. The category list gains a same-day entry only when the
 * server hour is before 18 and the selected store returns stock products.
 */
package com.dorvizo.casamiel.main.ui.store.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreProductBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.store.activity.CakeClassifyActivity;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectTakeSelfStoreActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.ADAdapter;
import com.dorvizo.casamiel.main.ui.store.adapter.BannerAdapter;
import com.dorvizo.casamiel.main.ui.store.adapter.HotAdapter;
import com.dorvizo.casamiel.main.ui.store.adapter.LogoAdapter;
import com.dorvizo.casamiel.main.ui.store.adapter.ProductAdapter;
import com.dorvizo.casamiel.main.ui.store.adapter.SubMenuAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import unnamed.ProductApi;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;
import unnamed.SystemVersionApi;

public class StoreFragment extends BaseFragment {

    private static final boolean enableBannerCache = true;

    private static final boolean enableAdCache = true;

    private static final boolean enableHotCache = true;
    private static final boolean enableProductCache = true;
    private static final boolean enableLogoCache = true;

    private static final boolean enableSubMenuCache = true;
    /**
     * Log tag used only by the debug message in loadClassics.
     */
    private String TAG = "StoreFragment";
    private ImageButton backButton;
    private TextView currentStoreText;


    private RecyclerView recyclerView;

    private DelegateAdapter delegateAdapter;

    private List<DelegateAdapter.Adapter> adapters;

    private BannerAdapter bannerAdapter;
    /**
     * Backing list for bannerAdapter; loadTopBanners clears and refills this same instance, so the
     * adapter only needs a notify.
     */
    private List<BannerInfoBean> banners;

    private SubMenuAdapter subMenuAdapter;
    /**
     * Categories shown by the sub-menu, also handed whole to CakeClassifyActivity by openClassify;
     * may hold an extra same-day entry at index 0.
     */
    private ArrayList<ClassicBean> classics;

    private ADAdapter adAdapter;

    private HotAdapter hotAdapter;

    private ProductAdapter productAdapter;
    /**
     * Product groups shown by productAdapter, replaced in place by setProducts.
     */
    private List<StoreProductBean> products;

    private int[] placeholderIds = new int[]{

            R.drawable.pic_banne,
    };

    private String[] sectionKeys = new String[]{"gCelKI", "NqEb4q", "vGleCE"};


    /**
     * Set on the first loadData that finds no current store, so the store-less home data is
     * fetched only once in that state.
     */
    private boolean hasLoadedStore;

    // 记录是否应该选择自提门店

    private boolean shouldSelectStore = true;
    /**
     * Store whose id drives loadProducts and addTodayTag; stays null until setStore receives a
     * non-null store.
     */
    private StoreBean store;
    /**
     * Main-looper handler, so the delayed layout refresh posted in initData runs on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void initView(View mView) {
        backButton = mView.findViewById(R.id.ib_back);
        currentStoreText = mView.findViewById(R.id.tv_current_store);

        recyclerView = mView.findViewById(R.id.mRecycleView);

        // vlayout needs its VirtualLayoutManager both on the RecyclerView and in the
        // DelegateAdapter built below, so the sections share one layout pass.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(virtualLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // A dedicated pool with per-type limits: view types 0 to 4 keep one recycled view each,
        // type 5 keeps up to ten.
        recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 1);
        viewPool.setMaxRecycledViews(1, 1); //设置缓存View的个数。
        viewPool.setMaxRecycledViews(2, 1);
        viewPool.setMaxRecycledViews(3, 1);
        viewPool.setMaxRecycledViews(4, 1);
        viewPool.setMaxRecycledViews(5, 10);

        //创建代理分发器，DelegateAdapter
        delegateAdapter = new DelegateAdapter(virtualLayoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

    }

    @Override
    protected void initData() {

        // Sections are appended in a fixed order: banner, sub-menu, ad, hot, logo, product.
        adapters = new LinkedList<>();
        //顶部动态布局

        banners = new ArrayList<>();
        // The banner adapter is built around the empty banners list, which loadTopBanners fills
        // later.
        bannerAdapter = new BannerAdapter(getActivity(), new LinearLayoutHelper(), banners);

        bannerAdapter.setClickListener(this::onBannerClick);
        adapters.add(bannerAdapter);


        //子按钮功能布局

        classics = new ArrayList<>();
        subMenuAdapter = new SubMenuAdapter(getActivity(), new LinearLayoutHelper(), classics);

        subMenuAdapter.setOnItemClickListener(this::onSubMenuItemClick);
        adapters.add(subMenuAdapter);

        adAdapter = new ADAdapter(getActivity(), new LinearLayoutHelper());

        adAdapter.setClickListener(new ADAdapter.AdClickListener() {
            @Override
            public void onAdClick(int position, BannerInfoBean banner) {
                if (banner == null) return;

                BannerLinkHelper.openBanner(getActivity(), banner);
            }

            @Override
            public void onTagClick() {
                // The tag tap opens a fixed web page through AppCommon rather than a banner link.
                AppCommon.openChildrensDay(getActivity(), "https://api.bakery.example/web/index.html");
            }
        });
        adapters.add(adAdapter);

        hotAdapter = new HotAdapter(getActivity(), new LinearLayoutHelper());
        adapters.add(hotAdapter);
        hotAdapter.setClickListener(this::onHotBannerClick);
        adapters.add(new LogoAdapter(getActivity(), new LinearLayoutHelper()));

        //商品栏动态模块
        products = new ArrayList<>();
        productAdapter = new ProductAdapter(getActivity(), new LinearLayoutHelper(), products);
        adapters.add(productAdapter);

        productAdapter.setClickListener(new ProductAdapter.ProductClickListener() {
            @Override
            public void onProductClick(View itemView, int position, StoreProductBean storeProductBean) {
                if (storeProductBean == null) return;
                // A product group tap opens the category screen for the group's tag id; nothing
                // happens if classics is still empty.
                openClassify(storeProductBean.getTagId());
            }

            @Override
            public void onSubItemClick(View itemView, int position, int subPosition, StoreProductBean.ProductListBean productListBean) {
                if (productListBean == null) return;
                openProductDetail(productListBean.getProductId());
            }

            // The cart button on a product opens its detail screen as well; no item is added here.
            @Override
            public void onSubCartClick(View itemView, int position, int subPosition, StoreProductBean.ProductListBean productListBean) {
                if (productListBean == null) return;
                openProductDetail(productListBean.getProductId());
            }
        });

        delegateAdapter.b(adapters);

        // Requests a fresh layout of the recycler one second after the sections are attached.
        mainHandler.postDelayed(this::refreshLayout, 1000);
    }





    /**
     * Top banner taps go straight to BannerLinkHelper; unlike the hot and ad handlers, a null
     * banner is not filtered out here.
     */
    private void onBannerClick(int position, BannerInfoBean banner) {
        BannerLinkHelper.openBanner(getActivity(), banner);
    }

    /**
     * Position indexes classics directly, so when the same-day entry sits at index 0 every other
     * category is one position later; its tag id of -100 is what gets passed on for that entry.
     */
    private void onSubMenuItemClick(View itemView, int position) {
        openClassify(classics.get(position).getTagBaseId());
    }

    private void onHotBannerClick(int position, BannerInfoBean banner) {
        if (banner == null) return;

        BannerLinkHelper.openBanner(getActivity(), banner);
    }



    private void refreshLayout() {
        recyclerView.requestLayout();
    }

    /**
     * Opens CakeClassifyActivity only when categories have loaded; the bundle carries the chosen
     * tag id, a from value of 0 and the full category list so the next screen can show all tabs.
     */
    private void openClassify(int classifyId) {
        if (classics != null && classics.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("tagid", classifyId);
            bundle.putInt("from", 0);
            bundle.putParcelableArrayList("data", classics);
            ActivityUtils.startActivityWithBundle(getActivity(), CakeClassifyActivity.class, bundle);
        }


    }

    private void openProductDetail(int productId) {
        ProductDetailActivity.launch(getActivity(), productId);
    }



    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        currentStoreText.setOnClickListener(this);
    }

    /**
     * Back closes the host activity when attached; the store label opens the store selector.
     */
    @Override
    public void onViewClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ib_back) {
            Activity activity = getActivity();
            if (activity != null)
                activity.onBackPressed();
        } else if (vId == R.id.tv_current_store) {
            openStoreSelect();
        }
    }

    /**
     * Fires all section requests at once without ordering between them; products are requested
     * only when a store is set, so the store-less first load leaves the product section empty.
     */
    private void loadHomeData() {
        loadTopBanners();
        loadClassics();
        loadAdBanner();
        loadHotSections();
        if (store != null) {
            loadProducts();
        }
    }


    /**
     * Top banners come from one booth key; an empty or null result clears the carousel rather than
     * keeping old banners.
     */
    private void loadTopBanners() {
        StoreApi.getInstance().getBoothList(getActivity(), "DVvCTv", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(getActivity(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> list) {
                if (banners == null) banners = new ArrayList<>();
                banners.clear();

                if (list != null && !list.isEmpty()) {
                    banners.addAll(list);
                }

                bannerAdapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * On success the list is cleared before refilling, which also drops any earlier same-day
     * entry; checkTodayDelivery then runs so that entry is re-added at index 0 of the fresh list.
     */
    private void loadClassics() {
        ProductApi.getInstance().getIndexTagList(getActivity(), new SimpleApiCallback<List<ClassicBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.debug(TAG, "code: " + errorCode + " msg: " + errorMessage);
                AppUtils.handleErrorCode(getActivity(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ClassicBean> list) {
                classics.clear();
                if (list != null && !list.isEmpty()) {
                    classics.addAll(list);
                }

                subMenuAdapter.notifyDataSetChanged();
                checkTodayDelivery();
            }
        });
    }

    // 取服务器时间（失败时用本地时间）判断是否显示当日达
    private void checkTodayDelivery() {
        // Server time is preferred; on error the device clock is used instead, so the same-day
        // check always gets a date.
        SystemVersionApi.getInstance().getSystemDateTimeTicks(getActivity(), false, new SimpleApiCallback<Long>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                applyTimeOfDay(new Date());
            }

            @Override
            public void onSuccess(Long ticks) {
                applyTimeOfDay(DateUtils.secondsToDate(ticks));
            }
        });
    }

    /**
     * Decides the ad section's tag and time-based banner from server time, or device time when the
     * call fails.
     */
    private void refreshTimeBanner() {
        SystemVersionApi.getInstance().getSystemDateTimeTicks(getActivity(), false, new SimpleApiCallback<Long>() {
            // Kept on the callback so onFinish can read the date stored by whichever of onSuccess
            // or onError ran; it starts as null.
            private Date serverDate = null;

            @Override
            public void onError(int errorCode, String errorMessage) {
                serverDate = new Date();
            }

            @Override
            public void onSuccess(Long ticks) {
                serverDate = DateUtils.secondsToDate(ticks);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (adAdapter != null) {
                    adAdapter.setShowTag(AppCommon.isInMayPromotion(serverDate));
                }
                // A time banner, when AppCommon returns one, replaces the ad set by loadAdBanner;
                // whichever of the two setAdInfo calls runs last is what is shown.
                BannerInfoBean timeBanner = AppCommon.getTimeBanner(serverDate);
                if (adAdapter != null && timeBanner != null) {
                    adAdapter.setAdInfo(timeBanner);
                }
            }
        });
    }

    /**
     * Hour of day is read in the device's default time zone; for example 17:59 gives hour 17 and
     * adds the entry, while 18:00 gives 18 and skips it.
     */
    private void applyTimeOfDay(Date serverDate) {
        if (serverDate == null) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // 0:00 - 17:59:59, 可购买当日达
        if (hour >= 0 && hour < 18) {
            addTodayTag();
        }
    }

    /**
     * 添加当日达到标签
     */
    private void addTodayTag() {
        // Needs a selected store for the stock query; with no store the same-day entry is never
        // added.
        if (store == null) return;
        ProductApi.getInstance().getStockProductList(getActivity(), store.getStoreId(), new SimpleApiCallback<List<ClassicBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                //不处理
            }

            @Override
            public void onSuccess(List<ClassicBean> list) {
                // Any non-empty stock list counts, and its contents are not used; only a marker
                // category is built.
                if (list != null && !list.isEmpty()) {//如果有数据就把“当日达”添加到列表中
                    ClassicBean classic = new ClassicBean();
                    classic.setTagName("今日达");
                    // Negative id marks this entry; openClassify passes it through as the tag id
                    // when tapped.
                    classic.setTagBaseId(-100);
                    classic.setSImgIcon(R.drawable.icon_pic_jrd);
                    // Inserted at the front, shifting every sub-menu position by one.
                    classics.add(0, classic);
                    subMenuAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only the first banner from this booth key is shown in the ad section; an empty result leaves
     * the previous ad unchanged.
     */
    private void loadAdBanner() {
        StoreApi.getInstance().getBoothList(getActivity(), "XrkTql", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(getActivity(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> list) {
                if (list != null && !list.isEmpty()) {
                    BannerInfoBean bannerInfo = list.get(0);
                    adAdapter.setAdInfo(bannerInfo);
                }
            }

        });
    }

    /**
     * One request per entry in sectionKeys, each filling a fixed slot of hotAdapter; responses can
     * arrive in any order.
     */
    private void loadHotSections() {
        for (int i = 0; i < sectionKeys.length; i++) {
            // The loop index is copied into a final local so each callback knows which slot its
            // response belongs to: 0 suggestion, 1 exclusive, 2 everyday.
            final int index = i;
            StoreApi.getInstance().getBoothList(getActivity(), sectionKeys[i], new SimpleApiCallback<List<BannerInfoBean>>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    AppUtils.handleErrorCode(getActivity(), errorCode, errorMessage);
                }

                @Override
                public void onSuccess(List<BannerInfoBean> list) {
                    // Only the first banner of each section is used; an empty response leaves that
                    // slot as it was.
                    if (list != null && !list.isEmpty()) {
                        BannerInfoBean bannerInfo = list.get(0);

                        switch (index) {
                            case 0:
                                hotAdapter.setSuggestionInfo(bannerInfo);
                                break;
                            case 1:
                                hotAdapter.setExclusiveInfo(bannerInfo);
                                break;
                            case 2:
                                hotAdapter.setEverydayInfo(bannerInfo);
                                break;
                        }
                    }
                }

            });
        }
    }

    /**
     * Products are filtered by the selected store id under the storeid key.
     */
    private void loadProducts() {
        if (store == null) return;

        Map<String, Object> filter = new HashMap<>();

        filter.put("storeid", store.getStoreId());
        ProductApi.getInstance().getIndexGoodsList(getActivity(), filter, new SimpleApiCallback<List<StoreProductBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(getActivity(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<StoreProductBean> list) {
                setProducts(list);
            }
        });
    }

    /**
     * A null or empty list clears the product section instead of leaving stale groups.
     */
    private void setProducts(List<StoreProductBean> list) {
        if (products == null) {
            products = new ArrayList<>();
        }
        products.clear();

        if (list != null && !list.isEmpty()) {
            products.addAll(list);
        }
        productAdapter.notifyDataSetChanged();
    }

    /**
     * A null store is ignored; otherwise the label is updated and every section is reloaded for
     * the new store.
     */
    private void setStore(StoreBean storeBean) {
        if (storeBean != null) {
            store = storeBean;
            currentStoreText.setText(storeBean.getStoreName());
            loadHomeData();
        }
    }

    private void openStoreSelect() {
        // Cleared before launching so the next loadData without a store backs out rather than
        // opening the selector again.
        shouldSelectStore = false;
        ActivityUtils.startFragmentActivityForResult(StoreFragment.this, SelectTakeSelfStoreActivity.class, SelectTakeSelfStoreActivity.RESULT_STORE_SELECTED);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    protected void loadData() {
        // Runs only once the base fragment reports both loaded and visible; the time banner is
        // refreshed on every such call.
        if (!loaded || !visible) return;
        refreshTimeBanner();
        if (AppCommon.getCurrentStore() == null) {
            // Loads the banner, category, ad and hot sections once with no store so the page is
            // not blank behind the selector.
            if (!hasLoadedStore) {
                hasLoadedStore = true;
                loadHomeData();
            }

            if (shouldSelectStore) {
                openStoreSelect();
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            // With a current store every visible load re-applies it, reloading all sections
            // including products.
            setStore(AppCommon.getCurrentStore());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
