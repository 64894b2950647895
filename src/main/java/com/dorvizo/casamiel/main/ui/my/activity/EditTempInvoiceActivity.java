/*
 * Adds, edits or shows a saved invoice profile that an order can use. The caller's extras choose
 * how the screen opens. With FROM_NEW, or with FROM_EXISTING and no invoiceBean, it loads the
 * user's saved invoices and keeps the form editable. With FROM_EXISTING and a bean, it fills the
 * form from that bean and locks it. Submitting saves the profile with WaiMaiApi.saveInvoice, reads
 * the saved list again, posts a TempInvoiceEvent with its first entry, and then either attaches
 * that invoice to orderCode or closes. Radio changes go through onTypeChanged, which keeps
 * invoiceType and the visible rows in step.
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
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.event.TempInvoiceEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.PriceFormatter;
import com.dorvizo.casamiel.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

/**
 * @description: 暂时添加或者查看发票信息
 **/
public class EditTempInvoiceActivity extends BaseActivity {
    /**
     * Where the caller comes from; it is read back from the "from" extra and checked in
     * loadInvoiceInfo and again after saving.
     */
    public static final int FROM_NEW = 0;
    public static final int FROM_EXISTING = 1;

    @interface InvoiceFrom {
    }

    /**
     * Chooses the label that showInvoiceContent writes as the invoice content.
     */
    public static final int CONTENT_GOODS = 1;
    public static final int CONTENT_CAKE = 2;

    @interface InvoiceContentType {
    }

    /**
     * Type codes here are 0 for company and 1 for personal, the reverse of EditInvoiceActivity.
     * They are compared with invoiceBean.getType() and also sent as "type", so reading and writing
     * use the same codes.
     */
    private static final int TYPE_SINGLE = 1;     //个人
    private static final int TYPE_COMPANY = 0;      //企业
    private Button submitButton;
    private Button cancelButton;
    private int invoiceType;
    /**
     * Order to attach the saved invoice to; it stays null unless the caller passed a non-empty
     * code.
     */
    private String orderCode;
    private ImageButton backButton;
    private TextView titleText;
    private RadioGroup typeGroup;
    private RadioButton companyRadio;
    private RadioButton singleRadio;
    private EditText titleEdit;
    private LinearLayout taxLayout;
    private EditText taxEdit;
    private TextView contentText;
    private TextView moneyText;
    private EditText addressEdit;
    private LinearLayout accountLayout;
    private EditText accountEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private LinearLayout optionLayout;
    @InvoiceContentType
    private int contentType = CONTENT_GOODS;
    @InvoiceFrom
    private int fromType = FROM_NEW;
    /**
     * Starts as the bean passed in, is replaced by the first entry of a fetched list, and supplies
     * the invoiceId for saving and for attaching to the order.
     */
    private TempInvoiceBean invoiceBean = null;

    /**
     * Shorthand for the full start with no invoice bean and no order code, so after saving the
     * screen closes instead of attaching to an order.
     */
    public static void start(Context context,
                             @InvoiceFrom int fromType,
                             @InvoiceContentType int contentType,
                             double price) {
        Bundle bundle = new Bundle();
        EditTempInvoiceActivity.start(context, fromType, contentType, price, null, null);
    }

    public static void start(Context context,
                             @InvoiceFrom int fromType,
                             @InvoiceContentType int contentType,
                             double price,
                             TempInvoiceBean invoiceBean,
                             String orderCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", fromType);
        bundle.putInt("invoiceContentType", contentType);
        bundle.putDouble("price", price);
        // The bean and the order code are optional extras; initData reads only the keys that are
        // present, so absent ones keep the field defaults.
        if (invoiceBean != null) {
            bundle.putSerializable("invoiceBean", invoiceBean);
        }
        if (!TextUtils.isEmpty(orderCode)) {
            bundle.putString("orderCode", orderCode);
        }
        ActivityUtils.startActivityWithBundle(context, EditTempInvoiceActivity.class, bundle);
    }

