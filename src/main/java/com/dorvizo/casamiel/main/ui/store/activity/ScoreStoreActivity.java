/*
 * Points store with three tabs over a ViewPager that holds one ScoreListFragment per tab index, 0
 * to 2. Tapping a tab text moves the pager to that page, and the page-change listener passes the
 * new position to selectTab, so taps and page changes both end up moving the highlight. The
 * pagerAdapter is built in initData and is only attached in initListener.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.store.fragment.ScoreListFragment;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ScoreStoreActivity extends BaseActivity {

    private ImageButton backButton;

    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;

    private MyViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Index of the highlighted tab; it starts at 0 to match tabOne being selected in initView.
     */
    int currentTab = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_store;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);

        tabOne = findViewById(R.id.tab1);
        tabTwo = findViewById(R.id.tab2);
        tabThree = findViewById(R.id.tab3);

        viewPager = findViewById(R.id.view_pager);
        // Highlights the first tab so the display agrees with the initial currentTab of 0.
        tabOne.setSelected(true);

        viewPager.setOnClickListener(new TabClickListener(0));
    }

    /**
     * Fragments are added in index order, so each pager position equals its tab index.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    @Override
    protected void initData() {
        // Creates three pages, one for each tab text.
        for (int i = 0; i < 3; i++) {
            fragments.add(ScoreListFragment.newInstance(i));
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);

        tabOne.setOnClickListener(new TabClickListener(0));
        tabTwo.setOnClickListener(new TabClickListener(1));
        tabThree.setOnClickListener(new TabClickListener(2));

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setScanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps the other two pages alive around any current page,
        // so all three fragments stay created.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Each instance is bound to one page index, given at construction.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }


        @Override
        public void onClick(View view) {
            // When the page changes, ViewPager calls onPageSelected, which updates the tab
            // highlight.
            viewPager.setCurrentItem(tabIndex);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Clears the old highlight, then sets the new one. Example: with currentTab 0 and position 2,
     * tabOne is deselected, tabThree is selected, and currentTab becomes 2. A position outside 0–2
     * clears the old highlight without selecting any tab, yet is still stored as currentTab.
     */
    private void selectTab(int position) {

        if (currentTab == 0) {
            tabOne.setSelected(false);
        } else if (currentTab == 1) {
            tabTwo.setSelected(false);
        } else if (currentTab == 2) {
            tabThree.setSelected(false);
        }
        switch (position) {
            case 0:
                tabOne.setSelected(true);
                break;
            case 1:
                tabTwo.setSelected(true);
                break;
            case 2:
                tabThree.setSelected(true);
                break;
        }
        currentTab = position;
    }
}
