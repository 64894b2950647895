/*
 * Shows the read-only details of one invoice request passed in as a Serializable "data" extra, and
 * links to its consumption details. start packs the bean, initData unpacks it and bindInvoice
 * fills the views; when no bean arrived, the screen shows a toast and closes. Only invoice type 1
 * shows the tax number and account rows.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.InvoiceHistoryBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.DateUtils;

import java.text.DecimalFormat;

public class InvoiceDetailActivity extends BaseActivity {
    private ImageButton backButton;
    private LinearLayout taxLayout;
    private LinearLayout accountLayout;

    private TextView invoiceTitleView;
    private TextView taxNumView;
    private TextView contentView;
    private TextView moneyView;
    private TextView addressView;
    private TextView accountView;
    private TextView emailView;
    private TextView applyTimeView;
    private RelativeLayout consumeLayout;
    private InvoiceHistoryBean invoice;

    /**
     * Launches this screen; a null invoice simply omits the "data" extra, which makes the screen
     * close itself in bindInvoice.
     */
    public static void start(Context context, InvoiceHistoryBean data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            bundle.putSerializable("data", data);
        }
        ActivityUtils.startActivityWithBundle(context, InvoiceDetailActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_detail;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.ib_back);
        taxLayout = findViewById(R.id.ll_tfn);
        accountLayout = findViewById(R.id.ll_account);
        invoiceTitleView = findViewById(R.id.tv_invoice_title);
        taxNumView = findViewById(R.id.tv_tfn);
        contentView = findViewById(R.id.tv_invoice_content);
        moneyView = findViewById(R.id.tv_invoice_money);
        addressView = findViewById(R.id.tv_address);
        accountView = findViewById(R.id.tv_account);
        emailView = findViewById(R.id.tv_email);
        applyTimeView = findViewById(R.id.tv_apply_time);
        consumeLayout = findViewById(R.id.rl_consume_detail);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                // Stays null when the key is missing, which bindInvoice treats as nothing to show.
                invoice = (InvoiceHistoryBean) bundle.getSerializable("data");
            }
        }
        bindInvoice();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        consumeLayout.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.rl_consume_detail:
                openConsumeDetail();
                break;
        }
    }

    /**
     * bind invoice
     */
    private void bindInvoice() {
        // With no invoice there is nothing to display, so the screen shows a toast and closes
        // right away; the return skips all view binding.
        if (invoice == null) {
            AppUtils.showToast(this, "暂无开票详情");
            onBackPressed();
            return;
        }
        // Any type other than 1 hides the tax number and account rows and leaves their text unset;
        // type 1 shows both rows and fills them.
        if (invoice.getInvoiceType() != 1) {
            taxLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        } else {
            taxLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
            taxNumView.setText(invoice.getTaxNum());
            accountView.setText(invoice.getAccount());
        }
        invoiceTitleView.setText(invoice.getBuyerName());
        // Two decimal places with at least one integer digit, so 12.5 becomes ¥12.50 and 0.3
        // becomes ¥0.30.
        moneyView.setText(String.format("¥%s", new DecimalFormat("#0.00").format(invoice.getOrderTotal())));
        addressView.setText(invoice.getAddress());
        emailView.setText(invoice.getEmail());
        applyTimeView.setText(DateUtils.formatDate(invoice.getCreateTime(), 10));
    }

    /**
     * open consume detail
     */
    private void openConsumeDetail() {
        // With no invoice, a toast is shown and nothing is opened.
        if (invoice == null) {
            AppUtils.showToast(this, "暂无消费明细");
            return;
        }
        // Consumption details are looked up by the invoice id.
        ConsumeDetailActivity.start(this, invoice.getId());
    }

}
