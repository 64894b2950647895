/*
 * Builds the settings screen from two lists of rows, a card status switch, a policy line with two
 * tappable links and a logout button, then routes each tap to a dialog, another screen or a server
 * call. Row text comes from parallel title and value arrays, and the click handlers switch on the
 * same indices. The card row and the status switch are redrawn from stored card data by
 * refreshCardStatus, which runs on every resume and on each LoginEvent. Cache clearing, logout and
 * card enable requests report back through callbacks that update the rows, show a toast or close
 * the page.
 */
package com.dorvizo.casamiel.main.ui.my.activity;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.iphoneDialog.IphoneDialogBuilder;
import com.dorvizo.casamiel.main.modle.bean.my.CardInfoBean;
import com.dorvizo.casamiel.main.modle.bean.my.UserSettingBean;
import com.dorvizo.casamiel.main.modle.event.LoginEvent;
import com.dorvizo.casamiel.main.ui.base.BaseActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.my.adapter.UserSettingAdapter;
import com.dorvizo.casamiel.utils.ActivityUtils;
import com.dorvizo.casamiel.utils.AppUtils;
import com.dorvizo.casamiel.utils.CacheUtils;
import com.dorvizo.casamiel.utils.SpanUtils;
import com.dorvizo.casamiel.widget.MyListView;
import com.dorvizo.casamiel.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CardApi;
import unnamed.LoginApi;
import unnamed.PermissionHelper;
import unnamed.SimpleApiCallback;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
    private ImageButton backButton;
    private MyListView topList;
    private MyListView bottomList;
    private Button logoutButton;
    private RelativeLayout vipStatusLayout;
    private TextView vipStatusText;
    private SwitchButton cardSwitch;
    private TextView policyText;

    /**
     * Titles and values are read in pairs by index, so each title array must be no longer than its
     * value array; the order must also match the switch cases in onTopItemClick and
     * onBottomItemClick.
     */
    private String topTitles[] = {"清除缓存", "绑定青禾卡"};
    private String bottomTitles[] = {"关于我们", "项目下单", "团购热线", "注销"};
    /**
     * Row 0 keeps this value until loadSettingContent gets a size; the card row's title is later
     * replaced by refreshCardStatus.
     */
    private String topValues[] = {"0K", ""};
    private String bottomValues[] = {"", "", "4000-00-0000", ""};

    private UserSettingAdapter topAdapter;
    private UserSettingAdapter bottomAdapter;
    private List<UserSettingBean> topItems;
    private List<UserSettingBean> bottomItems;

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        topList = (MyListView) findViewById(R.id.lv_top);
        bottomList = (MyListView) findViewById(R.id.lv_bottom);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        vipStatusLayout = (RelativeLayout) findViewById(R.id.rl_vipcard_status);
        vipStatusText = (TextView) findViewById(R.id.tv_vipcard_status);
        cardSwitch = (SwitchButton) findViewById(R.id.mSwitchButton);
        policyText = (TextView) findViewById(R.id.tv_policy);

        // The status row stays hidden until refreshCardStatus finds a card of type "1".
        vipStatusLayout.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {

        // Each segment is appended and then styled, so the color and size calls after a
        // setClickSpan apply to that link only; the plain connector gets its own color.
        SpanUtils.with(policyText)
                .append("《青禾用户协议》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(getSelf(), 2, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Clickable spans are underlined by default; turning that off leaves color as the
                // only link marker.
                ds.setUnderlineText(false);
            }
        }).setForegroundColor(getResources().getColor(R.color.casamiel_blue)).setFontSize(12, true)
                .append("和").setForegroundColor(getResources().getColor(R.color.black_444)).setFontSize(12, true)
                .append("《隐私政策》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(getSelf(), 3, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }).setForegroundColor(getResources().getColor(R.color.casamiel_blue)).setFontSize(12, true)
                .create();


        // Each list gets one bean per title, paired with the value at the same index, before the
        // adapters are built on them.
        topItems = new ArrayList<>();
        bottomItems = new ArrayList<>();
        for (int i = 0; i < topTitles.length; i++) {
            UserSettingBean bean = new UserSettingBean(topTitles[i], topValues[i]);
            topItems.add(bean);
        }
        for (int i = 0; i < bottomTitles.length; i++) {
            UserSettingBean bean = new UserSettingBean(bottomTitles[i], bottomValues[i]);
            bottomItems.add(bean);
        }

        topAdapter = new UserSettingAdapter(this, topItems);
        bottomAdapter = new UserSettingAdapter(this, bottomItems);

        topList.setAdapter(topAdapter);
        bottomList.setAdapter(bottomAdapter);

        // Starts the cache size calculation so row 0 can show the real size.
        loadSettingContent();

    }

    /**
     * 刷新当前卡信息状态
     */
    private void refreshCardStatus() {
        CardInfoBean cardInfoBean = AppCommon.getVipCard(this);
        if (AppCommon.hasVipCard(this)) {
            // With two top titles, size() - 1 is index 1, the same row that onTopItemClick sends
            // to openCardPage, so this title and the click target stay in step.
            topItems.get(topItems.size() - 1).setTitle("解绑青禾卡");

            // A stored card flag without card data still changes the title but leaves the status
            // row as it was.
            if (cardInfoBean != null) {
                // 根据卡类型,设置对应的状态
                if (TextUtils.equals("1", cardInfoBean.getCardtype())) {
                    // 显示卡状态
                    vipStatusLayout.setVisibility(View.VISIBLE);
                    vipStatusText.setText(cardInfoBean.isEnable() ? getResources().getString(R.string.card_enable) :
                            getResources().getString(R.string.card_unenable));
                    // If the switch reports this change to its listener, setCardEnabled returns at
                    // once because the state already equals the stored card's, so no request is
                    // sent.
                    cardSwitch.setChecked(cardInfoBean.isEnable());
                } else {
                    // 其他类型不显示状态
                    vipStatusLayout.setVisibility(View.GONE);
                }
            }

        } else {
            topItems.get(topItems.size() - 1).setTitle("绑定青禾卡");

            vipStatusLayout.setVisibility(View.GONE);
        }

        // Title changes live in the bean list and only show once the adapter is told to redraw.
        topAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Each user toggle goes straight to setCardEnabled; the switch is not reverted here if the
        // request fails.
        cardSwitch.setOnCheckedChangeListener((view,b) -> onSwitchChanged(view, b));

        topList.setOnItemClickListener((adapterView,view,i,l) -> onTopItemClick(adapterView,view,i,l));

        bottomList.setOnItemClickListener((adapterView,view,i,l) -> onBottomItemClick(adapterView,view,i,l));
    }

    private void onSwitchChanged(SwitchButton buttonView, boolean isChecked) {
        setCardEnabled(isChecked);
    }

    private void onTopItemClick(AdapterView adapterView, View view, int i, long l) {
        // Positions follow the order of topTitles, and any other index is ignored.
        switch (i) {
            case 0://清除缓存
               showClearCacheDialog();
                break;
            case 1://绑定卡
                openCardPage();
                break;
        }
    }

    private void onBottomItemClick(AdapterView adapterView, View view, int i, long l) {
        // Positions follow the order of bottomTitles; index 2 dials the same number shown as that
        // row's value.
        switch (i) {
            case 0://关于我们
                ActivityUtils.startActivity(this, AboutUsActivity.class);
                break;
            case 1://项目下单
                ProjectOrderActivity.start(getSelf(), "https://booking.example/bookingApp/index.html#/");
                break;
            case 2://团购热线
                PermissionHelper.callPhone(this, "4000-00-0000");
                break;
            case 3://注销
                showLogoutDialog();
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_logout://退出登录
                showExitDialog();
                break;
        }
    }

    /**
     * 显示注销对话框
     */
    private void showLogoutDialog() {
        // Confirming calls logout(), the same request the exit button makes.
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要注销账号吗？\n注销后您的账号、会员卡等信息将会被永久删除。")
                .setPositiveButtonText("确定", (dialog, which) -> onLogoutConfirm(dialog, which))
                .setNegativeButtonText("再想想看", (dialog, which) -> onLogoutCancel(dialog, which)).getDialog().show();
    }

    /**
     * 确定注销
     *
     * @param dialog
     * @param which
     */
    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        logout();
    }

    /**
     * 取消注销
     *
     * @param dialog
     * @param which
     */
    private static void onLogoutCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 退出登录对话框
     */
    private void showExitDialog() {
        new IphoneDialogBuilder(this)
                .setTitleText(getResources().getString(R.string.tips))
                .setMessageText("您确定要退出吗？")
                .setPositiveButtonText("确定", (dialog, which) -> onExitConfirm(dialog, which))
                .setNegativeButtonText("再想想看", (dialog, which) -> onExitCancel(dialog, which)).getDialog().show();
    }

    /**
     * 确定退出
     *
     * @param dialog
     * @param which
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        logout();
    }

    /**
     * 取消退出
     *
     * @param dialog
     * @param which
     */
    private static void onExitCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Local data is cleared only after the server accepts the logout; on error the code goes
        // to AppUtils.handleErrorCode and the page stays open.
        LoginApi.getInstance().logout(this, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(SettingActivity.this.getSelf(), code, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppCommon.clearUserCache(SettingActivity.this.getSelf());
                // The LoginEvent tells subscribers, this page included through onCardInfoEvent,
                // that login state changed; the page then closes.
                EventBus.getDefault().post(new LoginEvent());

                onBackPressed();
            }
        });
    }

    /**
     * 卡信息
     */
    private void openCardPage() {
        // The stored card flag chooses the screen, matching the row title set in
        // refreshCardStatus; onResume redraws the row on return.
        if (AppCommon.hasVipCard(this)) {
            // 跳转卡解绑
            ActivityUtils.startActivity(this, UnbindCardActivity.class);
        } else {
            // 跳转卡绑定
            ActivityUtils.startActivity(this, BindCardActivity.class);
        }
    }

    /**
     * 显示清理缓存对话框
     */
    private void showClearCacheDialog() {
        new IphoneDialogBuilder(this).setTitleText("提示")
                .setMessageText("您确定要清理缓存吗？")
                .setPositiveButtonText("确定", (dialog, which) -> onClearCacheConfirm(dialog, which))
                .setNegativeButtonText("取消", (dialog, which) -> onClearCacheCancel(dialog, which)).getDialog().show();
    }

    /**
     * 确定清理缓存
     *
     * @param dialog
     * @param which
     */
    private void onClearCacheConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        clearCache();
    }

    /**
     * 取消清理缓存
     *
     * @param dialog
     * @param which
     */
    private static void onClearCacheCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 加载设置内容
     */
    private void loadSettingContent() {
        // Starts the size calculation and then registers the callback that writes the result into
        // row 0.
        CacheUtils.calculateCacheSize(this);
        CacheUtils.setSizeCallback(new CacheUtils.SizeCallback() {
            @Override
            public void onSizeSuccess(String size) {
                // Index 0 is the clear cache row, so the size text shows beside it.
                topItems.get(0).setContent(size);
                topAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSizeError() {

            }

            @Override
            public void onSizeFinished() {
                // Drops the registered callbacks once size reporting ends.
                CacheUtils.clearCallbacks();
            }
        });
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // The loading dialog is shown only if AppUtils returned one; the same null check guards
        // its dismissal.
        loadingDialog = AppUtils.showLoading(this, new String[]{"正在清理缓存..."});
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        CacheUtils.clearCache(this);
        CacheUtils.setClearCallback(new CacheUtils.ClearCallback() {
            @Override
            public void onClearSuccess() {
                AppUtils.showToast(SettingActivity.this, "清理缓存成功");
            }

            @Override
            public void onClearError() {
                AppUtils.showToast(SettingActivity.this, "清理缓存失败");
            }

            @Override
            public void onClearFinished() {
                // Callbacks are dropped before loadSettingContent registers a new size callback,
                // so row 0 is refreshed with the size after clearing.
                CacheUtils.clearCallbacks();

                loadSettingContent();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 更新卡状态
     *
     * @param enable
     */
    private void setCardEnabled(boolean enable) {
        // 获取卡信息
        CardInfoBean cardInfoBean = AppCommon.getVipCard(this);
        if (cardInfoBean == null) {
            return;
        } else {
            if (enable == cardInfoBean.isEnable()) {
                return;
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("cardno", cardInfoBean.getCardno());
        // The flag is sent as a number: enabled gives 1, disabled gives 0.
        map.put("state", enable ? 1 : 0);
        map.put("phoneno", AppCommon.getMemberInfo(this).getMobile());
        // Whole seconds as a string, e.g. 12345678 ms becomes "12345".
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        CardApi.getInstance().adjustIcRealCard(this, map, new SimpleApiCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                AppUtils.handleErrorCode(SettingActivity.this, code, msg);
            }

            @Override
            public void onSuccess(String data) {
                AppUtils.showToast(SettingActivity.this.getSelf(), "设置成功");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Card data is re-synced in onFinish, a hook apart from onSuccess and onError.
                AppCommon.syncCardInfo();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardInfoEvent(LoginEvent event) {
        refreshCardStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the card row and switch on every resume, including the return from the bind or
        // unbind screen.
        refreshCardStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getEventBusMode() {
        // The value goes to BaseActivity, which reads it as this page's EventBus mode.
        return 1;
    }
}
