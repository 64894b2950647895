/*
 * Lets the user pick an installed map app and sends the store's location to it as a driving route
 * request. The constructor sets up the views, an optional title and the list adapter once. The
 * four display overrides then rebuild the list of installed apps, checked in the order Tencent,
 * Baidu, Amap, and push it into the adapter. If there is no store or no app is installed, they
 * show a toast and call H() instead. Tapping a row picks one of three navigate methods by package
 * name, and each of them checks installation again before starting an activity with that app's URI
 * scheme.
 */
package com.dorvizo.casamiel.main.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.MapAppInfo;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.popupwindow.adapter.MapPopupAdapter;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.CoordinateUtils;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 底部选择地图弹窗
 */
public class MapPopupWindow extends BasePopupWindow {

    /**
     * These package names are the identity of each row: loadAvailableMaps stores them in
     * MapAppInfo and onMapAppSelected matches on them, so both places must use these constants.
     */
    private static final String TENCENT_MAP_PACKAGE = "com.tencent.map";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    public MapPopupWindow(Context context, StoreBean store) {
        // This form leaves the title null, which makes setupAdapter hide the title view.
        this(context, store, null);
    }

    public MapPopupWindow(Context context, StoreBean store, String title) {
        super(context);
        k(Gravity.BOTTOM);

        this.store = store;
        this.title = title;

        // The order matters: setupAdapter writes to titleView and binds to recyclerView, both
        // looked up in initViews, and bindListeners needs the mapAdapter that setupAdapter
        // creates.
        initViews();
        setupAdapter();
        bindListeners();
    }

    // ==================== 生命周期方法 ====================

    @Override
    public View a() {
        return e(R.layout.basetools_popup_window_bottom);
    }

    @Override
    protected Animation b() {
        return a(1.0f, 0.0f, 400);
    }

    @Override
    protected Animation c() {
        return a(0.0f, 1.0f, 400);
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化视图
     */
    private void initViews() {
        recyclerView = (RecyclerView) f(R.id.mRecycleView);
        titleView = (TextView) f(R.id.tv_popup_title);
        cancelButton = (Button) f(R.id.btn_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new CustomDecoration(getContext(),
                1,
                R.drawable.linearlayout_item_divider_vertical_gray));
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // Only a null title hides the header; an empty string still leaves an empty, visible title
        // view.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        mapAdapter = new MapPopupAdapter();
        // The adapter starts empty here; rows only arrive when loadAvailableMaps runs from one of
        // the display overrides.
        mapAdapter.bindToRecyclerView(recyclerView);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);

        mapAdapter.setOnItemClickListener((adapter, view, position) ->
                onItemClick(adapter, view, position)
        );
    }

    // ==================== 事件处理 ====================

    /**
     * 取消按钮点击
     */
    private void onCancelClick(View view) {
        H();
    }

    /**
     * 列表项点击
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row is read from mapAdapter rather than the adapter argument. A null item skips both
        // navigation and H(), so the popup stays as it is.
        MapAppInfo mapInfo = (MapAppInfo) mapAdapter.getItem(position);
        if (mapInfo != null) {
            onMapAppSelected(mapInfo);
            // H() runs after any navigation attempt, including the cases where only a toast
            // appeared because the store was missing or the app had been removed.
            H();
        }
    }

    // ==================== 地图导航相关方法 ====================

    /**
     * 根据选择的地图应用跳转导航
     */
    private void onMapAppSelected(MapAppInfo mapInfo) {
        // The store can be null through the constructor or setStore(null). It is checked here
        // because the three navigate methods dereference it without checking.
        if (store == null) {
            AppUtils.showToast(getContext(), "暂无门店信息");
            return;
        }

        // A package name that matches none of the three constants does nothing, although
        // onItemClick still calls H() afterwards.
        if (TextUtils.equals(mapInfo.getPackageName(), TENCENT_MAP_PACKAGE)) {
            navigateToTencent();
        } else if (TextUtils.equals(mapInfo.getPackageName(), AMAP_PACKAGE)) {
            navigateToAmap();
        } else if (TextUtils.equals(mapInfo.getPackageName(), BAIDU_MAP_PACKAGE)) {
            navigateToBaidu();
        }
    }

