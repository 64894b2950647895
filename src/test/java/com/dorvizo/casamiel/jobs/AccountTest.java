/*
 * Drives the account flows through the real screens with the AppTest helpers: WeChat sign-in that
 * ends in binding a mobile number, the agreement and privacy links, the 我的 tab's member data,
 * profile editing, and the dialog shown when the server drops the session. Each test taps as a
 * finger would, then checks toasts, dialogs, shown text and the member state kept by AppCommon.
 * Two private helpers find where to touch: touchLink works out a point from a text's Layout, and
 * pick sets the NumberPicker wheels it finds inside a dialog.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.my.MemberInfoBean;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindMobileActivity;
import com.dorvizo.casamiel.main.ui.my.activity.LoginActivity;
import com.dorvizo.casamiel.main.ui.my.activity.UserInfoActivity;
import com.dorvizo.casamiel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login and mobile binding, agreements, my page, profile; the -14/-18 conflict dialog. */
public class AccountTest extends AppTest {
    @Test
    public void weChatLoginBindsAMobileNumber() throws Exception {
        // A guest reaches the login screen the way a person does: the 我的 tab, then the name shown
        // there, which starts LoginActivity.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.tv_username);
        Activity login = next(main);
        agree(login);
        click(login, R.id.iv_wxlogin);
        // On the sandboxed device the app shows this dialog instead of reaching WeChat, so the
        // test delivers WeChat's answer itself below.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("请先安装或者更新您的微信应用"));
        SendAuth.Resp answer = new SendAuth.Resp();
        // An errCode of 0 is the SDK's success answer; the code string is what the app receives
        // from it.
        answer.errCode = 0;
        answer.code = "wxcode1";
        start(WXEntryActivity.class, fromWeChat(answer)); // what WeChat hands back once the person agrees
        // The WeChat sign-in leads on to BindMobileActivity, taken here as the next screen started
        // from the login screen.
        Activity bind = next(login);
        assertTrue(bind instanceof BindMobileActivity);
        String phone = newPhone();
        type(bind, R.id.et_mobile, phone);
        click(bind, R.id.tv_code);
        String code = smsCode(phone);
        // Picks a code that must differ from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        type(bind, R.id.et_code, code.equals("000000") ? "111111" : "000000"); // a wrong code first
        click(bind, R.id.btn_confirm);
        assertEquals("验证码错误或已过期", toast());
        type(bind, R.id.et_code, code);
        click(bind, R.id.btn_confirm);
        // A finished bind screen plus the stored mobile show that the member is signed in under
        // the bound number.
        assertTrue(bind.isFinishing());
        assertEquals(phone, AppCommon.getMemberInfo(bind).getMobile());
        assertTrue(AppCommon.isLoggedIn(bind));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so each link is where it shows
    public void agreementLinksOpenTheirPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.tv_username);
        Activity login = next(main);
        // Index 0 is the first ClickableSpan in the checkbox's text, the one expected to open the
        // service agreement.
        touchLink(login.findViewById(R.id.mCheckBox), 0);
        WebActivity web = (WebActivity) next(login);
        assertEquals("服务协议", text(web, R.id.tv_title));
        assertEquals(ApiUrls.serviceAgreementUrl, shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        login(login); // 设置 is for members
        Activity setting = mine("设置");
        // Index 1 is the second link in the policy text, the privacy policy.
        touchLink(setting.findViewById(R.id.tv_policy), 1);
        web = (WebActivity) next(setting);
        assertEquals("隐私政策", text(web, R.id.tv_title));
        assertEquals(ApiUrls.privacyPolicyUrl, shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void myPageShowsMemberPointsAndCard() {
        // loginWithCard binds card 8800100000000001 with a balance of 300, which the page shows as
        // NO.8800100000000001 and 300.00.
        String phone = loginWithCard();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        String page = texts(main.findViewById(R.id.view_pager));
        // substring(7) of an 11-digit number is its last four digits, so 13900001234 shows as
        // 用户1234.
        assertTrue(page, page.contains("用户" + phone.substring(7)));
        assertTrue(page, page.contains("积分  120"));
        assertTrue(page, page.contains("NO.8800100000000001"));
        assertTrue(page, page.contains("300.00"));
    }

    @Test
    public void editingTheProfileSavesItOnTheServer() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.iv_headpic);
        Activity info = next(main);
        type(info, R.id.et_username, "小麦");
        type(info, R.id.et_email, "wheat@example.com");
        click(info, R.id.ll_sex);
        // Wheel value 1 is shown as 女 and is saved as sex "2".
        pick(1);
        click(info, R.id.ll_birthday);
        // Three wheels, in tree order year, month, day; the month wheel is 1-based, because 5 is
        // saved as 1990-05-20.
        pick(1990, 5, 20);
        assertEquals("女", text(info, R.id.tv_sex));
        click(info, R.id.btn_save);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertTrue(info.isFinishing());
        MemberInfoBean saved = AppCommon.getMemberInfo(info);
        assertEquals("小麦", saved.getNick());
        assertEquals("2", saved.getSex());
        assertEquals("wheat@example.com", saved.getEmail());
        assertTrue(saved.getBirthday(), saved.getBirthday().startsWith("1990-05-20"));
    }

