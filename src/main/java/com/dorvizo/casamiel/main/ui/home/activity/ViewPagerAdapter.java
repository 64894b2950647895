/*
 * Feeds a ViewPager from a caller-supplied list of fragments, returning the fragment at each
 * position and the list size as the page count.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvizo.casamiel.main.ui.base.BaseFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, while getItem still expects a non-null list and a position
        // below getCount.
        return fragments == null ? 0 : fragments.size();
    }
}
