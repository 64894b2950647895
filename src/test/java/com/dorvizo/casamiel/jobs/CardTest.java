/*
 * Tests the member-card flows: applying for, unbinding, disabling and merging cards, paying at a
 * till with the pay code, recharging online or by card code, and the coupon wallet. Each test logs
 * in with or without a card and walks the screens with inherited helpers. It then checks the card
 * that AppCommon holds, whose balance shows ¥300 at the start of the card tests. Three private
 * helpers serve the flows: recharge reaches the recharge screen from the pay tab, openCardItem
 * opens the settings list's second row, and scan decodes the pay-code images with ZXing. The
 * decoded code lets a test post the same string to the backend's till endpoint.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindCardActivity;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExpenseRecordActivity;
import com.dorvizo.casamiel.main.ui.my.activity.RechargeActivity;
import com.dorvizo.casamiel.main.ui.my.activity.UnbindCardActivity;
import com.dorvizo.casamiel.main.ui.store.activity.PaymentCodeActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Member card, pay code (its QR and bar code), recharge and coupons; the recharge limits and pay-code branches. */
public class CardTest extends AppTest {
    /**
     * The gift card number is entered on the bind screen and then expected in the merge popup as
     * NO. followed by the number.
     */
    private static final String GIFT_CARD = "8800300000000001";

    /**
     * For a user without a card, the settings card row leads to BindCardActivity, and applying
     * there opens the success screen along with a coupon dialog.
     */
    @Test
    public void applyingForANewCardFromSettings() throws Exception {
        login();
        Activity bind = openCardItem(mine("设置"));
        assertTrue(bind instanceof BindCardActivity);
        click(bind, R.id.tv_apply);
        Activity done = next(bind);
        assertEquals(done.getString(R.string.bind_card_success), text(done, R.id.tv_content));
        assertNotNull(dialog()); // the two welcome coupons
        assertEquals("1", AppCommon.getVipCard(done).getCardtype());
    }

    /**
     * Unbinding needs an SMS code. tv_code asks for one, and smsCode reads it back for this phone;
     * after confirming, the screen finishes and AppCommon holds no card.
     */
    @Test
    public void unbindingTheCard() throws Exception {
        String phone = loginWithCard();
        Activity unbind = openCardItem(mine("设置"));
        assertTrue(unbind instanceof UnbindCardActivity);
        click(unbind, R.id.tv_code);
        type(unbind, R.id.et_code, smsCode(phone));
        click(unbind, R.id.btn_confirm);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertTrue(unbind.isFinishing());
        assertNull(AppCommon.getVipCard(unbind));
    }

