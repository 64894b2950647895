/*
 * Renders reward records in a list, showing only each record's creation time through bindReward.
 */
package com.dorvizo.casamiel.main.ui.happiness.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeRewardBean;
import com.dorvizo.casamiel.utils.DateUtils;

import java.util.List;

public class RewardAdapter extends BaseQuickAdapter<HappyTreeRewardBean, BaseViewHolder> {

    public RewardAdapter(@Nullable List<HappyTreeRewardBean> data) {
        super(R.layout.item_happy_tree_reward, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HappyTreeRewardBean item) {
        bindReward(helper, item);
    }

    protected void bindReward(BaseViewHolder helper, HappyTreeRewardBean item) {
        // TextUtils.isEmpty also treats null as empty, so a missing or empty createTime hides the
        // time view as GONE. The text is still formatted before that check.
        helper.setText(R.id.tv_time, DateUtils.formatDate(item.getCreateTime(), 13))
                .setGone(R.id.tv_time, !TextUtils.isEmpty(item.getCreateTime()));
    }
}
