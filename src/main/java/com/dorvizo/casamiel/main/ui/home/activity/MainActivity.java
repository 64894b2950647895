/*
 * Hosts four main pages in a MyViewPager switched by a custom bottom tab bar, plus a pay tab that
 * leads to the payment code screen instead of a page. initData builds the fragment list and
 * adapter, and initListener attaches them, so initData must run first. Tab clicks move the pager,
 * and the page-selected callback moves the highlight through updateTabSelection. onCreate
 * publishes the activity in the static instance, handles any view intent and starts a delayed
 * update check.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.common.UpdateManager;
import com.dorvizo.casamiel.main.modle.event.OrderSelectEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponJoinDetailActivity;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.home.fragment.HomeFragment;
import com.dorvizo.casamiel.main.ui.home.fragment.NearbyStoreFragment;
import com.dorvizo.casamiel.main.ui.my.fragment.MyFragment;
import com.dorvizo.casamiel.main.ui.order.fragment.OrderFragment;
import com.dorvizo.casamiel.main.ui.store.activity.PaymentCodeActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.PermissionHelper;

public class MainActivity extends BaseActivity {    
    private LinearLayout tabLayout;
    private LinearLayout tab1, tab2, tab3, tab4, payTab;

    private MyViewPager viewPager;
    
    private List<BaseFragment> fragments;
    private ViewPagerAdapter pagerAdapter;
    
    /**
     * Set in onCreate to the most recently created MainActivity; nothing in this class clears it.
     */
    public static MainActivity instance;
    
    /**
     * Index of the highlighted tab. It starts at 0 to match tab1 being selected in initListener,
     * and only updateTabSelection changes it.
     */
    int currentTab = 0;

    public class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            updateTabSelection(arg0);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.mTab);
        tab1 = tabLayout.findViewById(R.id.mTab1);
        tab2 = tabLayout.findViewById(R.id.mTab2);
        tab3 = tabLayout.findViewById(R.id.mTab3);
        tab4 = tabLayout.findViewById(R.id.mTab4);
        payTab = tabLayout.findViewById(R.id.mTab_pay);
    }

    @Override
    protected void initData() {
        // The list is kept and cleared rather than replaced, so a repeated initData call rebuilds
        // the same four fragments instead of appending to old ones.
        if (fragments == null) fragments = new ArrayList<>();
        fragments.clear();
        // This order fixes the page indexes used elsewhere: 0 HomeFragment, 1 NearbyStoreFragment,
        // 2 OrderFragment, 3 MyFragment, matching the TabClickListener positions and
        // openOrderTab's use of index 2.
        fragments.add(new HomeFragment());
        fragments.add(new NearbyStoreFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MyFragment());
        
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        
        LogUtils.debug(logTag, "initData listSize: " + fragments.size());
    }

    @Override
    protected void initListener() {
        // 设置viewPager滚动模式
        viewPager.setScanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every other page alive, so switching tabs never
        // recreates a fragment.
        viewPager.setOffscreenPageLimit(3);

        // The pay tab's clicks go to the activity itself and are handled in onSingleClick; they do
        // not move the pager.
        payTab.setOnClickListener(this);
        tab1.setOnClickListener(new TabClickListener(0));
        tab2.setOnClickListener(new TabClickListener(1));
        tab3.setOnClickListener(new TabClickListener(2));
        tab4.setOnClickListener(new TabClickListener(3));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Matches the starting page 0, because updateTabSelection only runs when a page is
        // selected.
        tab1.setSelected(true);
        viewPager.setOnClickListener(new TabClickListener(0));
    }
    
    @Override
    public void onSingleClick(View view) {
        // A logged-out user gets the login prompt, and a logged-in user without a VIP card gets
        // the bind-card dialog. Only a user with a card reaches PaymentCodeActivity.
        if (view.getId() == R.id.mTab_pay) {
            if (!AppCommon.isLoggedIn(this))
                AppCommon.showNotLoggedInDialog(this);
            else {
                if (AppCommon.hasVipCard(this)) {
                    ActivityUtils.startActivity(this, PaymentCodeActivity.class);
                } else {
                    AppCommon.showBindCardOrSettingDialog(this);
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(logTag, "onCreate");

        instance = this;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAppUpdate();
            }
        }, 1000);

        // Handles the launching intent; later intents to a running instance come through
        // onNewIntent into the same method.
        handleIntent(getIntent());
        AppCommon.init();
    }

    private void checkAppUpdate() {
        PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                new UpdateManager(getSelf(), true).checkUpdate();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                // getQueryParameter throws for a URI that is not hierarchical, so the lookup is
                // wrapped and such a URI only prints a stack trace.
                try {
                    // 获取跳转参数
                    String type = uri.getQueryParameter("type");
                    LogUtils.debug(logTag, "Uri type: " + type);

                    if (TextUtils.isEmpty(type)) return;

                    // Example: a query of type=1&orderCode=A100 opens GrouponJoinDetailActivity
                    // for A100. type=1 without orderCode, type=2 or any other value does nothing.
                    switch (type) {
                        case "1":
                            // type=1 打开拼单详情页
                            String orderCode = uri.getQueryParameter("orderCode");
                            if (!TextUtils.isEmpty(orderCode)) {
                                GrouponJoinDetailActivity.start(getSelf(), orderCode);
                            }
                            break;
                        case "2":
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新底部tab选中项
     * @param position tab位置索引
     */
    private void updateTabSelection(int position) {
        // The old tab is cleared before the new one is marked. Moving from page 0 to 2 deselects
        // tab1, selects tab3 and sets currentTab to 2. A position outside 0 to 3 leaves no tab
        // selected but is still stored.
        if (currentTab == 0) {
            tab1.setSelected(false);
        } else if (currentTab == 1) {
            tab2.setSelected(false);
        } else if (currentTab == 2) {
            tab3.setSelected(false);
        } else if (currentTab == 3) {
            tab4.setSelected(false);
        }
        switch (position) {
            case 0:
                tab1.setSelected(true);
                break;
            case 1:
                tab2.setSelected(true);
                break;
            case 2:
                tab3.setSelected(true);
                break;
            case 3:
                tab4.setSelected(true);
                break;
            default:
                break;
        }
        currentTab = position;
    }

    public void openOrderTab(int tabIndex) {
        // Accepts tabIndex 0 to 4. It returns without effect for any other value, or before
        // initView has found the tabs.
        if (tabIndex < 0 || tabIndex >= 5 || tab3 == null)
            return;

        // tab3's TabClickListener moves the pager to page 2, and the page change callback then
        // highlights the tab.
        tab3.performClick();

        // Posts tabIndex on the default EventBus for any OrderSelectEvent subscriber, but only
        // once the four fragments exist.
        if (fragments != null && fragments.size() >= 4 && fragments.get(2) != null) {
            EventBus.getDefault().post(new OrderSelectEvent(tabIndex));
        }
    }

    public void openNearbyStoreTab() {
        if (tab2 != null) {
            tab2.performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of the back key (ignoring auto-repeats from holding it) shows the logout
        // dialog. The method returns false for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppUtils.showLogoutDialog(this);
        }
        return false;
    }
}
