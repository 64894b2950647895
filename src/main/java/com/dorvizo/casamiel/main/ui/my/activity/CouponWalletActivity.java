/*
 * Shows the user's coupon wallet as two swipeable pages, a coupon list and a gift-coupon list,
 * under a tab strip built from the coupons list. The page to open first comes from the "index"
 * extra written by start. The status text opens a bottom popup of three statuses. The chosen
 * position becomes currentTab, which indexes statusTexts, couponStatusTypes and giftStatusTypes
 * together, so the label and both fragments move to the matching state. The fragments are created
 * once in initViewPager with the status for currentTab and are updated in place after that.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.CouponWalletBean;
import com.dorvizo.casamiel.main.popupwindow.BottomPopup;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.my.fragment.CouponListFragment;
import com.dorvizo.casamiel.main.ui.my.fragment.GiftCouponListFragment;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * @description:我的优惠券
 **/
public class CouponWalletActivity extends BaseActivity {

    /**
     * Marker annotation placed on the tab argument of start and on selectedCouponType; it declares
     * no members and sets no range of values by itself.
     */
    public @interface CouponType {
    }

    /**
     * Page positions that double as ViewPager indexes: TAB_COUPON opens the coupon list and
     * TAB_GIFT the gift list, in the order the fragments are added in initViewPager.
     */
    public static final int TAB_COUPON = 0;     //优惠券
    public static final int TAB_GIFT = 1;     //礼品券
    private static final String KEY_INDEX = "index";
    private ImageButton backButton;
    private TextView statusText;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;
    private String[] tabTitles = {"优惠券", "礼品券"};
    /**
     * Parallel to tabTitles: initData loops over tabIcons.length and reads tabTitles[i] at the
     * same index, so tabTitles must be at least as long.
     */
    private int[] tabIcons = {R.drawable.qb_yhq, R.drawable.qb_lpq};
    /**
     * statusTexts, couponStatusTypes and giftStatusTypes are parallel arrays indexed by
     * currentTab. For example, position 1 shows "已使用", sends state 1 to the coupon list and sends
     * state 0 to the gift list. Changing one array means changing all three in step.
     */
    private String[] statusTexts = {"未使用", "已使用", "已过期",};
    private int[] couponStatusTypes = {2, 1, 3,};
    private int[] giftStatusTypes = {3, 0, 1,};

    /**
     * One bean per tab, built in initData; its size sets the navigator's page count and the
     * pager's offscreen limit.
     */
    private List<CouponWalletBean> coupons;
    private ViewPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments = new ArrayList<>();

    private CouponListFragment couponListFragment;
    private GiftCouponListFragment giftListFragment;

    private BottomPopup bottomPopup;
    /**
     * Index into the three status arrays, not a page position; it starts at 0, which is "未使用".
     */
    private int currentTab = 0;
    /**
     * Page to show first, read from the "index" extra; it stays 0, the coupon page, when the extra
     * is absent.
     */
    @CouponWalletActivity.CouponType
    private int selectedCouponType = 0;

    public static void start(Context context) {
        start(context, CouponWalletActivity.TAB_COUPON);
    }

