/*
 * Sets up one screen of product categories: a scrollable row of titles, with one list page for
 * each category, kept in step with each other. Intent extras supply the category list, the
 * category to open first and where the screen was opened from. That source decides whether each
 * page is a cake store list or a class list. initIndicator uses the views found in initView, so it
 * must not run before them.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ClassicBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.countrysend.fragment.QGSClassListFragment;
import com.dorvizo.casamiel.main.ui.home.adapter.ViewPagerAdapter;
import com.dorvizo.casamiel.main.ui.store.fragment.CakeClassListFragment;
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

@SuppressWarnings({"unchecked", "rawtypes"})
public class CakeClassifyActivity extends BaseActivity {

    // Any "from" value other than FROM_CAKE_STORE, including this one, builds QGSClassListFragment
    // pages.
    public static final int FROM_CAKE_STORE = 0;
    public static final int FROM_COUNTRY_SEND = 1;

    private ArrayList<ClassicBean> tagList;
    // This is a tag base id, not a page position. It stays 1 when the "tagid" extra is absent.
    private int tagId = 1;
    // When there is no "from" extra, this stays 0, which is FROM_CAKE_STORE.
    private int from;

    private ImageButton backButton;
    private MagicIndicator magicIndicator;
    private MyViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    // Fragment i is built from tagList entry i, so page positions and title positions always
    // match.
    private List<BaseFragment> fragments = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cake_classify;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }


    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("tagid")) {
                tagId = bundle.getInt("tagid", 1);
            }
            if (bundle.containsKey("data")) {
                tagList = bundle.getParcelableArrayList("data");
            }
            if (bundle.containsKey("from")) {
                from = bundle.getInt("from", FROM_CAKE_STORE);
            }
        }

        initIndicator();
    }

    /**
     * 初始化分类指示器与对应的分类页面
     */
    private void initIndicator() {
        // With a null list the count is 0, no titles or pages are built, and findTagIndex returns
        // 0.
        if (null == tagList) tagList = new ArrayList<>();

        CommonNavigator commonNavigator = new CommonNavigator(getSelf());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The count is read from tagList each time it is asked for, so titles and pages
                // come from the same list.
                return tagList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(context.getResources()
                        .getColor(R.color.indicator_text_color_n));
                titleView.setSelectedColor(context.getResources()
                        .getColor(R.color.indicator_text_color_p));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                titleView.setText(tagList.get(index).getTagName());
                // Tapping a title only moves the pager. ViewPagerHelper.bind then moves the
                // indicator line to that title.
                titleView.setOnClickListener(v -> CakeClassifyActivity.this.viewPager.setCurrentItem(index));

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));

                indicator.setRoundRadius(DensityUtils.dp2px(2.0f));
                indicator.setColors(context.getResources()
                        .getColor(R.color.indicator_text_color_p));

                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // This builds one page per tag, in tag order, each loading the list for that tag's base
        // id.
        for (int index = 0; index < tagList.size(); index++) {
            fragments.add(from == FROM_CAKE_STORE ?
                    CakeClassListFragment.newInstance(tagList.get(index).getTagBaseId()) :
                    QGSClassListFragment.newInstance(tagList.get(index).getTagBaseId()));
        }

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tag count, so each page created is kept instead of being torn down
        // when it scrolls out of view.
        viewPager.setOffscreenPageLimit(tagList.size());
        // This is bound after the adapter is set, so pager scrolls and page changes move the
        // indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // For example, with tag base ids [3, 7, 9] and tagId 7 the pager opens on page 1. With
        // tagId 5 it opens on page 0.
        int startIndex = findTagIndex();
        viewPager.setCurrentItem(startIndex);
    }

    // 查找传入分类对应的页面位置，找不到时为第一页
    private int findTagIndex() {
        int index = 0;
        // This is a linear scan, and the first match wins, so duplicate base ids resolve to the
        // earliest page.
        for (int i = 0; i < tagList.size(); i++) {
            if (tagId == tagList.get(i).getTagBaseId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    protected void initListener() {
        // The activity itself is the listener, so the click lands in onSingleClick.
        backButton.setOnClickListener(this);
    }


    @Override
    public void onSingleClick(View view) {
        // Only the back button is handled. Any other id falls into default and does nothing.
        switch (view.getId()) {
            default:
                break;

            case R.id.ib_back:
                onBackPressed();
                break;

        }
    }
}
