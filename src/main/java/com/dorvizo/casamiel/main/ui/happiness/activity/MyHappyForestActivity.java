/*
 * Shows the user's happy forest, with one tree image for every six levels, using the user info
 * cached by AppCommon. When there are no trees, a tip is shown instead.
 */
package com.dorvizo.casamiel.main.ui.happiness.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.happytree.HappyTreeUserInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级展示
 */
public class MyHappyForestActivity extends BaseActivity {

    private ImageButton backButton;  // 返回按钮
    private ImageView treeImage1, treeImage2, treeImage3, treeImage4, treeImage5, treeImage6;  // 六棵树图片
    private TextView noTreeTips;  // 没有树时的提示
    /**
     * The six tree views in display order, so that index i can be compared with the tree count.
     */
    private List<ImageView> treeImages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_happy_forest;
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
        treeImage1 = findViewById(R.id.iv_tree1);
        treeImage2 = findViewById(R.id.iv_tree2);
        treeImage3 = findViewById(R.id.iv_tree3);
        treeImage4 = findViewById(R.id.iv_tree4);
        treeImage5 = findViewById(R.id.iv_tree5);
        treeImage6 = findViewById(R.id.iv_tree6);
        noTreeTips = findViewById(R.id.tv_no_tree_tips);
    }

    @Override
    protected void initData() {
        treeImages = new ArrayList<>();
        treeImages.add(treeImage1);
        treeImages.add(treeImage2);
        treeImages.add(treeImage3);
        treeImages.add(treeImage4);
        treeImages.add(treeImage5);
        treeImages.add(treeImage6);

        // 获取等级
        HappyTreeUserInfoBean bean = AppCommon.getHappinessTreeUserInfo(getSelf());
        // With no cached user info nothing changes, and the layout keeps the visibility set in its
        // XML.
        if (bean != null) {
            // 等级/6 得到树棵数
            int treeSize = bean.getLever() / 6;
            // 提示语
            noTreeTips.setVisibility(treeSize > 0 ? View.GONE : View.VISIBLE);

            // 绘制树
            for (int i = 0; i < treeImages.size(); i++) {
                // The first treeSize views are shown and the rest are hidden; for example, 2 trees
                // shows views 1 and 2 and hides views 3 to 6.
                treeImages.get(i).setVisibility(i < treeSize ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:  // 返回
                onBackPressed();
                break;
        }
    }


}
