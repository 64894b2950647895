/*
 * Hosts the order tabs: an indicator bar with five titles over a pager that holds one
 * OrderListFragment per title, each created with its tab index from 0 to 4. Nothing is built until
 * loadData runs while the fragment is both loaded and visible, and the loaded3 flag limits that
 * setup to one run. Visibility changes are passed down to the pages. An OrderSelectEvent from the
 * event bus either switches tabs at once or, when the pager is not ready, is stored in pendingPage
 * and applied once setup finishes.
 */
package com.dorvizo.casamiel.main.ui.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.event.OrderSelectEvent;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单模块
 */
public class OrderFragment extends BaseFragment {
    private String TAG = "OrderFragment";

    private MagicIndicator indicator;
    private MyViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    private List<String> titles;
    /**
     * The order of these titles fixes each page's index: the i-th title gets
     * OrderListFragment.newInstance(i), and OrderSelectEvent indexes follow the same order.
     */
    private final String[] TAB_TITLES = {"待付款", "待提货", "待发货", "待送达", "全部订单"};

    /**
     * Empty until setupIndicator fills it, so the visibility callbacks do nothing before then.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Set once setupIndicator has run, so later loadData calls do not rebuild the tabs and pages.
     */
    private boolean loaded3;

    /**
     * The tab to open once the pages exist. It stays 0 unless an OrderSelectEvent arrived before
     * the pager could take it.
     */
    private int pendingPage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    @Override
    protected void initView(View view) {
        indicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Builds the titles, navigator and pages in one pass. It needs initView to have found
     * indicator and viewPager, and loadData calls it at most once.
     */
    private void setupIndicator() {
        if (titles == null) {
            titles = new ArrayList<>();
        }

        titles.clear();
        Collections.addAll(titles, TAB_TITLES);

        final CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode makes the titles share the bar's width instead of scrolling.
        navigator.setAdjustMode(true);

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView view = new ColorTransitionPagerTitleView(context);
                view.setNormalColor(context.getResources().getColor(R.color.indicator_text_color_n));
                view.setSelectedColor(context.getResources().getColor(R.color.indicator_text_color_p));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                view.setText(titles.get(index));
                // Tapping a title moves the pager; ViewPagerHelper.bind further down keeps the
                // indicator in step when the user swipes instead.
                view.setOnClickListener(v -> onTitleClick(index, v));
                return view;
            }

            private void onTitleClick(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DensityUtils.dp2px(2.0f));
                indicator.setColors(context.getResources().getColor(R.color.indicator_text_color_p));
                return indicator;
            }
        };

        navigator.setAdapter(adapter);
        indicator.setNavigator(navigator);

        // Cleared first, so building again does not append a second set of pages.
        fragments.clear();

        for (int i = 0; i < titles.size(); i++) {
            fragments.add(OrderListFragment.newInstance(i));
        }

        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so the pager keeps every page alive rather than
        // recreating pages as the user swipes.
        viewPager.setOffscreenPageLimit(titles.size());

        ViewPagerHelper.bind(indicator, viewPager);

        // Applies a tab chosen before setup. For example, pendingPage 3 opens the fourth tab. A
        // value of 5 or more is skipped, and the pager stays on its first tab.
        if (fragments.size() > pendingPage) {
            viewPager.setCurrentItem(pendingPage);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only the page currently shown is told it became visible, whereas onInvisible tells every
        // page.
        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment fragment = fragments.get(i);
                if (fragment != null && viewPager != null && i == viewPager.getCurrentItem()) {
                    fragment.onVisible();
                }
            }
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (fragments.size() > 0) {
            for (BaseFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onInvisible();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderSelectEvent(OrderSelectEvent event) {
        // Child count is the readiness test here. Before setupIndicator the pager has no children,
        // so the index is kept in pendingPage and applied by setupIndicator instead.
        if (viewPager != null && viewPager.getChildCount() > event.getIndex()) {
            viewPager.setCurrentItem(event.getIndex());
        } else {
            pendingPage = event.getIndex();
        }
    }

    @Override
    protected void loadData() {
        // loaded and visible are inherited flags; setup waits until both are true.
        if (!loaded || !visible) {
            return;
        }

        if (!loaded3) {
            loaded3 = true;
            setupIndicator();
        }
    }

    private void reset() {
    }
}
