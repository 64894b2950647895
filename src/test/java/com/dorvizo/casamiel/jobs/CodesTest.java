package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.BannerLinkHelper;
import com.dorvizo.casamiel.main.modle.bean.store.BannerInfoBean;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.my.activity.RechargeActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.main.ui.store.activity.PaymentCodeActivity;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** M1: scanning a store's code; M2: the member pay code at the counter; L1: web pages by type. */
public class CodesTest extends AppTest {
    @Test
    public void scanningAStoreCodeOpensRechargeForThatStore() throws Exception {
        loginWithCard();
        MainActivity main = start(MainActivity.class);
        scan(main, "SHOP0001");
        Activity recharge = next(main);
        assertTrue(recharge instanceof RechargeActivity);
        assertEquals("< 人民广场店 >", text(recharge, R.id.tv_store_name));
    }

    @Test
    public void anUnknownStoreCodeIsRefused() {
        loginWithCard();
        MainActivity main = start(MainActivity.class);
        scan(main, "NOSUCHSHOP");
        assertEquals("无效的门店二维码", toast());
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(RechargeActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void thePayCodeShowsTheCodeAndTheTillTakesIt() throws Exception {
        loginWithCard();
        PaymentCodeActivity pay = start(PaymentCodeActivity.class);
        String qr = decode(pay, R.id.iv_qr_code);
        assertTrue(qr.startsWith("66"));
        assertEquals(qr, decode(pay, R.id.iv_bar_code));
        assertEquals("(余额¥300)", text(pay, R.id.tv_balance).replace(".00", ""));
        HttpURLConnection till = (HttpURLConnection) new URL(System.getProperty("api.server")
                + "/pos/Consume?money=20&consumecode=" + qr).openConnection();
        till.setRequestMethod("POST");
        assertTrue(new String(till.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":0"));
        settle();
        settle();
        assertTrue(next(pay) instanceof SuccessActivity);
    }

    @Test
    public void webPagesOpenByType() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        TextView policy = setting.findViewById(R.id.tv_policy);
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(policy);
        assertPage(next(setting), "服务协议", "service_agreement.html");
        links[1].onClick(policy);
        assertPage(next(setting), "隐私政策", "app_privacypolicy.html");
        BannerInfoBean banner = new Gson().fromJson("{\"linkType\":1,\"link\":\"7\",\"title\":\"新品上市\"}", BannerInfoBean.class);
        BannerLinkHelper.openBanner(setting, banner);
        assertPage(next(setting), "新品上市", "imageText.html?id=7");
    }

    private static void assertPage(Activity web, String title, String url) {
        assertTrue(web instanceof WebActivity);
        assertEquals(title, text(web, R.id.tv_title));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith(url));
    }

    /** Taps 扫一扫 on the home tab; the scanner reads code and hands it back. */
    private static void scan(MainActivity main, String code) {
        click(main, R.id.ll_scan);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(asked.intent).putExtra("codedContent", code)).setup().get();
        shadowOf(main).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /** What a till's scanner reads from the image. */
    private static String decode(Activity activity, int id) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}
