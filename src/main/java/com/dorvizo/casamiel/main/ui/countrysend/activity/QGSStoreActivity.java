/*
 * Builds a store home page from stacked sections: a search entry, banners, hot banners, a tag menu
 * and product groups, each a sub-adapter inside one DelegateAdapter on a VirtualLayoutManager. A
 * pull to refresh sets loading and starts a StoreTask, whose main-thread callback fires four
 * independent requests. Each success replaces one section's list and notifies its adapter, and
 * each finish clears loading. Taps open search, banner links, product detail or the classify
 * screen, which receives the loaded tag menu. A main-thread event subscriber keeps the cart badge
 * count current, and every resume asks for a cart sync.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSStoreProductBean;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.main.modle.event.QGSShoppingCartEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSBannerAdapter;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSClassicMenuAdapter;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSHomeSearchAdapter;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSHotAdapter;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSProductAdapter;
import com.dorvizo.casamiel.main.ui.store.activity.CakeClassifyActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import unnamed.MallApi;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;
import unnamed.StoreApi;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

public class QGSStoreActivity extends BaseActivity {

    /**
     * All five flags are true. FLAG_1 and FLAG_2 are the values assigned to firstLoad in onRefresh
     * and reloadStoreData.
     */
    private static final boolean FLAG_1 = true;
    private static final boolean FLAG_2 = true;
    private static final boolean FLAG_3 = true;
    private static final boolean FLAG_4 = true;
    private static final boolean FLAG_5 = true;

    /**
     * Bound to the main looper, so the delayed relayout runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sub-adapters collected in insertion order and passed as one list to delegateAdapter.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private RelativeLayout cartLayout;
    private TextView cartCountView;

    private QGSHomeSearchAdapter homeSearchAdapter;
    private QGSBannerAdapter bannerAdapter;
    private List<BannerInfoBean> banners;
    private QGSHotAdapter hotAdapter;
    private List<BannerInfoBean> hotBanners;
    private QGSClassicMenuAdapter classicMenuAdapter;
    private ArrayList<ClassicBean> classicMenus;
    private QGSProductAdapter productAdapter;
    private List<QGSStoreProductBean> products;

    /**
     * firstLoad picks which path loadStoreData takes. loading stops a refresh from starting while
     * another is still under way.
     */
    private boolean firstLoad = true;
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgsstore;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRefresh checks refreshLayout for null, so this call does nothing if the views are
        // not bound yet.
        autoRefresh();
    }

    /**
     * Uses delegateAdapter, which initView creates. initView therefore has to run before this
     * method, or the b call at the end meets a null reference.
     */
    @Override
    protected void initData() {
        adapters = new LinkedList<>();

        LinearLayoutHelper homeLoader = new LinearLayoutHelper();
        homeLoader.setMargin(
            DensityUtils.dp2px(12f),
            DensityUtils.dp2px(6f),
            DensityUtils.dp2px(12f),
            DensityUtils.dp2px(6f)
        );
        homeSearchAdapter = new QGSHomeSearchAdapter(getSelf(), homeLoader);
        // The clicked index is passed along, but openSearch does not use it and always opens the
        // same search screen.
        homeSearchAdapter.setListener(clickIndex -> openSearch(clickIndex));
        adapters.add(homeSearchAdapter);

        LinearLayoutHelper bannerLoader = new LinearLayoutHelper();
        banners = new ArrayList<>();
        bannerAdapter = new QGSBannerAdapter(getSelf(), bannerLoader, banners);
        bannerAdapter.setListener((position, data) -> openBanner(position, data));
        adapters.add(bannerAdapter);

        LinearLayoutHelper hotLoader = new LinearLayoutHelper();
        hotBanners = new ArrayList<>();
        hotAdapter = new QGSHotAdapter(getSelf(), hotLoader, hotBanners);
        hotAdapter.setListener((position, data) -> onHotBannerClick(position, data));
        adapters.add(hotAdapter);

        SingleLayoutHelper menuHelper = new SingleLayoutHelper();
        classicMenus = new ArrayList<>();
        classicMenuAdapter = new QGSClassicMenuAdapter(getSelf(), menuHelper, classicMenus);
        classicMenuAdapter.setListener((view, position, data) -> onClassicMenuClick(view, position, data));
        adapters.add(classicMenuAdapter);

        LinearLayoutHelper productLoader = new LinearLayoutHelper();
        products = new ArrayList<>();
        productAdapter = new QGSProductAdapter(getSelf(), productLoader, products);
        // Group taps open the classify screen for the group's tag. Item taps and cart taps both
        // open the product detail page, and a null item is ignored.
        productAdapter.setListener(new QGSProductAdapter.ProductClickListener() {
            @Override
            public void onGroupClick(View view, int position, QGSStoreProductBean data) {
                if (data != null) {
                    openClassify(data.getTagId());
                }
            }

            @Override
            public void onItemClick(View view, int groupPosition, int productPosition, QGSStoreProductBean.ProductListBean data) {
                if (data != null) {
                    QGSProductDetailActivity.start(getSelf(), data.getProductId());
                }
            }

            @Override
            public void onCartClick(View view, int groupPosition, int productPosition, QGSStoreProductBean.ProductListBean data) {
                if (data != null) {
                    QGSProductDetailActivity.start(getSelf(), data.getProductId());
                }
            }
        });
        adapters.add(productAdapter);

        delegateAdapter.b(adapters);
        // Posted one second after the adapters are handed over, asking the list to lay out again.
        handler.postDelayed(() -> relayout(), 1000);
    }

    private void openSearch(int index) {
        ActivityUtils.startActivity(getSelf(), QGSSearchActivity.class);
    }

    private void openBanner(int position, BannerInfoBean data) {
        if (data == null) {
            return;
        }
        BannerLinkHelper.openBanner(getSelf(), data);
    }

    private void onHotBannerClick(int position, BannerInfoBean data) {
        if (data == null) {
            return;
        }
        BannerLinkHelper.openBanner(getSelf(), data);
    }

    private void onClassicMenuClick(View view, int position, ClassicBean data) {
        // The menu passes getTagBaseId and product groups pass getTagId to the same openClassify.
        LogUtils.debug(logTag, "classicAdapter: itemClick");
        if (data != null) {
            openClassify(data.getTagBaseId());
        }
    }

    private void relayout() {
        recyclerView.requestLayout();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        cartLayout = findViewById(R.id.rl_shoppingcart);
        cartCountView = findViewById(R.id.tv_cart_count);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        recyclerView = findViewById(R.id.mRecycleView);

        refreshLayout.c(true);
        refreshLayout.b(false);

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getSelf());
        recyclerView.setLayoutManager(layoutManager);
        // A dedicated pool with a limit per view type: type 5 may keep up to 10 spare views, and
        // types 0 to 4 and 12 keep one each.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(pool);
        pool.setMaxRecycledViews(12, 1);
        pool.setMaxRecycledViews(0, 1);
        pool.setMaxRecycledViews(1, 1);
        pool.setMaxRecycledViews(2, 1);
        pool.setMaxRecycledViews(3, 1);
        pool.setMaxRecycledViews(4, 1);
        pool.setMaxRecycledViews(5, 10);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
    }

    /**
     * Same one-at-a-time guard as loading; the actual requests start in StoreTask's main-thread
     * callback.
     */
    private void onRefresh(RefreshLayout ev) {
        if (loading) {
            return;
        }
        loading = true;
        firstLoad = FLAG_1;
        new StoreTask(this).execute();
    }

    @Override
    public void onSingleClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            onBackPressed();
        } else if (id == R.id.rl_shoppingcart) {
            ActivityUtils.startActivity(getSelf(), ShoppingCartActivity.class);
        }
    }

    /**
     * Both branches end in requestAllData; the first path also sets firstLoad through
     * reloadStoreData.
     */
    public void loadStoreData() {
        if (firstLoad) {
            reloadStoreData();
        } else {
            requestAllData();
        }
    }

    public void reloadStoreData() {
        firstLoad = FLAG_2;
        requestAllData();
    }

    private void openClassify(int selectedId) {
        // Does nothing until the tag menu has loaded, because the classify screen is given the
        // whole menu list along with the selected tag and a from value of 1.
        if (classicMenus != null && classicMenus.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("tagid", selectedId);
            bundle.putInt("from", 1);
            bundle.putParcelableArrayList("data", classicMenus);
            ActivityUtils.startActivityWithBundle(getSelf(), CakeClassifyActivity.class, bundle);
        }
    }

    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /**
     * Each of the four requests calls this from onFinish, so loading clears as soon as the first
     * of them finishes, whether it succeeded or failed.
     */
    private void resetLoadState() {
        loading = false;
        refreshLayout.c();
        refreshLayout.d();
    }

    /**
     * The four requests start back to back without waiting for each other, so their callbacks may
     * arrive in any order.
     */
    private void requestAllData() {
        loadBanners();
        loadHotBanners();
        loadClassicMenus();
        loadProducts();
    }

    private void loadBanners() {
        // The two booth loads differ only in the booth code and in the list and adapter they fill.
        StoreApi.getInstance().getBoothList(getSelf(), "ihvDO5", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(QGSStoreActivity.this.getSelf(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                if (banners == null) {
                    banners = new ArrayList<>();
                }
                // Clearing before the check means a null or empty response empties the banner
                // section rather than keeping the old items.
                banners.clear();
                if (data != null && !data.isEmpty()) {
                    banners.addAll(data);
                }
                bannerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetLoadState();
            }
        });
    }

    private void loadHotBanners() {
        StoreApi.getInstance().getBoothList(getSelf(), "sEGWTn", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(QGSStoreActivity.this.getSelf(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> data) {
                if (hotBanners == null) {
                    hotBanners = new ArrayList<>();
                }
                hotBanners.clear();
                if (data != null && !data.isEmpty()) {
                    hotBanners.addAll(data);
                }
                hotAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetLoadState();
            }
        });
    }

    /**
     * The filled list is also what openClassify sends to the classify screen. A failed load keeps
     * the previous menu, while an empty one turns classify navigation off.
     */
    private void loadClassicMenus() {
        MallApi.getInstance().getIndexTagsList(getSelf(), new SimpleApiCallback<List<ClassicBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(QGSStoreActivity.this.getSelf(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<ClassicBean> data) {
                if (classicMenus == null) {
                    classicMenus = new ArrayList<>();
                }
                classicMenus.clear();
                if (data != null && !data.isEmpty()) {
                    classicMenus.addAll(data);
                }
                classicMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetLoadState();
            }
        });
    }

    /**
     * Groups are handed to productAdapter, whose listener reports taps by group position and
     * product position.
     */
    private void loadProducts() {
        MallApi.getInstance().getIndexGoodsList(getSelf(), new SimpleApiCallback<List<QGSStoreProductBean>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppUtils.handleErrorCode(QGSStoreActivity.this.getSelf(), errorCode, errorMessage);
            }

            @Override
            public void onSuccess(List<QGSStoreProductBean> data) {
                if (products == null) {
                    products = new ArrayList<>();
                }
                products.clear();
                if (data != null && !data.isEmpty()) {
                    products.addAll(data);
                }
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                resetLoadState();
            }
        });
    }

    /**
     * Delivered on the main thread, which lets the handler update cartCountView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartEvent(QGSShoppingCartEvent event) {
        // Nothing changes if the view is not bound or the event carries no list.
        if (cartCountView != null && event != null && event.getList() != null) {
            int totalCount = 0;
            // Each list element is cast to QGSShoppingCartBean and its quantity added. Quantities
            // 60 and 45 give 105, which is shown as 99+.
            for (int i = 0; i < event.getList().size(); i++) {
                totalCount += ((QGSShoppingCartBean) event.getList().get(i)).getGoodsQuantity();
            }
            // A total of zero or less hides the badge and resets its text to 0.
            if (totalCount <= 0) {
                cartCountView.setVisibility(View.GONE);
                cartCountView.setText(String.valueOf(0));
            } else {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(totalCount > 99 ? "99+" : String.valueOf(totalCount));
            }
        }
    }

    // Runs an empty background step, then reloads the store data on the main thread.
    private static class StoreTask extends AsyncTask<Void, Void, String[]> {

        /**
         * The weak reference lets the activity be collected while the task is pending; the
         * callback then finds null and skips loading.
         */
        private WeakReference<QGSStoreActivity> activityRef;

        StoreTask(QGSStoreActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns null at once; the task is used only to run onTaskResult on the main thread
         * afterwards.
         */
        protected String[] runInBackground(Void... params) {
            return null;
        }

        protected void onTaskResult(String[] result) {
            QGSStoreActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadStoreData();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onTaskResult(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return runInBackground(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, so the cart is synced again
        // after returning from any other screen.
        AppCommon.syncQgsCart();
    }
}
