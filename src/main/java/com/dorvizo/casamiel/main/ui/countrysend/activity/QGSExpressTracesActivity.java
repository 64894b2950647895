/*
 * Shows the tracking history of one parcel. start packs the parcel's position and its ExpressBean
 * into a Bundle and opens this screen. initData reads both back and calls showExpressTraces, which
 * writes a header line and hands the bean's traces to the list adapter. That method uses the
 * header view and adapter built in initView, so initView must have run first. When the list has no
 * rows, the adapter shows a placeholder whose refresh action is hidden.
 */
package com.dorvizo.casamiel.main.ui.countrysend.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.countrysend.adapter.QGSExpressTracesAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.ExpressCompanyUtils;

/**
 * @ClassName QGSExpressTracesActivity
 * 快递追踪界面
 */
public class QGSExpressTracesActivity extends BaseActivity {

    /**
     * Zero-based position of the parcel in the order's parcel list, shown one-based in the header.
     */
    private int index;
    private ExpressBean express;

    /*<********************************************************** View **********************************************************>*/
    private ImageButton backButton;
    private TextView expressInfoView;
    private RecyclerView tracesRecycler;

    private View emptyView;
    private QGSExpressTracesAdapter tracesAdapter;

    /**
     * The keys must match those read in initData; a null express is left out, so showExpressTraces
     * returns early and the header stays unset.
     */
    public static void start(Context context, int index, ExpressBean express) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        if (express != null) {
            bundle.putSerializable("express", express);
        }
        ActivityUtils.startActivityWithBundle(context, QGSExpressTracesActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qgsexpress_traces;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        expressInfoView = findViewById(R.id.tv_express_info);
        tracesRecycler = findViewById(R.id.mRecycleView_express);
        tracesRecycler.setLayoutManager(new LinearLayoutManager(getSelf()));

        // 快递追踪adapter
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, tracesRecycler, false);
        ((TextView)emptyView.findViewById(R.id.tv_no_msg)).setText("暂无快递信息");
        // The placeholder is inflated with the RecyclerView as parent but not attached, which
        // gives it matching layout params; its refresh action is hidden because this screen's data
        // comes only from the launch extras.
        emptyView.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        tracesAdapter = new QGSExpressTracesAdapter();
        tracesAdapter.bindToRecyclerView(tracesRecycler);
        tracesAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        // Each extra is read only when present; without them index stays 0 and express stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                index = bundle.getInt("index");
            }
            if (bundle.containsKey("express")) {
                express = (ExpressBean)bundle.getSerializable("express");
            }
        }

        showExpressTraces();
    }

    private void showExpressTraces() {
        if (express == null) {
            return;
        }
        // Example: index 0 gives 包裹1, then the company name mapped from the express name, then the
        // tracking code, separated by spaces.
        expressInfoView.setText(String.format("包裹%s   %s     %s", (index+1), ExpressCompanyUtils.getExpressCompanyName(express.getExpressName()), express.getExpressCode()));
        tracesAdapter.setNewData(express.getExpressTraces());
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
}
