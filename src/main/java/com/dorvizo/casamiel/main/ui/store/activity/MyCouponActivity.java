/*
 * Lists the member's coupons and returns the one tapped, or a "don't use" choice, to whoever
 * opened the screen by posting a CouponMessageEvent on the default EventBus and then going back.
 * The coupon already chosen arrives as a serializable "data" extra and is marked in the adapter.
 * getData loads coupons through CouponApi and parseCoupon refills the list the adapter was built
 * on. An empty view with a refresh action shows while the list has no rows.
 */
package com.dorvizo.casamiel.main.ui.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.store.adapter.CouponAdapter;
import unnamed.SimpleApiCallback;
import unnamed.CouponApi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "MyCouponActivity";

    private ListView listView;
    /**
     * The adapter is built on this exact list, so it must be refilled in place rather than
     * replaced for the adapter to see new data.
     */
    private List<CouponBean> coupons;
    private CouponAdapter adapter;

    /**
     * Stays null when the intent has no "data" extra, which the adapter receives as no
     * pre-selection.
     */
    private CouponBean couponBean;

    private ImageButton ib_back;
    private Button btn_disuse;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts right after super.onCreate; parseCoupon later relies on adapter having
        // been set up in initData.
        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_coupon;
    }

    @Override
    protected void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        btn_disuse = (Button) findViewById(R.id.btn_disuse);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = LayoutInflater.from(this).inflate(R.layout.itme_empty_view,null);
        TextView tvNoMsg = (TextView) emptyView.findViewById(R.id.tv_no_msg);
        tvNoMsg.setText("暂无可用优惠券");
        TextView tv_refresh =  (TextView) emptyView.findViewById(R.id.tv_refresh);
        tv_refresh.setVisibility(View.VISIBLE);
        // The refresh link repeats the same request, which clears and refills the list.
        tv_refresh.setOnClickListener(v -> {
            getData();
        });
        // The empty view is inflated without a parent, so it is added to the list's own parent
        // first; setEmptyView only toggles visibility of a view that is already in the layout.
        ViewGroup vg = (ViewGroup) listView.getParent();
        vg.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("data")){
            couponBean = (CouponBean) bundle.getSerializable("data");
        }

        // The list starts empty, so the empty view shows until the first response arrives.
        coupons = new ArrayList<>();
        adapter = new CouponAdapter(this, coupons);
        listView.setAdapter(adapter);
        adapter.setSelectedCoupon(couponBean);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_disuse.setOnClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped coupon is marked in the adapter and then posted with isUsed true.
            adapter.setSelectedCoupon(coupons.get(position));
            sendBackData(true,coupons.get(position));
        });
    }

    @Override
    protected void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_disuse://不使用
                // Posts isUsed false with no coupon so the receiver can tell that no coupon is
                // wanted.
                sendBackData(false,null);
                break;
            default:
                break;
        }
    }

    private void sendBackData(boolean isUsed, CouponBean coupon) {
        // The event is posted before leaving, so any subscriber receives the choice even though no
        // result intent is set.
        EventBus.getDefault().post(new CouponMessageEvent(isUsed,coupon));
        onBackPressed();
    }

    private void getData() {
        //获取优惠券
        CouponApi.getInstance().getCoupon(this, new SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String object) {
                try {
                    // A response that is not a JSON array is printed and ignored, leaving the
                    // current list as it was.
                    JSONArray jsonArray = new JSONArray(object.toString());
                    parseCoupon(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(MyCouponActivity.this, code, msg);
            }
        });
    }

    private void parseCoupon(JSONArray jsonArray) throws JSONException {
        if(coupons == null){
            coupons = new ArrayList<>();
        }

        // Clearing first means an empty or null array leaves an empty list and the empty view
        // appears.
        coupons.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each array element is turned back into text and mapped onto CouponBean by Gson.
                coupons.add(new Gson().fromJson(jsonObject.toString(), CouponBean.class));
            }
        }

        adapter.notifyDataSetChanged();
    }

}
