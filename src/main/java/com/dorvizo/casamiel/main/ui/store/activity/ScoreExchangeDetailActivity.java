/*
 * Detail screen for a points exchange item: it binds the images, the title and info texts, and the
 * exchange button from activity_score_exchange_detail. Only the back button is given a click
 * listener here, and that listener closes the screen through onBackPressed.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;

public class ScoreExchangeDetailActivity extends BaseActivity {

    private ImageButton backButton;

    private ImageView firstImage;
    private ImageView secondImage;

    private TextView titleText;
    private TextView subtitleText;

    private TextView pointsText;

    private TextView discountExplainText;
    private TextView expiryDateText;
    private TextView availableTimeText;
    private TextView usableStoreText;
    private TextView useNoticeText;

    private Button exchangeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_exchange_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoConvertDensity();
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);

        firstImage = findViewById(R.id.iv_pic1);
        secondImage = findViewById(R.id.iv_pic2);

        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);

        discountExplainText = findViewById(R.id.tv_discount_explain);
        expiryDateText = findViewById(R.id.tv_expiry_date);
        availableTimeText = findViewById(R.id.tv_available_time);
        usableStoreText = findViewById(R.id.tv_usable_store);
        useNoticeText = findViewById(R.id.tv_use_notice);

        exchangeButton = findViewById(R.id.btn_exchange);
    }

    /**
     * No data is loaded here, so every bound text and image keeps whatever the layout supplies.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * Handles clicks from any view registered with this activity as its listener; ib_back leaves
     * through onBackPressed.
     */
    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exchange:

                break;

            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    private void autoConvertDensity() {
    }
}