    /**
     * 跳转到腾讯地图
     */
    private void navigateToTencent() {
        // Installation is checked again at click time because the list was built when the popup
        // was shown, and the app may have been removed since.
        if (AppUtils.isPackageInstalled(getContext(), TENCENT_MAP_PACKAGE)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");

                // The Tencent route uses the store's coordinates as stored, latitude first in
                // tocoord, with the store name as the destination label.
                String uri = "qqmap://map/routeplan?" +
                        "type=drive" +
                        "&to=" + store.getStoreName() +
                        "&tocoord=" + store.getLatitude() + "," + store.getLongitude() +
                        "&referer=myapp";

                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);
            } catch (Exception e) {
                // Any exception while building or starting the intent, such as no activity
                // handling the scheme, is only printed to the stack trace.
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(getContext(), "您尚未安装腾讯地图");
        }
    }

    /**
     * 跳转到百度地图
     */
    private void navigateToBaidu() {
        if (AppUtils.isPackageInstalled(getContext(), BAIDU_MAP_PACKAGE)) {
            try {
                // Only the Baidu branch passes the coordinates through gcj02ToBd09; the Tencent
                // and Amap URIs use the stored values directly. The result is read back with index
                // 0 as latitude and index 1 as longitude.
                double[] bdCoord = CoordinateUtils.gcj02ToBd09(
                        store.getLatitude(),
                        store.getLongitude()
                );

                Intent intent = new Intent();
                // The destination is written as latlng:lat,lng|name:storeName, and the origin is
                // given only as the region label 我的位置.
                String uri = "baidumap://map/direction?" +
                        "region=我的位置" +
                        "&destination=latlng:" + bdCoord[0] + "," + bdCoord[1] +
                        "|name:" + store.getStoreName() +
                        "&mode=driving";

                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showToast(getContext(), "您尚未安装百度地图");
        }
    }

    /**
     * 跳转到高德地图
     */
    private void navigateToAmap() {
        if (AppUtils.isPackageInstalled(getContext(), AMAP_PACKAGE)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");

            // The destination takes the store's coordinates unconverted, dlat before dlon, with
            // the store name as dname.
            String uri = "amapuri://route/plan/?" +
                    "sid=BGVIS1" +
                    "&sname=我的位置" +
                    "&did=BGVIS2" +
                    "&dlat=" + store.getLatitude() +
                    "&dlon=" + store.getLongitude() +
                    "&dname=" + store.getStoreName() +
                    "&dev=0" +
                    "&t=0";

            intent.setData(Uri.parse(uri));
            getContext().startActivity(intent);
        } else {
            AppUtils.showToast(getContext(), "您尚未安装高德地图");
        }
    }

    // ==================== 数据加载方法 ====================

    /**
     * 加载可用的地图应用
     */
    private void loadAvailableMaps() {
        // The list object is created once and reused across displays; clearing it first keeps
        // repeated shows from adding duplicate rows.
        if (mapApps == null) {
            mapApps = new ArrayList<>();
        }
        mapApps.clear();

        // Without a store the list stays empty and H() is called before any package is checked.
        if (store == null) {
            AppUtils.showToast(getContext(), "暂无门店信息");
            H();
            return;
        }

        // 检查并添加可用的地图应用
        if (AppUtils.isPackageInstalled(getContext(), TENCENT_MAP_PACKAGE)) {
            // Rows appear in the order these checks run, so Tencent, then Baidu, then Amap,
            // skipping any app that is not installed.
            mapApps.add(new MapAppInfo("腾讯地图", TENCENT_MAP_PACKAGE));
        }

        if (AppUtils.isPackageInstalled(getContext(), BAIDU_MAP_PACKAGE)) {
            mapApps.add(new MapAppInfo("百度地图", BAIDU_MAP_PACKAGE));
        }

        if (AppUtils.isPackageInstalled(getContext(), AMAP_PACKAGE)) {
            mapApps.add(new MapAppInfo("高德地图", AMAP_PACKAGE));
        }

        // 检查是否有可用地图
        if (mapApps == null || mapApps.isEmpty()) {
            // When no app is installed the adapter is not updated here; the user only sees the
            // toast pointing to the app market, and H() is called.
            AppUtils.showToast(getContext(), "请先前往应用市场下载地图APP");
            H();
            return;
        }

        // 刷新适配器数据
        if (mapAdapter != null) {
            mapAdapter.setNewData(mapApps);
        }
    }

    // ==================== 重写父类方法 ====================

    // 每次显示时重新检查已安装的地图应用
    @Override
    public void d() {
        // Each of the four overrides calls its superclass method first and then rebuilds the list,
        // so the refresh runs on every one of these entry points.
        super.d();
        loadAvailableMaps();
    }

    @Override
    public void a(int anchorViewResid) {
        super.a(anchorViewResid);
        loadAvailableMaps();
    }

    @Override
    public void a(View anchorView) {
        super.a(anchorView);
        loadAvailableMaps();
    }

    @Override
    public void a_(int x, int y) {
        super.a_(x, y);
        loadAvailableMaps();
    }

    // ==================== Set方法 ====================

    public void setStore(StoreBean store) {
        // Only the field is replaced; the list is rebuilt the next time one of the overridden
        // methods runs, and the next row click navigates to the new store.
        this.store = store;
    }

    // ==================== 成员变量 ====================

    private RecyclerView recyclerView;
    private Button cancelButton;
    private TextView titleView;
    private MapPopupAdapter mapAdapter;
    private StoreBean store;
    private String title;
    /**
     * Created lazily in loadAvailableMaps and then cleared and refilled on each rebuild.
     */
    private List<MapAppInfo> mapApps;
}