    @Override
    protected void initView() {
        this.backButton = (ImageButton) findViewById(R.id.ib_back);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.typeGroup = (RadioGroup) findViewById(R.id.rg_title_type);
        this.companyRadio = (RadioButton) findViewById(R.id.rb_company);
        this.singleRadio = (RadioButton) findViewById(R.id.rb_singler);
        this.titleEdit = (EditText) findViewById(R.id.et_invoice_title);
        this.taxLayout = (LinearLayout) findViewById(R.id.ll_tfn);
        this.taxEdit = (EditText) findViewById(R.id.et_tfn);
        this.contentText = (TextView) findViewById(R.id.tv_invoice_content);
        this.moneyText = (TextView) findViewById(R.id.tv_invoice_money);
        this.addressEdit = (EditText) findViewById(R.id.et_addr_tel);
        this.accountLayout = (LinearLayout) findViewById(R.id.ll_account);
        this.accountEdit = (EditText) findViewById(R.id.et_account);
        this.emailEdit = (EditText) findViewById(R.id.et_email);
        this.phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        this.optionLayout = (LinearLayout) findViewById(R.id.ll_option);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                this.fromType = bundle.getInt("from", FROM_NEW);
            }
            if (bundle.containsKey("invoiceContentType")) {
                this.contentType = bundle.getInt("invoiceContentType", CONTENT_GOODS);
            }
            if (bundle.containsKey("price")) {
                // The price is shown through PriceFormatter with a "¥" prefix; without the extra,
                // the money text keeps whatever the layout holds.
                this.moneyText.setText(String.format("¥%s", PriceFormatter.format(bundle.getDouble("price"))));
            }
            if (bundle.containsKey("invoiceBean")) {
                this.invoiceBean = (TempInvoiceBean) bundle.getSerializable("invoiceBean");
            }
            if (bundle.containsKey("orderCode")) {
                this.orderCode = bundle.getString("orderCode");
            }
        }
        this.showInvoiceContent();
    }

    private void showInvoiceContent() {
        // Content types other than the two known ones leave the label untouched.
        switch (this.contentType) {
            case CONTENT_GOODS:
                if (this.contentText != null) {
                    this.contentText.setText("商品类别");
                }
                break;
            case CONTENT_CAKE:
                if (this.contentText != null) {
                    this.contentText.setText("蛋糕");
                }
                break;
        }
    }

    @Override
    protected void initListener() {
        // Company is the default. Visibility is set here as well because check below does not call
        // the listener when company is already checked.
        this.invoiceType = EditTempInvoiceActivity.TYPE_COMPANY;
        this.taxLayout.setVisibility(View.VISIBLE);
        this.accountLayout.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            this.onTypeChanged(group, checkedId);
        });
        // Order matters: the listener is registered first, then check, then the load.
        // fillInvoiceFields later relies on that listener to update invoiceType when it checks a
        // radio button.
        this.typeGroup.check(this.companyRadio.getId());
        this.loadInvoiceInfo();
    }

    private void onTypeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_company:
                this.invoiceType = EditTempInvoiceActivity.TYPE_COMPANY;
                taxLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_singler:
                this.invoiceType = EditTempInvoiceActivity.TYPE_SINGLE;
                taxLayout.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                break;
        }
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
            case R.id.btn_cancel:
                // Posts an event with no invoice before leaving; a successful save posts the same
                // event type carrying the saved invoice.
                EventBus.getDefault().post(new TempInvoiceEvent(null));
                this.onBackPressed();
                break;
        }
    }

    private void loadInvoiceInfo() {
        // A fromType other than the two constants loads nothing and leaves the inputs as the
        // layout set them.
        if (this.fromType == FROM_NEW) {
            this.fetchInvoices();
            this.setEditable(true);
        } else if (this.fromType == FROM_EXISTING) {
            if (this.invoiceBean == null) {
                this.fetchInvoices();
                this.setEditable(true);
            } else {
                // A bean handed in by the caller is shown read-only, and no network call is made.
                this.fillInvoiceFields();
                this.setEditable(false);
            }
        }
    }

    /**
     * Locks or unlocks every input together. It also switches the title between the open-invoice
     * and view-invoice strings and hides the option row when the form is read-only.
     */
    private void setEditable(boolean isEditable) {
        this.typeGroup.setEnabled(isEditable);
        this.singleRadio.setEnabled(isEditable);
        this.companyRadio.setEnabled(isEditable);
        this.titleEdit.setEnabled(isEditable);
        this.taxEdit.setEnabled(isEditable);
        this.addressEdit.setEnabled(isEditable);
        this.accountEdit.setEnabled(isEditable);
        this.emailEdit.setEnabled(isEditable);
        this.phoneEdit.setEnabled(isEditable);
        this.titleText.setText(isEditable
                ? this.getResources().getString(R.string.open_electronic_invoice)
                : this.getResources().getString(R.string.look_invoice_info));
        this.optionLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    private void fetchInvoices() {
        WaiMaiApi.getInstance().getMyInvoiceInfo(this.getSelf(), new SimpleApiCallback<List<TempInvoiceBean>>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(List<TempInvoiceBean> bean) {
                EditTempInvoiceActivity.this.onInvoicesLoaded(bean);
            }
        });
    }

    /**
     * Only the first saved invoice is used; a null or empty list leaves the form blank for a new
     * entry.
     */
    private void onInvoicesLoaded(List<TempInvoiceBean> invoices) {
        if (invoices != null && !invoices.isEmpty()) {
            this.invoiceBean = invoices.get(0);
            this.fillInvoiceFields();
        }
    }

    private void fillInvoiceFields() {
        // Guard for the case where neither the caller nor the server supplied an invoice.
        if (this.invoiceBean == null) {
            return;
        }
        // Checking a radio button fires onTypeChanged, so invoiceType and the tax and account rows
        // follow the saved type. An unknown type leaves the current selection.
        switch (this.invoiceBean.getType()) {
            case TYPE_COMPANY:
                this.typeGroup.check(this.companyRadio.getId());
                break;
            case TYPE_SINGLE:
                this.typeGroup.check(this.singleRadio.getId());
                break;
        }
        this.titleEdit.setText(this.invoiceBean.getInvoiceTitle());
        this.taxEdit.setText(this.invoiceBean.getTaxpayerId());
        this.addressEdit.setText(this.invoiceBean.getAddress());
        this.accountEdit.setText(this.invoiceBean.getOpeningBank());
        this.emailEdit.setText(this.invoiceBean.getEMail());
        this.phoneEdit.setText(this.invoiceBean.getPhone());
    }

    private void submitInvoice() {
        String title = this.titleEdit.getText().toString().trim();
        String tax = this.taxEdit.getText().toString().trim();
        String address = this.addressEdit.getText().toString().trim();
        String account = this.accountEdit.getText().toString().trim();
        String email = this.emailEdit.getText().toString().trim();
        String phone = this.phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            AppUtils.showToast(this, "请填写发票抬头");
            return;
        }
        if (this.invoiceType == EditTempInvoiceActivity.TYPE_COMPANY && TextUtils.isEmpty(tax)) {
            AppUtils.showToast(this, "请填写税号");
            return;
        }
        // The company-only fields can still hold text while hidden, so they are blanked for a
        // personal invoice.
        if (this.invoiceType == EditTempInvoiceActivity.TYPE_SINGLE) {
            tax = "";
            account = "";
        }
        if (!AppUtils.isValidEmail(email)) {
            AppUtils.showToast(this, "请填写正确的邮箱");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // When no invoice is known, 0 is sent as the id, for example when the user has no saved
        // invoice yet. Otherwise the known invoice's id is sent.
        params.put("invoiceId", this.invoiceBean == null ? 0 : this.invoiceBean.getInvoiceId());
        params.put("type", this.invoiceType);
        params.put("invoiceTitle", title);
        params.put("taxpayerId", tax);
        params.put("address", address);
        params.put("openingBank", account);
        params.put("eMail", email);
        params.put("phone", phone);
        WaiMaiApi.getInstance().saveInvoice(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(EditTempInvoiceActivity.this, code, msg);
            }

            @Override
            public void onSuccess(String bean) {
                AppUtils.showToast(EditTempInvoiceActivity.this, "提交成功");
                // The save response body is not used; the saved invoices, with their ids, are
                // fetched again instead.
                EditTempInvoiceActivity.this.reloadInvoice();
            }
        });
    }

    private void reloadInvoice() {
        WaiMaiApi.getInstance().getMyInvoiceInfo(this.getSelf(), new SimpleApiCallback<List<TempInvoiceBean>>() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(List<TempInvoiceBean> bean) {
                if (bean != null && !bean.isEmpty()) {
                    // The first entry of the fresh list replaces invoiceBean, so
                    // applyInvoiceToOrder uses its id, and it is broadcast to TempInvoiceEvent
                    // subscribers.
                    EditTempInvoiceActivity.this.invoiceBean = bean.get(0);
                    EventBus.getDefault().post(new TempInvoiceEvent(EditTempInvoiceActivity.this.invoiceBean));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The flow continues from onFinish. With FROM_EXISTING and an order code, the
                // invoice is attached to that order; otherwise the screen closes.
                if (EditTempInvoiceActivity.this.fromType == FROM_EXISTING
                        && !TextUtils.isEmpty(EditTempInvoiceActivity.this.orderCode)) {
                    EditTempInvoiceActivity.this.applyInvoiceToOrder();
                } else {
                    EditTempInvoiceActivity.this.onBackPressed();
                }
            }
        });
    }

    private void applyInvoiceToOrder() {
        // With no invoice known there is no id to attach, so the user is told to apply again and
        // the screen closes.
        if (this.invoiceBean == null) {
            AppUtils.showToast(this.getSelf(), "发票信息错误，请重新申请");
            this.onBackPressed();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderCode", this.orderCode);
        params.put("invoiceId", this.invoiceBean.getInvoiceId());
        // The order code and invoice id link the two; on success the screen closes, and on error
        // the error is handled and the screen stays open.
        WaiMaiApi.getInstance().requestOrderInvoice(this.getSelf(), params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String bean) {
                EditTempInvoiceActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_temp_invoice;
    }
}
