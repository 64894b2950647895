/*
 * Shows the user's gift coupons on three swipeable tabs (unused, used, expired), with a
 * MagicIndicator title strip bound to a ViewPager, plus a row that opens a popup to bind a coupon.
 * initData builds one IndicatorTitleBean per title and gives it the type code at the same index.
 * setupIndicator then builds the tab titles and one GiftCouponListFragment per bean from that same
 * list, so tab i and page i always match. The back button and the bind row are both handled in
 * onSingleClick.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.IndicatorTitleBean;
import com.dorvizo.casamiel.main.popupwindow.BindGiftCouponPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.my.fragment.GiftCouponListFragment;
import com.dorvizo.casamiel.utils.ActivityUtils;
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

import razerdp.basepopup.BasePopupWindow;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class GiftCouponActivity extends BaseActivity {
    /**
     * Parallel to titleTexts by index: the tab titled titleTexts[i] loads coupons of type
     * titleTypes[i], so the first tab uses type 3 and the second type 0.
     */
    private final int[] titleTypes = {3, 0, 1};
    private final String[] titleTexts = {"未使用", "已使用", "已过期"};
    private ImageButton backButton;
    private RelativeLayout bindLayout;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    private List<IndicatorTitleBean> titleBeans;
    /**
     * Filled in setupIndicator, in the same order as titleBeans, and handed to ViewPagerAdapter.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    //bind gift coupon popup
    BindGiftCouponPopup bindPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_coupon;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        bindLayout = findViewById(R.id.rl_bind_gift_coupon);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        titleBeans = new ArrayList<>();
        for (int i = 0; i < titleTexts.length; i++) {
            IndicatorTitleBean bean = new IndicatorTitleBean();
            bean.setTitle(titleTexts[i]);
            // Guards against titleTypes being shorter than titleTexts; in that case the bean's
            // type is left unset rather than causing an out-of-bounds error.
            if (titleTypes.length > i) {
                bean.setType(titleTypes[i]);
            }
            titleBeans.add(bean);
        }
        // init indicator
        setupIndicator();
    }

    /**
     * setup indicator
     */
    private void setupIndicator() {
        final CommonNavigator navigator = new CommonNavigator(getSelf());
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from titleBeans, the same list that drives the fragments, so
                // titles and pages stay equal in number.
                return titleBeans.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.gray_888));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.csml_yellow));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                simplePagerTitleView.setText(titleBeans.get(i).getTitle());
                // Tapping a title moves the pager; swiping the pager moves the indicator through
                // the ViewPagerHelper.bind call below.
                simplePagerTitleView.setOnClickListener(view -> onTitleClick(i, view));
                return simplePagerTitleView;
            }

            private void onTitleClick(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DensityUtils.dp2px(2.0f));
                indicator.setColors(context.getResources().getColor(R.color.csml_yellow));
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        // create fragments
        fragments.clear();
        for (IndicatorTitleBean bean : titleBeans) {
            fragments.add(GiftCouponListFragment.newInstance(bean.getType()));
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every page in memory instead of recreating pages as
        // the user swipes away and back.
        viewPager.setOffscreenPageLimit(titleBeans.size());
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        //绑定礼品卡
        bindLayout.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            //绑定电子礼品卡
            case R.id.rl_bind_gift_coupon:
                showBindPopup();
                break;
        }
    }

    /**
     * show bind gift card popup
     */
    private void showBindPopup() {
        // The popup is created once and reused on later taps.
        if (bindPopup == null) {
            bindPopup = new BindGiftCouponPopup(getSelf());
            bindPopup.setOnCouponActionListener(new BindGiftCouponPopup.OnCouponActionListener() {
                @Override
                public void onCancelClick(BasePopupWindow window, View view) {
                }

                @Override
                public void onConfirmClick(BasePopupWindow window, View view, String content) {
                }
            });
        }
        // show the popup unless it is already visible
        if (!bindPopup.m()) {
            bindPopup.d();
        }
    }

    /**
     * open bind coupon
     */
    private void openBindCoupon() {
        if (!AppCommon.isLoggedIn(getSelf())) {
            AppCommon.showNotLoggedInDialog(getSelf());
            return;
        }
        ActivityUtils.startActivity(getSelf(), BindGiftCouponActivity.class);
    }

}
