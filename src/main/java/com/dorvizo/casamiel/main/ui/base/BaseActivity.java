/*
 * Base for the app's activities. onCreate sets the layout, records the activity in ActivityStack,
 * and runs initView, initData and initListener in that order before styling the system bars. Each
 * subclass picks through getEventBusMode whether it is subscribed to EventBus from create to
 * destroy, from resume to pause, or never. Clicks are filtered for fast repeats before reaching
 * onSingleClick. Back presses go first to the fragment reported through setSelectedFragment, and
 * activity results are forwarded to every attached fragment and its nested children.
 */
package com.dorvizo.casamiel.main.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bugtags.library.Bugtags;
import com.gyf.immersionbar.ImmersionBar;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.ActivityStack;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.ButtonUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.Utils;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, BackHandledInterface {

    /**
     * Holds the {@link BaseFragment} currently selected
     */
    protected BaseFragment currentFragment;
    /**
     * Runtime simple name of the concrete subclass, so logs and the ImmersionBar tag name the real
     * screen rather than BaseActivity.
     */
    protected String logTag = getClass().getSimpleName();

    /**
     * Set by subclasses; onDestroy dismisses it if showing and then clears the reference.
     */
    protected Dialog loadingDialog;

    FrameLayout rootView;

    /**
     * Stays false until the Runnable posted to rootView runs; until then onGlobalLayout returns
     * without calling onLayoutReady.
     */
    private boolean layoutReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips setContentView entirely.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        ActivityStack.getInstance().addActivity(this);
        rootView = findViewById(android.R.id.content);
        // layoutReady flips only when this posted Runnable runs, so global layout callbacks
        // delivered before it are ignored.
        rootView.post(() -> markLayoutReady());
        // Removed again in onDestroy; otherwise the tree observer would keep calling this activity
        // after it is gone.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The hooks run after the layout is set, so initView can find its views. initImmersionBar
        // comes last and reads the color and fitsSystemWindows overrides.
        initView();
        initData();
        initListener();
        initImmersionBar();
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (getEventBusMode() == RegisterMode.MODE_CREATE && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void markLayoutReady() {
        layoutReady = true;
    }

    @Override
    public void onClick(View view) {
        // Clicks that ButtonUtils reports as a fast repeat for this view id are dropped; the rest
        // go to onSingleClick, which subclasses implement instead of onClick.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        onSingleClick(view);
    }

    /**
     * Transparent status bar with the overridable colors, dark status text and navigation icons,
     * dark-mode handling, and logTag as the config tag.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(getStatusBarColor())
                .navigationBarColor(getNavigationBarColor())
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .autoDarkModeEnable(true)
                .fitsSystemWindows(isFitsSystemWindows())
                .addTag(logTag)
                .init();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        super.onDestroy();
        // Undoes what onCreate set up: the layout listener, the ActivityStack entry and, for
        // MODE_CREATE, the EventBus subscription.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ActivityStack.getInstance().removeActivity(BaseActivity.this);
        if (getEventBusMode() == RegisterMode.MODE_CREATE && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MODE_RESUME keeps the subscription only between onResume and onPause, so events posted
        // while paused are not delivered to this activity.
        if (getEventBusMode() == RegisterMode.MODE_RESUME && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getEventBusMode() == RegisterMode.MODE_RESUME && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Bugtags.onPause(this);
    }

    /**
     * Subclasses override this with a RegisterMode constant; the default MODE_NONE keeps the
     * activity off EventBus. Each lifecycle method reads it separately, so it must return the same
     * value for the activity's whole life, or a register goes unmatched.
     */
    @EventBusLife
    protected int getEventBusMode() {
        return RegisterMode.MODE_NONE;
    }

    /**
     * 决定是否实现沉浸式状态栏
     */
    protected boolean isFitsSystemWindows() {
        // Fed to ImmersionBar's fitsSystemWindows in initImmersionBar; a subclass returns false to
        // change that setting.
        return true;
    }

    @ColorRes
    protected int getStatusBarColor() {
        return R.color.status_bar_color;
    }

    @ColorRes
    protected int getNavigationBarColor() {
        return R.color.navigation_bar_color;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is reported to Bugtags first, before it may be consumed below.
        Bugtags.onDispatchTouchEvent(this, ev);
        // Get current touched focus and verify soft keyboard should be hidden
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (AppUtils.isTouchOutsideEditText(view, ev)) {
                // Soft keyboard hidden and do not pass touch event further
                if (AppUtils.hideKeyboard(this, view)) {
                    // The tap is consumed only when hideKeyboard reports success and the subclass
                    // keeps the default; returning false from shouldHideKeyboardOnTouch lets the
                    // same tap also reach the view under it.
                    if (shouldHideKeyboardOnTouch()) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 收起键盘后是否拦截本次触摸事件
     *
     * @return 收起键盘的不做处理
     */
    protected boolean shouldHideKeyboardOnTouch() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment gets first refusal. The activity acts only when there is no
        // selected fragment or its handleBackPressed returns false.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
            // A count of 0 or 1 finishes the activity, using finish_in and finish_out unless
            // shouldAnimateFinish returns false. A count of 2 or more pops just the top entry.
            if (backStackEntryCount <= 1) {
                ActivityCompat.finishAfterTransition(this);
                if (shouldAnimateFinish()) {
                    overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                }
            } else {
                supportFragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.currentFragment = selectedFragment;
    }

    @Override
    public void onGlobalLayout() {
        // onGlobalLayout fires on every layout pass, so onLayoutReady can run many times after the
        // first post and overrides must tolerate repeats.
        if (!layoutReady) {
            return;
        }
        onLayoutReady();
    }

    protected void onLayoutReady() {
        //布局准备就绪
    }

    @Override
    public Resources getResources() {
        // Runs the AutoSize global density conversion through Utils.execute each time resources
        // are requested, then returns them.
        Utils.execute(() -> autoConvertDensity());
        return super.getResources();
    }

    private void autoConvertDensity() {
        // super.getResources is used here because calling the override above would re-enter this
        // method without end.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
    }

    /**
     * Whether a backing Activity should override the pending transition after
     * {@link ActivityCompat#finishAfterTransition(Activity)} is called on back press.
     *
     * @return true means use the finish animation.
     */
    protected boolean shouldAnimateFinish() {
        return true;
    }

    /**
     * Returns this as an Activity, for use inside anonymous inner classes where this refers to the
     * inner instance.
     */
    protected Activity getSelf() {
        return this;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化View的代码写在这个方法中
     */
    protected abstract void initView();

    /**
     * 初始化数据的代码写在这个方法中
     */
    protected abstract void initData();

    /**
     * 初始化监听器的代码写在这个方法中
     */
    protected abstract void initListener();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // getFragments is read afresh on each pass. Each top-level fragment, then its nested
        // children, receives the same request and result codes.
        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {

            Fragment fragment = fragmentManager.getFragments().get(i);
            if (fragment == null) {
                // Null entries are logged with the request code in hex and skipped.
                LogUtils.error(logTag, "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            } else {
                dispatchActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(logTag, "BaseActivity");
        // Depth-first walk of the child fragment tree: each fragment gets the result before its
        // own children, so a nested fragment receives it at any depth.
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        if (childFragment != null) {
            for (Fragment f : childFragment) {
                if (f != null) {
                    dispatchActivityResult(f, requestCode, resultCode, data);
                }
            }
        }
        if (childFragment == null) {
            LogUtils.debug(logTag, "BaseActivity1111");
        }
    }

    protected abstract void onSingleClick(View view);
}