    @Test
    public void aSessionEndedElsewhereAsksToLogInAgain() throws Exception {
        String phone = login();
        // A code and a login for the same phone, sent from outside the app, replace the app's
        // session on the backend, so the app's next call is answered with -14.
        post("/api/v2/Login/GetSmsCode?mobile=" + phone, null); // the same member signs in on another phone: -14
        post("/api/v2/Login/Login?mobile=" + phone + "&yzm=" + smsCode(phone), null);
        UserInfoActivity info = start(UserInfoActivity.class);
        click(info, R.id.btn_save);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        // The app clears the login before the person answers the dialog.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(info.getString(R.string.connect_conflict)));
        assertFalse(AppCommon.isLoggedIn(info));
        tap(dialog().findViewById(R.id.dialog_yes));
        assertTrue(next(info) instanceof LoginActivity);
        login(); // -18: the session is over on the server (signed out elsewhere)
        // Logging out with the app's own token ends its session on the server, so the next save
        // gets -18 and the same dialog.
        post("/api/v2/Login/Logout", AppCommon.getUToken(info).getAccess_token());
        info = start(UserInfoActivity.class);
        click(info, R.id.btn_save);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(info.getString(R.string.connect_conflict)));
        assertFalse(AppCommon.isLoggedIn(info));
    }

    /** WeChat's answer as WeChat sends it: an intent to the app's exported WXEntryActivity, signed as the SDK checks. */
    static Intent fromWeChat(SendAuth.Resp answer) throws Exception {
        Bundle extras = new Bundle();
        // The answer's fields go into the bundle the way the SDK writes them, so the activity can
        // read them back.
        answer.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName()).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        // Only an exported activity can be started by another app such as WeChat, so the intent
        // must point at one.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        return intent;
    }

    /** A finger on a link of a text, where its middle character is drawn (the text's Layout gives the point). */
    private static void touchLink(TextView view, int index) {
        // The cast holds only while the view's text carries spans, which it does once the app has
        // set its links.
        Spanned text = (Spanned) view.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[index];
        // The midpoint offset of the span: for a link spanning 10 to 14 this gives character 12.
        int at = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Halfway between this character's edge and the next one's edge is the centre of the drawn
        // glyph.
        float x = (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        // Layout coordinates leave out padding, so the total left and top padding is added; y is
        // the middle of the character's line.
        touch(view, view.getTotalPaddingLeft() + x, view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    /** Sets the wheels of the shown picker dialog and confirms. */
    private static void pick(int... values) {
        AlertDialog d = (AlertDialog) dialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(d.getWindow().getDecorView(), wheels);
        // Values go to the wheels in tree order; any wheels past the last value keep what they
        // showed.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
    }

    static void collect(View v, List<NumberPicker> out) {
        // Depth-first and in child order, so wheels are listed as they sit in the layout.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
