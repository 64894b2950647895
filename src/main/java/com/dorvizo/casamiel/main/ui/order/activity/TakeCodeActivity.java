/*
 * Shows pickup details for a single order: an OrderBean read from the "data" extra supplies the
 * order code, and one request is made from onCreate to fetch the pickup record. showTakeCode then
 * fills the goods summary, pickup time, price, quantity, take code and barcode, and keeps the
 * record so the call button can dial the store. Unlike the order detail screen, nothing is
 * reloaded on resume.
 */
package com.dorvizo.casamiel.main.ui.order.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.modle.bean.order.TakeCodeBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.dorvizo.casamiel.utils.GlideUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.BarCodeUtils;
import unnamed.OrderApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

public class TakeCodeActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView orderInfoText;
    private ImageView goodsImage;
    private TextView nameText;
    private TextView propertyText;
    private TextView takeTimeText;
    private TextView priceText;
    private TextView countText;
    private ImageView callButton;

    private LinearLayout takeCodeLayout;
    private TextView takeCodeText;
    private ImageView barCodeImage;

    private OrderBean orderBean;
    /**
     * Null until the pickup request succeeds; until then the call button does nothing.
     */
    private TakeCodeBean takeCodeBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is sent once per activity creation and needs orderBean to be set already,
        // since loadTakeCode returns early when it is null.
        loadTakeCode();
    }

    @Override
    protected void initView() {
        backButton =(ImageButton) findViewById(R.id.ib_back);
        orderInfoText = (TextView) findViewById(R.id.tv_order_info);
        goodsImage = (ImageView) findViewById(R.id.iv_good_pic);
        nameText = (TextView) findViewById(R.id.tv_name);
        propertyText = (TextView) findViewById(R.id.tv_propery);
        takeTimeText = (TextView) findViewById(R.id.tv_take_time);
        priceText = (TextView) findViewById(R.id.tv_price);
        countText = (TextView) findViewById(R.id.tv_count);
        callButton = (ImageView) findViewById(R.id.iv_call);

        takeCodeLayout =(LinearLayout) findViewById(R.id.ll_take_code);
        takeCodeText = (TextView) findViewById(R.id.tv_take_code);
        barCodeImage =(ImageView) findViewById(R.id.iv_bar_code);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            orderBean = (OrderBean) bundle.getSerializable("data");
        }

        placeholder();

    }

    private void placeholder() {

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.iv_call:
                callStorePhone();
                break;
            default:
                break;
        }
    }

    private void callStorePhone() {
        if (takeCodeBean == null) return;

        PermissionHelper.callPhone(this, takeCodeBean.getStorePhone());
    }


    private void loadTakeCode() {
        if (orderBean == null) return;
        Map<String, Object> map = new HashMap<>();
        // This request uses the lowercase key "ordercode", not the "orderCode" key used by the
        // order detail request.
        map.put("ordercode", orderBean.getOrderCode());
        OrderApi.getInstance().getOrderTakeDetail(this, map, new SimpleApiCallback<TakeCodeBean>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(TakeCodeActivity.this, code, msg);
            }

            @Override
            public void onSuccess(TakeCodeBean out) {
                // 渲染
                showTakeCode(out);
            }
        });
    }

    private void showTakeCode(TakeCodeBean out) {
        // A null response keeps the current views and leaves takeCodeBean as it was.
        if (out == null) return;
        takeCodeBean = out;

        orderInfoText.setText(String.format("订单号:%s\n提货门店:%s",
                out.getOrderCode(),
                out.getStoreName()));
        GlideUtils.loadImage(this, goodsImage, out.getGoodsImage());
        nameText.setText(out.getGoodsTitle());
        propertyText.setText(String.format("已选规格 %s", out.getGoodsPropery()));
        takeTimeText.setText(String.format("提货时间: %s",
                DateUtils.formatTimeRange(out.getTakeTime())));
        priceText.setText(String.format("¥%s",
                new DecimalFormat("##0.00").format(out.getGoodsPrice())));
        // For example, a quantity of 2 shows as "×2".
        countText.setText(String.format("×%s",out.getGoodsQuantity()));

        takeCodeText.setText(out.getTakeCode());
        // The barcode is 187×50 dp, converted to pixels, the same size the order detail screen
        // uses. If creation returns null, the image view is left unchanged.
        Bitmap bitmap = BarCodeUtils.createBarCode(this, out.getTakeCode(),
                DensityUtils.dp2px(187.0f),
                DensityUtils.dp2px(50.0f),
                false);
        if (bitmap != null) {
            barCodeImage.setImageBitmap(bitmap);
        }


    }


}
