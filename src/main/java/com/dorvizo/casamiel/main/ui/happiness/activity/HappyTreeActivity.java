/*
 * Shows a tree built from stacked image layers and a progress bar for the level within the current
 * tree. It also opens the forest and reward screens. Creation requests a tree sync, and
 * main-thread HappinessTreeUserInfoEvent posts drive every later redraw. The handler reads the
 * stored user info and draws the tree at its getOLever value. When that bar animation ends and
 * getLever is higher, it calls the upgrade API, then replays growth with crossfades and a progress
 * run from old to new level, and syncs again. The level field links these steps and decides
 * whether a later event redraws.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeUserInfoBean;
import com.dorvizo.casamiel.main.modle.event.HappinessTreeUserInfoEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.GlideUtils;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.widget.ZzHorizontalProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import unnamed.SimpleApiCallback;

public class HappyTreeActivity extends BaseActivity {

    private ImageButton backButton;
    private RelativeLayout treeContainer;
    private ImageView upLevelView;
    private ImageView beeView;
    private ZzHorizontalProgressBar progressBar;
    private TextView levelText;
    private Button myForestButton;
    private Button myRewardButton;

    /**
     * Layers drawn in order; for a level L every index from 0 to L % 6 is added, each over the
     * previous one.
     */
    private int[] treeImages = new int[]{R.drawable.happytree0, R.drawable.happytree1,
            R.drawable.happytree2, R.drawable.happytree3,
            R.drawable.happytree4, R.drawable.happytree5, R.drawable.happytree6};
    /**
     * Levels are cumulative, so level / maxLevel counts finished trees and level % maxLevel is the
     * position on the bar.
     */
    private int maxLevel = 6;
    /**
     * Last level drawn, compared with the stored getLever value to decide whether an event needs a
     * redraw.
     */
    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No tree state is read here; the screen changes only when onHappinessTreeUserInfoEvent
        // runs.
        AppCommon.syncHappinessTree(getSelf(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_happy_tree;
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        treeContainer = findViewById(R.id.rl_tree);
        upLevelView = findViewById(R.id.iv_upLevel);
        beeView = findViewById(R.id.iv_bee);
        progressBar = findViewById(R.id.mProgressBar);
        levelText = findViewById(R.id.tv_level);
        myForestButton = findViewById(R.id.btn_my_forest);
        myRewardButton = findViewById(R.id.btn_my_reward);
    }


    @Override
    protected void initData() {
        GlideUtils.loadLoopingGif(getSelf(), beeView, R.drawable.happytree_bee, 1);
        // Placeholder before data arrives: only the first layer, and the bar animates 0 to 0,
        // leaving the label "0 / 6".
        loadTree(0, null);
    }

    /**
     * 刷新树
     *
     * @param level 等级
     */
    private void loadTree(int level, AnimationCallback callback) {
        this.level = level;
        // Clearing first keeps repeated redraws from piling duplicate layers; for level 8, 8 % 6 =
        // 2, so layers 0, 1 and 2 are added without fading.
        treeContainer.removeAllViews();
        for (int i = 0; i <= level % 6; i++) {
            if (i < treeImages.length) {
                addTreeView(treeContainer, treeImages[i], false);
            }
        }
        // Start and target both lie inside one tree, so animateProgress never takes its
        // wrap-around path from here; level 8 runs the bar 0 to 20 and ends at "2 / 6".
        animateProgress(progressBar, 0, level % maxLevel, callback);
    }

    private void addTreeView(ViewGroup container, int treeImg, boolean isAnimation) {
        ImageView treeView = new ImageView(getSelf());
        // Every layer fills the whole container, so later images paint over earlier ones.
        treeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RequestBuilder<Drawable> requestBuilder = Glide.with(getSelf()).load(Integer.valueOf(treeImg));
        if (isAnimation) {
            // The 1000 ms fade matches the progress animation's duration, so layers and bar finish
            // together.
            requestBuilder.transition(new DrawableTransitionOptions().crossFade(1000));
        }
        requestBuilder.into(treeView);
        container.addView(treeView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        myForestButton.setOnClickListener(this);
        myRewardButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_my_forest:
                openMyForest();
                break;
            case R.id.btn_my_reward:
                openMyReward();
                break;
            default:
                break;
        }
    }

    private void openMyForest() {
        ActivityUtils.startActivity(getSelf(), MyHappyForestActivity.class);
    }

    private void openMyReward() {
        ActivityUtils.startActivity(getSelf(), HappyTreeMyRewardActivity.class);
    }

    /**
     * update tree info
     */
    private void upgradeTree(final int oldLevel, final int newLevel) {
        // Both levels are captured from the stored user info, not read from the response, and are
        // used for the redraw.
        ApiClient.getInstance().upgradeHappyTree(getSelf(), new SimpleApiCallback<String>() {
            @Override
            public void onError(int i, String msg) {
                AppUtils.handleErrorCode(getSelf(), i, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(getSelf(), "恭喜，升级成功!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Redraw and re-sync sit in onFinish, not onSuccess.
                showUpgradeTree(oldLevel, newLevel);
                AppCommon.syncHappinessTree(getSelf(), false);
            }
        });
    }

    /**
     * 展开动画
     *
     * @param level 等级
     */
    private void showUpgradeTree(int oldLevel, final int level) {
        // Storing the new level first means a later event with the same getLever value skips the
        // redraw.
        this.level = level;
        treeContainer.removeAllViews();
        for (int i = 0; i <= level % 6; i++) {
            if (i < treeImages.length) {
                addTreeView(treeContainer, treeImages[i], true);
            }
        }
        GlideUtils.loadLoopingGif(getSelf(), upLevelView, R.drawable.happytree_uplevel, 1);
        // Raw cumulative levels are passed, so crossing a multiple of 6 takes the fill-and-reset
        // path.
        animateProgress(progressBar, oldLevel, level, new AnimationCallback() {
            @Override
            public void onValueChanged(ValueAnimator animation, int animationValue) {
                LogUtils.debug(logTag, "animationValue: " + animationValue);
                // val / 10 reaches 6 only while the bar is full, which only the wrap-around path
                // produces.
                if (animationValue == maxLevel) {
                    AppUtils.showToast(getSelf(), "您的幸福森林新增了一颗幸福树哟~");
                }
            }

            @Override
            public void onAnimationEnd2(Animator animation) {

            }
        });

    }

    private void animateProgress(@NonNull ZzHorizontalProgressBar progressBar, int oldLevel, int newLevel, AnimationCallback callback) {
        // Example 5 to 7: tree counts 0 and 1, positions 5 and 1.
        int oldTreeNum = oldLevel / maxLevel;
        int newTreeNum = newLevel / maxLevel;
        final int oldNum = oldLevel % maxLevel;
        final int newNum = newLevel % maxLevel;
        ValueAnimator animator;
        // a new tree was completed: fill the bar, reset it, then run up to the new value
        if (newTreeNum > oldTreeNum) {
            // Bar values are tenths of a level; for 5 to 7 the keyframes are 50, 60, 60, 0, 10.
            // Five evenly spaced keyframes give four 250 ms segments, so the bar rises, holds full
            // for 250 ms, drops to empty and climbs to 10.
            animator = ValueAnimator.ofInt(oldNum * 10, maxLevel * 10, maxLevel * 10, 0, newNum * 10);
        } else {
            // Same tree: 2 to 4 runs 20 to 40, and a lower target runs the bar backwards.
            animator = ValueAnimator.ofInt(oldNum * 10, newNum * 10);
        }
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        // Integer division makes the label step only when a whole level is reached, so 35 shows "3
        // / 6".
        animator.addUpdateListener(animation -> {
            Integer val = (Integer) animation.getAnimatedValue();
            progressBar.setProgress(val);
            if (null != levelText) {
                levelText.setText(String.format("%s / %s", val / 10, maxLevel));
            }
            if (null != callback) {
                callback.onValueChanged(animation, val / 10);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null != levelText) {
                    // The final label is set from newNum so the text ends on the target level.
                    levelText.setText(String.format("%s / %s", newNum, maxLevel));
                }
                if (null != callback) {
                    callback.onAnimationEnd2(animation);
                }
            }
        });
        animator.start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHappinessTreeUserInfoEvent(HappinessTreeUserInfoEvent event) {
        // The event's own contents are not used; the stored info is the source of both levels.
        HappyTreeUserInfoBean userInfoBean = AppCommon.getHappinessTreeUserInfo(getSelf());

        if (userInfoBean == null) {
            // With no stored info, a sync is requested with the true flag and nothing is drawn.
            AppCommon.syncHappinessTree(getSelf(), true);
        } else {
            // Redraws only when the stored level differs from the last one drawn.
            if (level != userInfoBean.getLever()) {
                // The old level is drawn first so the upgrade can animate growth from it.
                loadTree(userInfoBean.getOLever(), new AnimationCallback() {

                    @Override
                    public void onValueChanged(ValueAnimator animation, int animationValue) {

                    }

                    @Override
                    public void onAnimationEnd2(Animator animation) {
                        // If getLever is not above getOLever, no upgrade call is made and the tree
                        // stays at the old level.
                        if (userInfoBean.getLever() > userInfoBean.getOLever()) {
                            upgradeTree(userInfoBean.getOLever(), userInfoBean.getLever());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getEventBusMode() {
        return 1;
    }

    /**
     * Hooks for animateProgress: onValueChanged gets each frame's whole level (bar value / 10),
     * and onAnimationEnd2 runs once after the final label is set.
     */
    interface AnimationCallback {
        void onValueChanged(ValueAnimator animation, int animationValue);

        void onAnimationEnd2(Animator animation);
    }

}
