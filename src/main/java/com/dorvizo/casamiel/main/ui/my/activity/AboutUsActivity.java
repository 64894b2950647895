/*
 * Shows an about screen with the app's version name and a back button that closes it. The layout
 * id comes from getLayoutId, and initView must run before initData so that the version label
 * exists when it is filled.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageView logoImage;
    private TextView versionNameText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        logoImage = findViewById(R.id.iv_about);
        versionNameText = findViewById(R.id.tv_version_name);
    }

    @Override
    protected void initData() {
        versionNameText.setText(String.format("版本号: %s", AppUtils.getVersionName(this)));
    }

    @Override
    protected void initListener() {
        // The activity itself is the listener, and onSingleClick reacts only to the back button's
        // id.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        if (v.getId() == R.id.ib_back) {
            onBackPressed();
        }
    }

}
