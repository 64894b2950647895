/*
 * Shows the member's nickname, email, sex and birthday for editing and saves them to the server.
 * Fields are filled from the stored member info. Sex is held as a numeric id in sexId, which is
 * shared by the prefill, the option picker and the save step. Birthday is held only as the text in
 * birthdayText, which the date picker reads back and the save step sends. Saving goes through a
 * confirm dialog and an email check before modifyMemberInfo runs. The member info is then fetched
 * again, its "data" object is stored in preferences, and the screen closes.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.modle.bean.setting.SexBean;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.utils.LogUtils;
import com.dorvizo.casamiel.utils.PreferenceHelper;
import com.dorvizo.casamiel.utils.DateUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.widget.CircularImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatePickerBuilder;
import unnamed.OptionPicker;
import unnamed.OptionPickerBuilder;
import unnamed.OnOptionsSelectListener;
import unnamed.SimpleApiCallback;
import unnamed.LoginApi;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity {

    private ImageButton backButton;
    private EditText usernameEdit, emailEdit;
    private CircularImage headPic;

    private LinearLayout sexLayout, birthdayLayout;
    private TextView sexText, birthdayText;
    private Button saveButton;

    private ArrayList<SexBean> sexList;
    /**
     * -1 means no sex chosen. Otherwise it holds the id parsed from stored info or taken from
     * sexList, and saveMemberInfo sends an empty string whenever the value is not above zero.
     */
    private int sexId = -1;

    @Override
    protected int getLayoutId() {return R.layout.activity_user_info;}
    
    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        emailEdit = (EditText) findViewById(R.id.et_email);
        headPic = (CircularImage) findViewById(R.id.iv_headpic);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        headPic.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Order matters because picker positions index this list: position 0 maps to id 1 and
        // position 1 maps to id 2.
        sexList = new ArrayList<>();
        sexList.add(new SexBean("男", 1));
        sexList.add(new SexBean("女", 2));

        fillMemberInfo(AppCommon.getMemberInfo(this));
    }

    private void fillMemberInfo(MemberInfoBean info) {
        // Null info leaves every field blank and sexId at -1.
        if (info == null) return;
        //用户名
        if (!TextUtils.isEmpty(info.getNick())) usernameEdit.setText(info.getNick());
        //邮箱
        if (!TextUtils.isEmpty(info.getEmail())) emailEdit.setText(info.getEmail());
        //性别
        if (!TextUtils.isEmpty(info.getSex())) {
            try {
                // A non-numeric value leaves sexId at -1. A number other than 1 or 2, e.g. "3", is
                // kept in sexId with no label shown, and it is later sent on save.
                sexId = Integer.parseInt(info.getSex());
                switch (sexId) {
                    case 1:
                        sexText.setText("男");
                        break;
                    case 2:
                        sexText.setText("女");
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //生日
        if (!TextUtils.isEmpty(info.getBirthday())) birthdayText.setText(DateUtils.formatDate(info.getBirthday(), 6));
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_sex:
                showSexPicker();
                break;
            case R.id.ll_birthday:
                showBirthdayPicker();
                break;
            case R.id.btn_save:
                confirmSave();
                break;
        }
    }

    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        String birthday = birthdayText.getText().toString().trim();
        if (!TextUtils.isEmpty(birthday)) {
            String[] s = birthday.split("-");
            // Calendar months are zero-based, so "1990-05-20" is set as year 1990, month index 4,
            // day 20. Text that does not split into three numbers makes parseInt or the array
            // access throw here.
            calendar.set(Integer.parseInt(s[0]), Integer.parseInt(s[1])-1, Integer.parseInt(s[2]));
        }

        boolean[] type = new boolean[]{true, true, true, false, false, false};
        new DatePickerBuilder(this, this::onBirthdayPicked).setType(type)
                .setCyclic(true).setItemSize(15).setLineSpacing(2f).setDecorView(true)
                .setDate(calendar).build().show();
    }

    private void onBirthdayPicked(Date date, View v) {
        // The chosen date is written only to birthdayText, which is what both the next picker
        // opening and the save step read.
        String choice = DateUtils.formatDate(date, 1);
        birthdayText.setText(choice);
    }

    private void showSexPicker() {
        // When sexId matches no entry, e.g. -1 or 3, the picker opens on the first entry.
        int selectedItem = 0;
        for (int i = 0; i < sexList.size(); i++) {
            SexBean item = sexList.get(i);
            if (sexId == item.getId()) selectedItem = i;
        }

        OptionPicker pickerView = new OptionPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is a position in sexList, so the label and sexId are updated together
                // from the same entry.
                sexText.setText(sexList.get(options1).getName());
                sexId = sexList.get(options1).getId();
                LogUtils.debug(logTag, "性别: " + sexList.get(options1).toString());
            }
        }).setTitleText("").setSubmitColor(Color.GRAY)
                .setCancelColor(getResources().getColor(R.color.black))
                .setTitleSize(15).setLineSpacing(2f).setCyclic(true)
                .setSelectedItem(selectedItem).build();
        // The picker is given the same list whose positions the select listener reads.
        pickerView.setItems(sexList);
        pickerView.show();
    }

    private void confirmSave() {
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定修改会员信息吗？")
                .setPositiveButtonText("确定", this::onSaveDialogOk)
                .setNegativeButtonText("取消", UserInfoActivity::dismissDialog)
                .getDialog()
                .show();
    }

    private void onSaveDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveMemberInfo();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void saveMemberInfo() {
        String nick = usernameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String birthday = birthdayText.getText().toString().trim();
        // An empty email is allowed and sent as empty; only a non-empty one must pass the format
        // check.
        if (!TextUtils.isEmpty(email) && !AppUtils.isValidEmail(email)) {
            AppUtils.showToast(this, "请输入正确的邮箱");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("nick", nick);
        // trueName is always sent empty.
        params.put("trueName", "");
        // The map value is an Integer when a sex is chosen and an empty string otherwise, e.g. -1
        // becomes "".
        params.put("sex", sexId > 0 ? sexId : "");
        params.put("birthday", birthday);
        params.put("email", email);
        LoginApi.getInstance().modifyMemberInfo(this, params, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                // Error code 1 is handled like success and leads to a refresh; every other code
                // goes to the shared error handler.
                if (code == 1) refreshMemberInfo();
                else AppUtils.handleErrorCode(UserInfoActivity.this, code, msg);
            }

            @Override
            public void onSuccess(String s) {
                refreshMemberInfo();
            }
        });
    }

    private void refreshMemberInfo() {
        LoginApi.getInstance().getMemberInfo(this, true, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(UserInfoActivity.this, code, msg);
            }

            @Override
            public void onSuccess(String s) {
                JSONObject object;
                try {
                    // The body must be a JSON object with a "data" object. Only that inner object
                    // is stored as the member info, and it replaces the previous value.
                    object = new JSONObject(s);
                    PreferenceHelper.getInstance(UserInfoActivity.this).setMemberInfo(
                            object.getJSONObject("data").toString()
                    );
                    // The screen closes only after the store succeeds. A parse failure prints the
                    // stack trace and leaves the screen open.
                    onBackPressed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
