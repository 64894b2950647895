/*
 * Shows the user's group orders as three swipeable pages under a tab-title indicator. initData
 * reads an optional "index" extra. setupIndicatorAndPager then builds the navigator titles from
 * titleArray and the fragment list in the same order, binds the indicator to the pager, and moves
 * to the requested page if it is in range. Titles and fragments must stay aligned one to one: page
 * 0 is the material-order fragment, and pages 1 and 2 are list fragments created with different
 * first arguments.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.indicator.ScaleClipPagerTitleView;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.fragment.GouponOrderListFragment;
import com.dorvizo.casamiel.main.ui.groupon.fragment.GrouponMaterialOrderFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * desc: 我的拼单页
 */

public class MyGrouponActivity extends BaseActivity {

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    /**
     * The title order must match the order in which fragments are added in setupIndicatorAndPager.
     */
    private final String[] titleArray = {"团物", "团券", "秒杀"};
    private List<String> titles;
    private List<BaseFragment> fragments = new ArrayList<>();
    // 当前指定要显示的下标
    private int currentIndex = 0;

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        magicIndicator = findViewById(R.id.mMagicIndicator);
        viewPager = findViewById(R.id.mViewPager);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                currentIndex = bundle.getInt("index", 0);
            }
        }
        setupIndicatorAndPager();
    }

    /**
     * 初始化指示器与页面
     */
    private void setupIndicatorAndPager() {
        // titles is cleared before it is filled, so calling this again does not duplicate tabs.
        if (titles == null) {
            titles = new ArrayList<>();
        }
        titles.clear();
        Collections.addAll(titles, titleArray);

        CommonNavigator commonNavigator = new CommonNavigator(getSelf());
        magicIndicator.setBackgroundResource(R.drawable.shape_round_indicator_bg);
        // Adjust mode spreads the fixed set of titles evenly across the indicator width instead of
        // letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            //顶部导航栏指示器的数量
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleClipPagerTitleView titleView = new ScaleClipPagerTitleView(context);
                titleView.setText(titles.get(index));
                //设置文字的大小
                titleView.setTextSize(DensityUtils.toTextSize(context, 17f));
                //设置最小缩放比
                titleView.setMinScale(0.82f);
                //未选中颜色
                titleView.setTextColor(context.getResources().getColor(R.color.gray_888));
                titleView.setClipColor(context.getResources().getColor(R.color.white));
                //点击事件
                titleView.setOnClickListener(view -> {
                    // Tapping a title moves the pager. ViewPagerHelper.bind then moves the
                    // indicator to match.
                    viewPager.setCurrentItem(index);
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The corner radius is half the line height, which gives the indicator fully
                // rounded ends.
                float lineHeight = context.getResources().getDimension(R.dimen.pt_27);
                indicator.setLineHeight(lineHeight);
                indicator.setRoundRadius(lineHeight / 2f);
                indicator.setColors(context.getResources().getColor(R.color.csml_yellow));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // The fragments are rebuilt in tab order. The adapter receives this list, so its index
        // must match the title index.
        fragments.clear();
        fragments.add(new GrouponMaterialOrderFragment());
        fragments.add(GouponOrderListFragment.newInstance(0, 99));
        fragments.add(GouponOrderListFragment.newInstance(-1, 99));

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the title count of 3, which keeps every page alive so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(titles.size());

        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Only the upper bound is checked. A stale or too-large index leaves the pager on its
        // first page.
        if (currentIndex < titles.size()) {
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_groupon;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.csml_yellow5;
    }
}
