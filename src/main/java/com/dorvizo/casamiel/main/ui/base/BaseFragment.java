/*
 * Base for the app's fragments, which need a host activity that implements BackHandledInterface.
 * onCreate enforces this, and onStart reports the fragment to that host as the current back-press
 * target. Once the view is inflated, it looks for an optional fake status bar view, then runs
 * initView, initData and initListener in order. loadData is called both from the lazy first-load
 * callback and whenever the fragment becomes visible. EventBus registration follows
 * getEventBusMode: from view creation to view destruction, or from visible to invisible.
 */
package com.dorvizo.casamiel.main.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.ButtonUtils;
import com.dorvizo.casamiel.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends ImmersionFragment implements View.OnClickListener {

    protected boolean visible;
    protected boolean loaded;
    protected String tag = getClass().getSimpleName();
    protected Dialog loadingDialog;
    protected BackHandledInterface backHandler;
    protected View fakeStatusBar = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 此处做一次类型判断，用来检测其依附的 Activity 是否实现了 BackHandledInterface 接口
        if (!(getActivity() instanceof BackHandledInterface)) {
            // Checked in onCreate, so a wrong host fails when the fragment is created rather than
            // later, when onStart uses backHandler.
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MODE_CREATE registers here and unregisters in onDestroyView, so the subscription follows
        // the view; a fragment whose view is recreated subscribes again.
        if (getEventBusMode() == RegisterMode.MODE_CREATE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        LogUtils.debug(tag, "--onCreateView");
        return rootView;
    }

    /**
     * 初始化父类view
     */
    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        try {
            // findViewById returns null when the layout has no fake_status_bar, so fakeStatusBar
            // stays null and is passed as null to statusBarView.
            fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hooks run only once the view exists, so initView can use rootView; initData runs
        // before the listeners are attached.
        initView(rootView);
        initData();
        initListener();
    }

    @Override
    public void onClick(View view) {
        // Fast repeats for the same view id are dropped; the rest go to onViewClick.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        onViewClick(view);
    }

    /**
     * 初始化View的代码写在这个方法中
     */
    protected abstract void initView(View rootView);

    /**
     * onClick的具体实现方法
     */
    protected abstract void onViewClick(View view);

    @ColorRes
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @ColorRes
    protected int getNavigationBarColor() {
        return R.color.navigation_bar_color;
    }

    protected abstract void initListener();

    @Override
    public void onStart() {
        super.onStart();
        // 在 onStart 方法中告诉 HostActivity 自身已经显示
        backHandler.setSelectedFragment(this);
    }

    @Override
    public void onLazyAfterView() {
        super.onLazyAfterView();
        // onVisible also calls loadData, so it can run more than once. The loaded and visible
        // flags, set before each call, let an implementation tell which case it is in.
        loaded = true;
        loadData();
    }

    @Override
    public void onVisible() {
        LogUtils.debug(tag, "--onVisible");
        // MODE_RESUME ties the subscription to visibility: subscribed here, dropped in
        // onInvisible.
        if (getEventBusMode() == RegisterMode.MODE_RESUME && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        visible = true;
        loadData();
    }

    /**
     * Called by BaseActivity.onBackPressed on the selected fragment. Return true to consume the
     * press, or false to let the activity pop its back stack or finish.
     */
    public abstract boolean handleBackPressed();

    @Override
    public void onInvisible() {
        LogUtils.debug(tag, "--onInVisible");
        // When the fragment is hidden, its own dialog is dismissed and cleared, and AppUtils is
        // asked to dismiss loading for the host activity too.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        visible = false;
        if (getEventBusMode() == RegisterMode.MODE_RESUME && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppUtils.dismissLoadingFor(getActivity());
    }

    @Override
    public void initImmersionBar() {
        // statusBarView gets fakeStatusBar, which is null until onViewCreated has run, and stays
        // null when the layout lacks that view.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(getStatusBarColor())
                .navigationBarColor(getNavigationBarColor())
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .autoDarkModeEnable(true)
                .statusBarView(fakeStatusBar)
                .addTag(tag)
                .init();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dropped with the view, since a fragment on the back stack can outlive its
        // view.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroyView();
        if (getEventBusMode() == RegisterMode.MODE_CREATE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.debug(tag, "--onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(tag, "--onDestroy");
    }

    /**
     * 初始化页面数据源
     */
    protected abstract void initData();

    /**
     * 加载页面数据源
     */
    protected abstract void loadData();

    /**
     * 获取当前布局xml
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @EventBusLife
    protected int getEventBusMode() {
        // Override with a RegisterMode constant; MODE_NONE leaves the fragment off EventBus.
        // Register and unregister read it separately, so it must not change.
        return RegisterMode.MODE_NONE;
    }
}