    /**
     * @param type {@link CouponWalletActivity.CouponType}
     */
    public static void start(Context context, @CouponWalletActivity.CouponType int type) {
        // A null context makes the call a silent no-op instead of starting the screen.
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, type);
        ActivityUtils.startActivityWithBundle(context, CouponWalletActivity.class, bundle);
    }

    @Override
    protected void initView() {
        this.backButton = (ImageButton) this.findViewById(R.id.ib_back);
        this.statusText = (TextView) this.findViewById(R.id.tv_status);
        this.magicIndicator = (MagicIndicator) this.findViewById(R.id.mMagicIndicator);
        this.viewPager = (MyViewPager) this.findViewById(R.id.mViewPager);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_INDEX)) {
                this.selectedCouponType = bundle.getInt(KEY_INDEX, TAB_COUPON);
            }
        }
        // Rebuilt here and then read by initViewPager, so this must come before the pager is set
        // up; initViewPager also relies on the views found in initView.
        this.coupons = new ArrayList<CouponWalletBean>();
        for (int i = 0; i < this.tabIcons.length; i++) {
            CouponWalletBean ccgLive = new CouponWalletBean();
            ccgLive.setName(this.tabTitles[i]);
            ccgLive.setImageResId(this.tabIcons[i]);
            this.coupons.add(ccgLive);
        }
        this.initViewPager();
    }

    private void initViewPager() {
        CommonNavigator commonNavigator = new CommonNavigator(this.getSelf());
        // Adjust mode makes the titles share the strip's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return coupons.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.black_222));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.csml_yellow));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                simplePagerTitleView.setText(coupons.get(index).getName());
                // Tapping a title only moves the pager; the title colours and the indicator then
                // follow through the ViewPagerHelper binding set up below.
                simplePagerTitleView.setOnClickListener(v -> {
                    this.selectTab(index, v);
                });
                return simplePagerTitleView;
            }

            private void selectTab(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setRoundRadius(DensityUtils.dp2px(2f));
                indicator.setColors(context.getResources().getColor(R.color.csml_yellow));
                return indicator;
            }
        });
        this.magicIndicator.setNavigator(commonNavigator);
        // Cleared first so a repeated call does not leave old fragments ahead of the new pair. The
        // add order makes page 0 the coupons and page 1 the gifts.
        this.fragments.clear();
        // Both lists start with the status for currentTab, which is 0 at this point, so the coupon
        // list gets state 2 and the gift list gets state 3.
        this.couponListFragment = CouponListFragment.newInstance(couponStatusTypes[currentTab]);
        this.giftListFragment = GiftCouponListFragment.newInstance(giftStatusTypes[currentTab]);
        this.fragments.add(this.couponListFragment);
        this.fragments.add(this.giftListFragment);
        this.pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeping as many offscreen pages as there are tabs (2) retains both fragments, so
        // refreshTabs can push a new state to the page that is not on screen.
        this.viewPager.setOffscreenPageLimit(this.coupons.size());
        ViewPagerHelper.bind(this.magicIndicator, this.viewPager);
        // The jump to the requested page happens only after the adapter is set and the indicator
        // is bound, so the tab strip highlights the same page.
        this.viewPager.setCurrentItem(selectedCouponType);
    }

    @Override
    protected void initListener() {
        // Both clicks are handled by the activity itself in onSingleClick.
        this.backButton.setOnClickListener(this);
        this.statusText.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.onBackPressed();
                break;
            case R.id.tv_status:
                this.showStatusPopup();
                break;
        }
    }

    private void showStatusPopup() {
        // The popup is built once and reused; its listener receives the picked item's position,
        // which is then used as a status index.
        if (this.bottomPopup == null) {
            this.bottomPopup = new BottomPopup(this.getSelf());
            this.bottomPopup.setItems(this.statusTexts).setOnItemClickListener(type -> {
                this.setCurrentTab(type);
            });
        }
        this.bottomPopup.d();
    }

    private void setCurrentTab(int tab) {
        this.currentTab = tab;
        this.refreshTabs();
    }

    /**
     * Pushes currentTab to the label and to both fragments; each null check covers a call made
     * before that view or fragment exists. For position 2 the label reads "已过期", the coupon list
     * gets state 3 and the gift list gets state 1.
     */
    private void refreshTabs() {
        if (this.statusText != null) {
            this.statusText.setText(this.statusTexts[currentTab]);
        }
        if (this.couponListFragment != null) {
            this.couponListFragment.setState(this.couponStatusTypes[currentTab]);
        }
        if (this.giftListFragment != null) {
            this.giftListFragment.setCouponState(this.giftStatusTypes[currentTab]);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_wallet;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.gray_f5;
    }
}
