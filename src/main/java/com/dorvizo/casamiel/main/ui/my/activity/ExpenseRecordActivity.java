/*
 * Shows expense records as tabbed pages: each title in tabTitles becomes both a tab in the
 * MagicIndicator strip and an ExpenseListFragment given that title's position, and ViewPagerHelper
 * keeps the strip and the pager in step. With the single title currently listed, the screen has
 * one tab and one page.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.my.fragment.ExpenseListFragment;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ExpenseRecordActivity extends BaseActivity {

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;

    private List<String> titleList;
    /**
     * Each entry yields one tab and one fragment; adding a title here adds a page with the next
     * index.
     */
    private final String[] tabTitles = {"会员卡"};
    /**
     * Filled in setupTabs in the same order as the titles, so a tab index always matches its page.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private ViewPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_expense_record;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        setupTabs();
    }

    /**
     * Called from initData. It fills titleList before the navigator adapter reads its size, then
     * creates one fragment per title and binds the indicator to the pager.
     */
    private void setupTabs() {
        titleList = new ArrayList<>();
        Collections.addAll(titleList, tabTitles);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the strip width instead of letting it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title color blends between gray and near-black as the pager swipes, rather
                // than switching at the end.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.gray_888));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.black_222));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                simplePagerTitleView.setText(titleList.get(index));
                // Tapping a title moves the pager to that index; the indicator follows through the
                // binding.
                simplePagerTitleView.setOnClickListener(view -> onTabClick(index, view));
                return simplePagerTitleView;
            }

            private void onTabClick(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // An accelerating start and decelerating end let the underline stretch and then
                // shrink while moving between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DensityUtils.dp2px(2f));
                indicator.setColors(context.getResources().getColor(R.color.black_222));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        for (int i = 0; i < titleList.size(); i++) {
            // Each fragment gets its tab position as its index.
            fragments.add(ExpenseListFragment.newInstance(i));
        }

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so every page stays created while the screen is open.
        viewPager.setOffscreenPageLimit(titleList.size());

        // Forwards the pager's scroll and selection events to the indicator, so swiping also moves
        // the underline.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * Only the back button is wired here; it behaves like the system back action.
     */
    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

}
