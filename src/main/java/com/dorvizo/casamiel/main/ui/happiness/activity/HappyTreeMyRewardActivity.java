/*
 * Lists the user's happiness-tree rewards and claims one when its row is tapped; a claimed reward
 * is removed from the list and the user is offered a jump to the coupon wallet. Pull-to-refresh
 * goes through RewardLoadTask to refreshRewardList and then getRewardList, whose result
 * onRewardListLoaded puts into rewardList, the list the adapter was built on; finishLoading then
 * closes out the load. getRewardList sends no paging parameters. initView must come before
 * initData, and initData before initListener, because each uses what the previous one sets up.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.dialog.HappyTreeAskLookRewardDialog;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeRewardBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.happiness.adapter.RewardAdapter;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;
import com.dorvizo.casamiel.main.ui.recycleview.SpaceItemDecoration;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.SimpleApiCallback;

/**
 * - 欢乐树奖励列表
 */
public class HappyTreeMyRewardActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    private ImageButton backButton;
    private SmartRefreshLayout refreshLayout;
    /** 是否已经正在加载 */
    private boolean isLoading;
    private SwipeRecyclerView recyclerView;
    private RewardAdapter adapter;
    /** 分页索引 */
    private long pageIndex = 1;
    /** 是否是刷新 */
    private boolean isRefresh = true;
    /**
     * Inflated in initView and added below the list in initData.
     */
    private View footerView;
    /** 欢乐树奖励列表 */
    private List<HappyTreeRewardBean> rewardList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_tree_my_reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoRefresh();
    }

    @Override
    protected void initView() {
        //返回按钮
        backButton = findViewById(R.id.ib_back);
        //刷新布局
        refreshLayout = findViewById(R.id.mRefreshLayout);
        //列表
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getSelf()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(5.0F), 1));
        //footerView
        footerView = getLayoutInflater().inflate(R.layout.layout_happiness_tree_reward_footer, recyclerView, false);
    }

    @Override
    protected void initData() {
        //奖励列表
        rewardList = new ArrayList<>();
        // The adapter keeps a reference to rewardList, so loads and removals change that list in
        // place.
        adapter = new RewardAdapter(rewardList);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addFooterView(footerView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        refreshLayout.b(false);
        refreshLayout.a((OnRefreshListener) this::onRefresh);
        //列表点击事件
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * The isLoading guard drops pull-to-refresh calls while a load is still running; finishLoading
     * clears it.
     */
    private void onRefresh(RefreshLayout event) {
        if (!isLoading) {
            isRefresh = true;
            new RewardLoadTask().execute();
            isLoading = true;
        }
    }
    /** 欢乐树奖励项点击事件 */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping a row claims that reward immediately, with no confirmation step.
        receiveReward((HappyTreeRewardBean) this.adapter.getItem(position), position);
    }

    @Override
    public void onSingleClick(View view) {
        if (view.getId() == R.id.ib_back) {
            //返回键
            onBackPressed();
        }
    }

    // ================================公共方法================================

    /** 外部调用刷新 */
    public void refreshRewardList() {
        // Resets the page and refresh flags so onRewardListLoaded clears the old rewards before
        // adding the new ones.
        pageIndex = 1;
        isRefresh = true;
        loadRewardList();
    }

    /** 自动刷新 */
    private void autoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.h();
        }
    }

    /** 完成刷新加载更多 */
    private void finishLoading() {
        // Runs from onFinish, so the loading flag is cleared after both success and error.
        isLoading = false;
        refreshLayout.c();
        refreshLayout.d();
    }
    /** 加载奖励数据列表 */
    private void loadRewardList() {
        ApiClient.getInstance().getRewardList(getSelf(), new SimpleApiCallback<List<HappyTreeRewardBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<HappyTreeRewardBean> data) {
                onRewardListLoaded(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finishLoading();
            }
        });
    }
    /** 奖励数据列表加载成功 */
    private void onRewardListLoaded(List<HappyTreeRewardBean> data) {
        // A refresh clears the list even when the response is empty. A non-empty response is added
        // and raises pageIndex, for example from 1 to 2.
        if (isRefresh) {
            rewardList.clear();
        }
        if (data == null || data.isEmpty()) {
            if (!isRefresh) {
                refreshLayout.f();
            }
        } else {
            rewardList.addAll(data);
            pageIndex ++;
        }
        adapter.notifyDataSetChanged();
    }
    /** 领取奖励后从列表移除 */
    private void receiveReward(HappyTreeRewardBean rewardBean, int position) {
        // A null item at the tapped position is ignored.
        if (rewardBean == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("rewardId", rewardBean.getRewardId());
        ApiClient.getInstance().receiveReward(getSelf(), paramsMap, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                //显示查看优惠券弹窗
                showCouponDialog();
                // The row at the tapped position is removed locally; the list is not fetched
                // again.
                adapter.remove(position);
            }
        });
    }
    /** 显示查看优惠券弹窗 */
    private void showCouponDialog() {
        HappyTreeAskLookRewardDialog.create(getSelf()).setListener(new HappyTreeAskLookRewardDialog.OnRewardDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                CouponWalletActivity.start(getSelf());
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        }).showWindow();
    }

    /**
     * Does no background work; onPostExecute runs the load on the main thread, choosing by
     * isRefresh.
     */
    private class RewardLoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            if (isRefresh) {
                refreshRewardList();
            } else {
                loadRewardList();
            }
            super.onPostExecute(strings);
        }
    }
}