    /**
     * A card is applied for directly on BindCardActivity first, because the status row on settings
     * is checked for visibility only once a card exists.
     */
    @Test
    public void disablingThePhysicalCard() throws Exception {
        login();
        click(start(BindCardActivity.class), R.id.tv_apply);
        Activity setting = mine("设置");
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl_vipcard_status).getVisibility());
        click(setting, R.id.mSwitchButton);
        assertEquals("设置成功", toast());
        // Flipping the switch marks the stored card as not enabled, and the status text changes to
        // match.
        assertFalse(AppCommon.getVipCard(setting).isEnable());
        assertEquals(setting.getString(R.string.card_unenable), text(setting, R.id.tv_vipcard_status));
    }

    /**
     * Binding a gift card while holding a member card shows a merge popup. After merging, one card
     * remains and its balance rises from 300 to 400.
     */
    @Test
    public void bindingAGiftCardMergesItIntoTheMemberCard() {
        String phone = loginWithCard();
        BindCardActivity bind = start(BindCardActivity.class);
        type(bind, R.id.et_card_number, GIFT_CARD);
        click(bind, R.id.tv_code);
        type(bind, R.id.et_code, smsCode(phone));
        click(bind, R.id.btn_confirm);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertTrue(texts(popup()).contains("NO." + GIFT_CARD));
        tap(popup().findViewById(R.id.btn_merge));
        settle();
        assertEquals(bind.getString(R.string.merge_card_success), toast());
        assertEquals(1, AppCommon.getCardList(bind).size());
        assertEquals(400.0, Double.parseDouble(AppCommon.getVipCard(bind).getTotalmoney()), 0.001);
    }

    @Test
    public void payingAtTheCounterWithThePayCodeThenSeeingTheRecord() throws Exception {
        loginWithCard();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab_pay);
        Activity pay = next(main);
        assertTrue(pay instanceof PaymentCodeActivity);
        assertEquals("(余额¥300)", text(pay, R.id.tv_balance));
        // Activities started before this point are dropped from Robolectric's record, so what
        // opens later comes from the payment alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        String code = scan(pay, R.id.iv_qr_code);
        // The QR and bar code images must decode to the same string.
        assertEquals(code, scan(pay, R.id.iv_bar_code));
        // Posting to the till endpoint with that string and 28.5 stands in for the till's scan.
        post("/pos/Consume?money=28.5&consumecode=" + code, null); // the till scans the code
        // The wait of 2.5 s is longer than the 2 s polling interval, so at least one poll sees the
        // payment.
        pause(2500); // polled every 2 s
        Activity done = next(pay);
        assertTrue(done instanceof SuccessActivity);
        assertEquals(done.getString(R.string.pay_success), text(done, R.id.tv_content));
        click(done, R.id.tv_expense_record);
        Activity records = next(done);
        assertTrue(records instanceof ExpenseRecordActivity);
        String list = texts(records.findViewById(R.id.view_pager));
        assertTrue(list, list.contains("消费") && list.contains("28.50"));
        // 300 - 28.5 leaves 271.5 on the card, and the record list shows the amount as 28.50.
        assertEquals(271.5, Double.parseDouble(AppCommon.getVipCard(done).getTotalmoney()), 0.001);
    }

    @Test
    public void reopeningThePayCodeTooSoonWaitsForTheServer() {
        loginWithCard();
        start(PaymentCodeActivity.class);
        // The second screen opens within 2 s of the first, so the server refuses the new code and
        // the toast appears.
        PaymentCodeActivity again = start(PaymentCodeActivity.class); // code 41: the server refuses within 2 s
        assertEquals("刷新太频繁，请稍后再试", toast());
        pause(2500);
        // After the wait the second screen holds a decodable QR code; scan itself fails the test
        // when it cannot read one.
        assertNotNull(scan(again, R.id.iv_qr_code));
    }

    @Test
    public void rechargingOnlineStaysUnpaidWithoutWeChatOrAlipay() throws Exception {
        loginWithCard();
        Activity recharge = recharge();
        assertTrue(recharge instanceof RechargeActivity);
        RecyclerView prices = recharge.findViewById(R.id.mRecycleView_price);
        String shown = texts(prices);
        // The default price list runs from ¥100 to ¥1000 and includes a 充200元 entry.
        assertTrue(shown, shown.contains("¥100") && shown.contains("¥1000") && shown.contains("充200元"));
        tap(item(prices, 1));
        // The record is cleared here so the null check at the end covers only the recharge
        // attempts below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(recharge, R.id.btn_confirm);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您未安装微信"));
        tap(dialog().findViewById(R.id.dialog_yes)); // 我知道了
        assertNull(dialog());
        // With the first pay way refused for lack of WeChat, row 1 is picked instead. It fails
        // with a toast, starts no activity and leaves the balance at 300.
        tap(item(recharge.findViewById(R.id.mRecycleView_payway), 1));
        click(recharge, R.id.btn_confirm);
        assertEquals("支付失败", toast());
        assertNull(shadowOf(recharge).getNextStartedActivity());
        assertEquals(300.0, Double.parseDouble(AppCommon.getVipCard(recharge).getTotalmoney()), 0.001);
    }

    @Test
    public void rechargeAmountsOutside100To1000AreRefused() throws Exception {
        loginWithCard();
        ((JsonObject) field(field(backend.ShopServer.start(), "shop"), "d")).getAsJsonObject("config").addProperty("RechargeList",
                "[{\"money\":99,\"describe\":\"充99元\"},{\"money\":1001,\"describe\":\"充1001元\"}]"); // amounts a changed list could offer
        Activity recharge = recharge();
        for (int i = 0; i < 2; i++) {
            tap(item(recharge.findViewById(R.id.mRecycleView_price), i));
            click(recharge, R.id.btn_confirm);
            // Each amount is refused with the recharge_price_tips toast before any payment dialog
            // appears.
            assertEquals(recharge.getString(R.string.recharge_price_tips), toast());
            assertNull(dialog());
        }
    }

    /**
     * The scan button starts an activity for result, and the test answers it with a card code
     * under codedContent. Confirming the popup then recharges the card from 300 to 400.
     */
    @Test
    public void rechargingWithACardCode() throws Exception {
        loginWithCard();
        Activity recharge = recharge();
        click(recharge, R.id.tv_card_recharge);
        View content = popup();
        tap(content.findViewById(R.id.ll_saosao));
        settle();
        shadowOf(recharge).receiveResult(shadowOf(recharge).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra("codedContent", "9100000100")); // the scanner reads the card's code
        settle();
        tap(content.findViewById(R.id.btn_confirm));
        settle();
        Activity done = next(recharge);
        assertEquals(done.getString(R.string.recharge_success), text(done, R.id.tv_content));
        assertEquals(400.0, Double.parseDouble(AppCommon.getVipCard(done).getTotalmoney()), 0.001);
    }

    /**
     * The wallet first lists both welcome coupons. Choosing row 1 of the status popup switches to
     * 已使用, and the 100-minus-20 coupon then drops from the list.
     */
    @Test
    public void theCouponWalletListsTheWelcomeCoupons() throws Exception {
        loginWithCard();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        tap(row(main.findViewById(R.id.rv_options), "券包"));
        Activity wallet = next(main);
        assertTrue(wallet instanceof CouponWalletActivity);
        String list = texts(wallet.findViewById(R.id.mViewPager));
        assertTrue(list, list.contains("新人满100减20") && list.contains("蛋挞立减10元"));
        click(wallet, R.id.tv_status);
        tap(item(popup().findViewById(R.id.mRecycleView), 1));
        assertEquals("已使用", text(wallet, R.id.tv_status));
        list = texts(wallet.findViewById(R.id.mViewPager));
        assertFalse(list, list.contains("新人满100减20"));
    }

    /** 付款码, then its 充值. */
    private static Activity recharge() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab_pay);
        Activity pay = next(main);
        click(pay, R.id.ll_recharge);
        return next(pay);
    }

    /**
     * Taps row 1 of the settings top list. For a user without a card this opens BindCardActivity,
     * and for a card holder it opens UnbindCardActivity.
     */
    private static Activity openCardItem(Activity setting) throws Exception {
        ListView top = setting.findViewById(R.id.lv_top);
        tap(top.getChildAt(1));
        return next(setting);
    }

    /** Reads the QR or bar code on the pay-code screen as a till's scanner would. */
    private static String scan(Activity pay, int id) {
        // The image view must hold a BitmapDrawable; any other drawable makes the cast throw.
        Bitmap b = ((BitmapDrawable) ((ImageView) pay.findViewById(id)).getDrawable()).getBitmap();
        // The pixels are copied in row-major order with the row stride equal to the width, as
        // RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // MultiFormatReader tries several formats, so the one helper reads both the QR code
            // and the bar code.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // Any decoding failure is turned into an AssertionError so that the test fails with a
            // clear message.
            throw new AssertionError("no readable pay code", e);
        }
    }
}
