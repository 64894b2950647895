/*
 * Shows coupons in three tabs, each a CouponListFragment created with a type code from
 * fragmentTypes, inside a view pager. Clicking a tab label moves the pager, and the page-change
 * listener calls selectTab, which moves the selected state from the old label to the new one.
 * selectedIndex is the shared record of which label is highlighted; it starts at 0 to match the
 * first label being selected in initListener.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.my.fragment.CouponListFragment;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView tabItem1;
    private TextView tabItem2;
    private TextView tabItem3;
    private MyViewPager viewPager;

    private List<BaseFragment> fragments;
    /**
     * Tab position i uses type fragmentTypes[i], e.g. the first tab is created with type 2.
     */
    private final int[] fragmentTypes = {2, 1, 3};
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        tabItem1 = findViewById(R.id.tv_item1);
        tabItem2 = findViewById(R.id.tv_item2);
        tabItem3 = findViewById(R.id.tv_item3);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        // Fragments are added in fragmentTypes order, which must match the order of the three tab
        // labels.
        for (int i = 0, size = fragmentTypes.length; i < size; i++) {
            fragments.add(CouponListFragment.newInstance(fragmentTypes[i]));
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        tabItem1.setOnClickListener(new TabClickListener(0));
        tabItem2.setOnClickListener(new TabClickListener(1));
        tabItem3.setOnClickListener(new TabClickListener(2));

        // Clicks only change the pager's page; the page-change listener does the highlighting, so
        // swipes and taps follow the same path.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setScanScroll(false);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        // With three pages, a limit of 2 keeps all three fragments alive instead of recreating
        // them when the user changes tabs.
        viewPager.setOffscreenPageLimit(2);
        tabItem1.setSelected(true);
        viewPager.setOnClickListener(new TabClickListener(0));
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Must equal the highlighted tab, since selectTab clears the label at this index before it
     * marks the new one.
     */
    int selectedIndex = 0;

    /**
     * Selecting the tab that is already current clears its label and then marks it again, so it
     * stays highlighted.
     */
    private void selectTab(int position) {
        if (selectedIndex == 0) {
            tabItem1.setSelected(false);
        } else if (selectedIndex == 1) {
            tabItem2.setSelected(false);
        } else if (selectedIndex == 2) {
            tabItem3.setSelected(false);
        }

        // A position outside 0..2 leaves no label highlighted, yet it is still stored in
        // selectedIndex.
        switch (position) {
            case 0:
                tabItem1.setSelected(true);
                break;
            case 1:
                tabItem2.setSelected(true);
                break;
            case 2:
                tabItem3.setSelected(true);
                break;
            default:
                break;
        }

        selectedIndex = position;
    }

    /**
     * Only onPageSelected does work; the two scroll callbacks are left empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

    /**
     * Each instance holds the page index for one label, and clicking it moves the pager to that
     * page.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }
}
