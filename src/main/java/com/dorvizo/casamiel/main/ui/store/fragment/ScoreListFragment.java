/*
 * Hosts a ListView of point-exchange items backed by a list that nothing fills, so the tv_no_msg
 * empty view is what appears. The adapter is created in initData, and its exchange callback, wired
 * in initListener, opens the exchange detail screen without passing any item. loadData does
 * nothing.
 */
package com.dorvizo.casamiel.main.ui.store.fragment;

import android.view.View;
import android.widget.ListView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.ScoreExchangeBean;
import com.dorvizo.casamiel.main.ui.base.BaseFragment;
import com.dorvizo.casamiel.main.ui.store.activity.ScoreExchangeDetailActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.ScoreExchangeAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城列表（全部/优惠券/实物）。积分兑换没有接口，列表为空。
 */
public class ScoreListFragment extends BaseFragment {

    private ListView listView;
    private ScoreExchangeAdapter adapter;
    /**
     * Passed by reference to ScoreExchangeAdapter in initData.
     */
    private List<ScoreExchangeBean> items = new ArrayList<>();

    public static ScoreListFragment newInstance(int type) {
        return new ScoreListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_score_list;
    }

    @Override
    protected void initView(View rootView) {
        listView = rootView.findViewById(R.id.listView);
        // The empty view replaces the list whenever the adapter reports zero items.
        listView.setEmptyView(rootView.findViewById(R.id.tv_no_msg));
    }

    @Override
    protected void initData() {
        adapter = new ScoreExchangeAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // initListener dereferences adapter, so it assumes initData has already run.
        adapter.setOnExchangeClickListener(position -> ActivityUtils.startActivity(getActivity(), ScoreExchangeDetailActivity.class));
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
