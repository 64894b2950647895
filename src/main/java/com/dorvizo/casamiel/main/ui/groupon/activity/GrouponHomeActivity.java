/*
 * Hosts three group-buy tabs in a ViewPager. initData builds the tab titles from two parallel
 * arrays and creates one fragment per tab in the same order. setupIndicatorAndPager then wires a
 * MagicIndicator navigator to the pager. Tapping a title moves the pager, and ViewPagerHelper
 * feeds pager scrolling back to the indicator, so the two stay in step. setupIndicatorAndPager
 * uses magicIndicator and viewPager, so initView must have assigned them before initData runs.
 */
package com.dorvizo.casamiel.main.ui.groupon.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.IndicatorTitleBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.groupon.fragment.GrouponListFragment;
import com.dorvizo.casamiel.main.ui.groupon.fragment.GrouponMaterialListFragment;
import com.dorvizo.casamiel.main.ui.groupon.fragment.SeckillListFragment;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class GrouponHomeActivity extends BaseActivity {

    /**
     * Parallel to titleTypes: index i pairs a tab label with its type, so both arrays must keep
     * the same length and order.
     */
    private final String[] titleTexts = {"团物", "团券", "秒杀"};
    private final int[] titleTypes = {0, 1, 2};

    private List<IndicatorTitleBean> titles;
    private List<BaseFragment> fragments = new ArrayList<>();

    private ViewPagerAdapter pagerAdapter;

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupon_home;
    }

    @Override
    protected void initData() {
        titles = new ArrayList<>();
        // Example: i = 1 builds a bean with the second label and type 1.
        for (int i = 0; i < titleTexts.length; i++) {
            IndicatorTitleBean bean = new IndicatorTitleBean();
            bean.setTitle(titleTexts[i]);
            bean.setType(titleTypes[i]);
            titles.add(bean);
        }
        // The fragment order must match titleTexts: the material list, the group list and the
        // seckill list are tabs 0, 1 and 2.
        fragments.add(GrouponMaterialListFragment.newInstance(0, 1));
        fragments.add(GrouponListFragment.newInstance(0, 0));
        fragments.add(SeckillListFragment.newInstance(0));
        setupIndicatorAndPager();
    }

    private void setupIndicatorAndPager() {
        CommonNavigator commonNavigator = new CommonNavigator(getSelf());
        // Adjust mode spreads the titles across the full indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends between the normal gray and the selected
                // red as the pager scrolls.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.gray_888));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.csml_red1));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                simplePagerTitleView.setText(titles.get(index).getTitle());
                // index is captured per title, so tapping title 2 selects page 2.
                simplePagerTitleView.setOnClickListener(v -> onTabClicked(index, v));
                return simplePagerTitleView;
            }

            private void onTabClicked(int position, View view) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // The line's start and end edges move with different interpolators, one
                // accelerating and one decelerating with factor 1.6.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DensityUtils.dp2px(2.0F));
                indicator.setLineHeight(DensityUtils.dp2px(5.0F));
                indicator.setXOffset(DensityUtils.dp2px(-6.0F));
                indicator.setColors(context.getResources().getColor(R.color.csml_red1));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count, 3, keeps all three fragments alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(titles.size());
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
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

            default:
                break;
        }
    }

    @Override
    protected boolean isFitsSystemWindows() {
        // 沉浸状态栏
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        // 状态栏颜色
        return R.color.transparent;
    }
}
