/*
 * Screen with a back button, a title and one image. loadBanner asks StoreApi for a booth list
 * under a fixed key and fills the title and image from the first entry.
 */
package com.dorvizo.casamiel.main.ui.home.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.util.List;

import unnamed.SimpleApiCallback;
import unnamed.StoreApi;

public class ImageActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        imageView = (ImageView) findViewById(R.id.mImageView);
    }

    @Override
    protected void initListener() {
        // The activity itself is the listener, so taps arrive in onSingleClick.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    private void loadBanner() {
        StoreApi.getInstance().getBoothList(getSelf(), "Kw1Vle", new SimpleApiCallback<List<BannerInfoBean>>() {
            @Override
            public void onError(int errCode, String msg) {
                AppUtils.handleErrorCode(getSelf(), errCode, msg);
            }

            @Override
            public void onSuccess(List<BannerInfoBean> result) {
                // A null or empty list leaves the title and image unchanged.
                if (result == null || result.isEmpty()) {
                    return;
                }
                // Only the first entry is shown, and any others are ignored.
                BannerInfoBean infoBean = result.get(0);
                titleView.setText(infoBean.getTitle());
                GlideUtils.loadImage(getSelf(), imageView, infoBean.getImageUrl());
            }
        });
    }
}
