/*
 * Hosts tabbed order lists: a MagicIndicator tab strip above a MyViewPager, with one
 * GouponMaterialOrderListFragment per entry of types. initView only finds the two views. loadData
 * waits for the inherited loaded and visible flags and then runs setupIndicatorAndPager once,
 * guarded by loaded2. indicatorBeans drives both the tab titles and the child fragments, so tab i
 * and page i always match. onVisible is passed only to the page being shown, while onInvisible is
 * passed to every page.
 */
package com.dorvizo.casamiel.main.ui.groupon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.IndicatorBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class GrouponMaterialOrderFragment extends BaseFragment {

    private ViewPagerAdapter pagerAdapter;
    private MagicIndicator indicator;
    private MyViewPager viewPager;
    private List<IndicatorBean> indicatorBeans;
    private boolean loaded2;
    /**
     * titles and types are parallel arrays read by index. Each types entry makes one tab, and a
     * tab past the end of titles gets no title.
     */
    private final String[] titles = new String[] { "全部订单", "待付款", "待成团", "待发货", "待送达" };
    private final int[] types    = new int[]    {  99,       0,        1,       2,        3        };

    /**
     * Filled in indicatorBeans order, so position i here is page i of the pager.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Page selected after setup; 0 is the first tab.
     */
    private int initialPosition = 0;

    /**
     * Does not call super, so this fragment writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_groupon_material_order;
    }

    @Override
    protected void initView(View view) {
        indicator = view.findViewById(R.id.mMagicIndicator);
        viewPager = view.findViewById(R.id.mViewPager);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
    }

    private void setupIndicatorAndPager() {
        // Clearing first keeps a repeated call from doubling the tabs.
        if (indicatorBeans == null) {
            indicatorBeans = new ArrayList<>();
        }
        indicatorBeans.clear();
        for (int i = 0; i < types.length; i++) {
            IndicatorBean bean = new IndicatorBean();
            bean.setType(types[i]);
            if (i < titles.length) {
                bean.setTitle(titles[i]);
            }
            indicatorBeans.add(bean);
        }


        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode on CommonNavigator spreads the titles across the strip's width instead of
        // scrolling them.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return indicatorBeans.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(context.getResources().getColor(R.color.black_222));
                titleView.setSelectedColor(context.getResources().getColor(R.color.csml_yellow4));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleView.setText(indicatorBeans.get(index).getTitle());
                // index is captured per tab, so a tap selects that tab's own page.
                titleView.setOnClickListener(v -> onTitleClick(index, v));
                return titleView;
            }

            private void onTitleClick(final int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                // Sizes are given in dp and converted to px through DensityUtils.
                indicator.setRoundRadius(DensityUtils.dp2px(2.0F));
                indicator.setLineHeight(DensityUtils.dp2px(3.0F));
                indicator.setXOffset(DensityUtils.dp2px(5.0F));
                indicator.setColors(context.getResources().getColor(R.color.csml_yellow4));
                return indicator;
            }

        });
        indicator.setNavigator(navigator);

        //加载数据
        fragments.clear();
        // fragments was cleared just above, so it mirrors indicatorBeans. Each page gets 1 and its
        // tab's type; for example, the second tab gets type 0.
        for (IndicatorBean item : indicatorBeans) {
            fragments.add(GouponMaterialOrderListFragment.newInstance(1, item.getType()));
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count (five with the arrays as written), so every page is kept
        // once created.
        viewPager.setOffscreenPageLimit(indicatorBeans.size());
        ViewPagerHelper.bind(indicator, viewPager);
        // Compares against the pager's child view count, not the adapter's count, so selection
        // happens only if more than initialPosition page views exist at this point.
        if (viewPager.getChildCount() > initialPosition) {
            viewPager.setCurrentItem(initialPosition);
        }

    }


    @Override
    protected void onViewClick(View view) {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only the fragment at getCurrentItem is told it is visible; the other pages are left
        // alone.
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
            // Unlike onVisible, every page is told it is invisible.
            for (BaseFragment item : fragments) {
                if (item != null) {
                    item.onInvisible();
                }
            }
        }
    }

    @Override
    protected void loadData() {
        if (!loaded || !visible) {
            return;
        }

        // loaded2 makes the setup run once per instance, even if loadData is called again.
        if (!loaded2) {
            loaded2 = true;
            setupIndicatorAndPager();
        }
    }

    private void reset() {

    }
}
