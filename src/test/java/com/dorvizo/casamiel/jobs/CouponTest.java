/*
 * Drives the coupon screens under Robolectric. Each test logs in, walks from MainActivity to a
 * coupon screen by clicking view IDs, and then checks the last toast, the list rows or the next
 * started activity. giftWallet is the shared route into the gift wallet and binds codes on the
 * way. codesAreUsed reopens the exchange screen with a code to prove that the code was consumed.
 * The tests rely on the backend's fixture codes, the saved address and the listed products, and on
 * login having run first.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExchangeCouponActivity;
import com.dorvizo.casamiel.main.ui.my.activity.GiftingCouponOtherActivity;

import org.junit.Test;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Gift coupons in store, giving, adding by code, paper vouchers, coupons at checkout; codes are single-use; sharing a gift coupon. */
public class CouponTest extends AppTest {

    /** Opens the gift tab of the coupon wallet from the My tab and adds each code through the bind popup. */
    static Activity giftWallet(String... codes) throws Exception {
        // Each call starts a fresh MainActivity. Called with no codes, it simply reopens the
        // wallet so that its rows are read again after earlier binds.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.tv_enter_gift_coupon);
        Activity wallet = next(main);
        // With no codes the loop is skipped. With a repeated code, the second pass binds a code
        // that is already used, which codesAreSingleUse relies on.
        for (String code : codes) {
            click(wallet, R.id.rl_bind_gift_coupon);
            // settle() runs before typing and again after confirming, so the popup is up and the
            // bind result is in place before the next code or the caller's asserts.
            settle();
            ((TextView) popup().findViewById(R.id.et_card_number)).setText(code);
            tap(popup().findViewById(R.id.tv_confirm));
            settle();
        }
        return wallet;
    }

    @Test
    public void addingAGiftCodeAndAPackageFillsTheWallet() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0001");
        assertEquals("绑定成功", toast());
        assertEquals(1, rows(wallet));
        // The package code asks for a further confirmation, which the next tap accepts.
        giftWallet("PKG0001");
        tap(popup().findViewById(R.id.tv_confirm));
        settle();
        // The 6 rows in a freshly opened wallet are the 1 coupon from GIFT0001 plus the 5 that the
        // package brings.
        assertEquals(6, rows(giftWallet()));
    }

    @Test
    public void usingAGiftCouponShowsItsCode() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0002");
        // Use now on the first row shows a popup holding the coupon's code. The code is passed as
        // the assert message, so a failure shows what was displayed.
        tap(item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_use_now));
        settle();
        String code = ((TextView) popup().findViewById(R.id.tv_code)).getText().toString();
        assertTrue(code, code.startsWith("8"));
    }

    @Test
    public void givingACouponHoldsItForTheFriend() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0001");
        // Sharing fails because no chat client is installed in the test device, yet the coupon
        // still counts as given. The wallet then refuses to use it with the waiting-for-friend
        // toast but lets it be given again.
        tap(item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_give_other));
        Activity give = next(wallet);
        assertTrue(give instanceof GiftingCouponOtherActivity);
        click(give, R.id.iv_share_wx);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("请先安装微信客户端", toast());
        assertFalse(give.isFinishing());
        wallet = giftWallet();
        tap(item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_use_now));
        assertEquals("该礼品券待朋友领取中", toast());
        tap(item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_give_other)); // given again while it waits
        give = next(wallet);
        click(give, R.id.iv_share_wx);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("请先安装微信客户端", toast());
    }

    @Test
    public void codesAreSingleUse() throws Exception {
        login();
        // Both binds run in one wallet visit. Only the last toast is checked, and it comes from
        // the second bind of the same code.
        giftWallet("GIFT0001", "GIFT0001");
        assertEquals("该券码已被使用", toast());
    }

    @Test
    public void exchangingAPaperVoucherOrdersTheGoods() throws Exception {
        login();
        // address() gives the member a saved address, so the address book has a first row to pick.
        address();
        MainActivity main = start(MainActivity.class);
        scrollTo(main, R.id.tv_exchange);
        click(main, R.id.tv_exchange);
        Activity ex = next(main);
        click(ex, R.id.iv_saoma);
        // getNextStartedActivityForResult takes the scan intent that ex launched, so receiveResult
        // delivers the scanned code to ex's onActivityResult with that request's code.
        shadowOf(ex).receiveResult(shadowOf(ex).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "EX0001")); // the scanner reads the voucher: its three goods, as ticked
        settle();
        click(ex, R.id.tv_add_address);
        Activity book = next(ex);
        assertTrue(book instanceof AddressManageActivity);
        // Picking the first saved address hands it back to ex, whose address line must then show
        // the street.
        tap(item(book.findViewById(R.id.mRecycleView), 0));
        assertTrue(text(ex, R.id.tv_address).contains("南京东路1号"));
        click(ex, R.id.btn_exchange);
        tap(dialog().findViewById(R.id.dialog_yes));
        assertEquals("兑换成功", toast());
        assertTrue(next(ex) instanceof SuccessActivity);
        // Exchanging consumes the voucher, so opening it again must be refused.
        codesAreUsed("EX0001");
    }

    @Test
    public void aMailToHomePackageIsExchangedFromTheWallet() throws Exception {
        login();
        address();
        Activity wallet = giftWallet("EX0002");
        tap(popup().findViewById(R.id.tv_exchange)); // 邮寄到家
        Activity ex = next(wallet);
        click(ex, R.id.tv_add_address);
        // The address book opened from ex is taken with next(ex), and its first address is picked
        // at once.
        tap(item(next(ex).findViewById(R.id.mRecycleView), 0));
        click(ex, R.id.btn_exchange);
        tap(dialog().findViewById(R.id.dialog_yes));
        assertEquals("兑换成功", toast());
        codesAreUsed("EX0002");
    }

    /**
     * Starts the exchange screen directly with the code as the qrcode extra, as a scan would
     * supply it. A consumed code must give the used toast and leave the product section hidden.
     */
    private void codesAreUsed(String code) {
        ExchangeCouponActivity again = start(ExchangeCouponActivity.class, new Intent().putExtra("qrcode", code));
        assertEquals("该券码已被使用", toast());
        assertEquals(View.GONE, again.findViewById(R.id.ll_product).getVisibility());
    }

    @Test
    public void aGiftCouponIsBoundAndChosenAtTheCheckout() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        Activity submit = buyNow(107, 1);
        // The checkout's gift coupon row opens a chooser with its own bind entry. A code bound
        // there is listed straight away, and once its row is picked and confirmed, its name
        // appears on the checkout.
        click(submit, R.id.rl_gift_coupon);
        Activity gifts = next(submit);
        click(gifts, R.id.rl_bind_gift_coupon);
        ((TextView) popup().findViewById(R.id.et_card_number)).setText("GIFT0002");
        tap(popup().findViewById(R.id.tv_confirm));
        tap(row(gifts.findViewById(R.id.mRecycleView), "葡式蛋挞 4只装"));
        click(gifts, R.id.btn_confirm);
        assertEquals("葡式蛋挞 4只装", text(submit, R.id.tv_gift_coupon));
    }
}
