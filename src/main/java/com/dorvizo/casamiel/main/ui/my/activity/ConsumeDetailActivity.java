/*
 * Shows the consumption records of one invoice, whose id comes from the "id" extra set by start.
 * initData creates an empty list and its adapter once, and each onResume requests the records
 * again and replaces the list's contents in place.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.ConsumeBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.invoice.ConsumeAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SimpleApiCallback;
import unnamed.InvoiceApi;

public class ConsumeDetailActivity extends BaseActivity {

    private ImageButton backButton;
    private SwipeRecyclerView recyclerView;

    private ConsumeAdapter consumeAdapter;
    private List<ConsumeBean> consumeList;

    /**
     * Stays 0 when the extra is missing, and the request is then sent with 0.
     */
    private int invoiceId = 0;

    /**
     * Gives callers one way to launch the screen, with the "id" key that initData reads.
     */
    public static void start(Context context, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        ActivityUtils.startActivityWithBundle(context, ConsumeDetailActivity.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadConsumeList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consume_detail;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DefaultItemDecoration(ContextCompat.getColor(ConsumeDetailActivity.this, R.color.view_color)));
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Reads the extra only when it is present, leaving the default of 0 otherwise.
        if (bundle != null && bundle.containsKey("id")) {
            invoiceId = bundle.getInt("id", 0);
        }

        // The adapter holds this same list object, so updateConsumeList changes it in place
        // instead of replacing it.
        consumeList = new ArrayList<>();
        consumeAdapter = new ConsumeAdapter(this, consumeList);
        recyclerView.setAdapter(consumeAdapter);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 自动刷新消费记录列表
     */
    private void loadConsumeList() {
        Map<String, Object> params = new HashMap<>();
        // The server expects the key "invoiceID", spelled with this casing.
        params.put("invoiceID", invoiceId);
        InvoiceApi.getInstance().getConsumeList(this, params, new SimpleApiCallback<List<ConsumeBean>>() {
            @Override
            public void onError(int code, String message) {
                AppUtils.handleErrorCode(getSelf(), code, message);
            }
            @Override
            public void onSuccess(List<ConsumeBean> data) {
                updateConsumeList(data);
            }
        });
    }

    private void updateConsumeList(List<ConsumeBean> list) {
        // Guards against being called before initData has built the list.
        if (consumeList == null) {
            consumeList = new ArrayList<>();
        }

        // Clears first, so a null or empty response empties the screen instead of leaving old
        // rows.
        consumeList.clear();
        if (null != list && !list.isEmpty()) {
            consumeList.addAll(list);
        }
        consumeAdapter.notifyDataSetChanged();
    }
}
