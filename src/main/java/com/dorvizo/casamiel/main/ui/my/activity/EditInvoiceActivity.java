/*
 * Collects electronic invoice details for a PreviewInvoiceBean passed in through the "data" extra
 * and submits them with InvoiceApi.applyInvoice. initData shows the bean's total amount.
 * initListener makes company the default type and wires the radio group so that choosing personal
 * hides the tax-number and account rows. On submit the form is validated, company-only fields are
 * blanked for personal invoices, and the bean's ids are sent with the form; success closes the
 * screen.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.PreviewInvoiceBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import unnamed.InvoiceApi;
import unnamed.SimpleApiCallback;

/**
 * @description: 我的发票详情
 **/
public class EditInvoiceActivity extends BaseActivity {
    /**
     * Values sent to the server as "invoiceType": 0 for personal, 1 for company.
     */
    private static final int TYPE_PERSONAL = 0;     //个人
    private static final int TYPE_COMPANY = 1;      //企业
    private ImageButton backButton;
    private RadioGroup typeGroup;
    private RadioButton companyRadio;
    private RadioButton personalRadio;
    private EditText titleEdit;
    private LinearLayout taxLayout;
    private EditText taxEdit;
    private TextView moneyText;
    private EditText addressEdit;
    private LinearLayout accountLayout;
    private EditText accountEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private Button submitButton;
    private PreviewInvoiceBean invoiceBean;
    private int invoiceType;

    /**
     * A null bean is simply left out of the extras; the screen still opens, but submitInvoice then
     * refuses to send.
     */
    public static void start(Context context, PreviewInvoiceBean invoiceBean) {
        Bundle bundle = new Bundle();
        if (invoiceBean != null) {
            bundle.putSerializable("data", invoiceBean);
        }
        ActivityUtils.startActivityWithBundle(context, EditInvoiceActivity.class, bundle);
    }

    @Override
    protected void initView() {
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.typeGroup = (RadioGroup) findViewById(R.id.rg_title_type);
        this.companyRadio = (RadioButton) findViewById(R.id.rb_company);
        this.personalRadio = (RadioButton) findViewById(R.id.rb_singler);
        this.titleEdit = (EditText) findViewById(R.id.et_invoice_title);
        this.taxLayout = (LinearLayout) findViewById(R.id.ll_tfn);
        this.taxEdit = (EditText) findViewById(R.id.et_tfn);
        this.moneyText = (TextView) findViewById(R.id.tv_invoice_money);
        this.addressEdit = (EditText) findViewById(R.id.et_addr_tel);
        this.accountLayout = (LinearLayout) findViewById(R.id.ll_account);
        this.accountEdit = (EditText) findViewById(R.id.et_account);
        this.emailEdit = (EditText) findViewById(R.id.et_email);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("data")) {
                this.invoiceBean = (PreviewInvoiceBean) bundle.getSerializable("data");
            }
        }
        if (this.invoiceBean != null) {
            // The "#0.00" pattern always gives two decimals and keeps the leading zero, so 12.5
            // shows as "¥12.50" and 0.5 as "¥0.50".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            this.moneyText.setText(String.format("¥%s", decimalFormat.format(this.invoiceBean.getTotalAmount())));
        }
    }

    @Override
    protected void initListener() {
        // The default state is set directly as well as through check below, because check does not
        // call the listener when the company button is already checked.
        this.invoiceType = EditInvoiceActivity.TYPE_COMPANY;
        this.taxLayout.setVisibility(View.VISIBLE);
        this.accountLayout.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_company:
                    this.invoiceType = EditInvoiceActivity.TYPE_COMPANY;
                    taxLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_singler:
                    this.invoiceType = EditInvoiceActivity.TYPE_PERSONAL;
                    taxLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    break;
            }
        });
        // This runs after the listener is registered, so a change of selection goes through the
        // same visibility switch.
        this.typeGroup.check(this.companyRadio.getId());
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.onBackPressed();
                break;
            case R.id.btn_submit:
                this.submitInvoice();
                break;
        }
    }

    private void submitInvoice() {
        // Without the bean there are no ids to apply for, so the user is told to go back and
        // choose again.
        if (this.invoiceBean == null) {
            AppUtils.showToast(this, "开票失败，请返回重新选择开票");
            return;
        }
        String title = this.titleEdit.getText().toString().trim();
        String tax = this.taxEdit.getText().toString().trim();
        String address = this.addressEdit.getText().toString().trim();
        String account = this.accountEdit.getText().toString().trim();
        String email = this.emailEdit.getText().toString().trim();
        String phone = this.phoneEdit.getText().toString().trim();
        // The checks run in order: title, then tax number for company only, then email. The first
        // failure shows its toast and stops the submit. Address and phone are sent as typed, even
        // when empty.
        if (TextUtils.isEmpty(title)) {
            AppUtils.showToast(this, "请填写发票抬头");
            return;
        }
        if (this.invoiceType == TYPE_COMPANY && TextUtils.isEmpty(tax)) {
            AppUtils.showToast(this, "请填写税号");
            return;
        }
        // The tax and account rows are only hidden for personal invoices, so any text left in them
        // from the company layout is dropped here instead of being sent.
        if (this.invoiceType == TYPE_PERSONAL) {
            tax = "";
            account = "";
        }
        if (!AppUtils.isValidEmail(email)) {
            AppUtils.showToast(this, "请填写正确的邮箱");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The ids come from the preview bean and tie this application to what was picked on the
        // previous screen.
        params.put("ids", this.invoiceBean.getIds());
        params.put("buyerName", title);
        params.put("invoiceType", this.invoiceType);
        params.put("account", account);
        params.put("email", email);
        params.put("smsMobile", phone);
        params.put("address", address);
        params.put("taxNum", tax);
        InvoiceApi.getInstance().applyInvoice(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(EditInvoiceActivity.this, "提交成功");
                // The screen closes only on success, so the filled form stays on screen when the
                // request fails.
                EditInvoiceActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_invoice;
    }
}
