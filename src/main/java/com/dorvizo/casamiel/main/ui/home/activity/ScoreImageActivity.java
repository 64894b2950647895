/*
 * Shows a static score image page whose only interaction is the back button. The layout comes from
 * getLayoutId, and initView, initListener and onSingleClick fill in hooks that the base activity
 * calls.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;

public class ScoreImageActivity extends BaseActivity implements View.OnClickListener{
    private String tag = "ScoreImageActivity";

    private ImageButton backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_image;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * Clicks arrive through onSingleClick rather than onClick; only the back button is handled,
     * and any other view id is ignored.
     */
    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
