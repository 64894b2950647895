package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.CouponWalletActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ExchangeCouponActivity;
import com.dorvizo.casamiel.main.ui.my.activity.GiftingCouponOtherActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectGiftingCouponActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectMyCouponActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** G15-G19: gift coupons in store, giving, adding by code, paper vouchers, coupons at checkout; codes are single-use; J3 sharing a gift coupon. */
public class CouponTest extends AppTest {
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void on(CouponMessageEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(GiftCouponMessageEvent e) {
        events.add(e);
    }

    /** Opens the gift tab of the coupon wallet from the My tab and adds each code through the bind popup. */
    static Activity giftWallet(String... codes) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.tv_enter_gift_coupon);
        Activity wallet = next(main);
        for (String code : codes) {
            wallet.findViewById(R.id.rl_bind_gift_coupon).performClick();
            settle();
            ((TextView) popup().findViewById(R.id.et_card_number)).setText(code);
            popup().findViewById(R.id.tv_confirm).performClick();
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
        giftWallet("PKG0001");
        popup().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals(6, rows(start(CouponWalletActivity.class, new Intent().putExtra("index", 1))));
    }

    @Test
    public void usingAGiftCouponShowsItsCode() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0002");
        item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_use_now).performClick();
        settle();
        String code = ((TextView) popup().findViewById(R.id.tv_code)).getText().toString();
        assertTrue(code, code.startsWith("8"));
    }

    @Test
    public void givingACouponHoldsItForTheFriend() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0001");
        item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_give_other).performClick();
        Activity give = next(wallet);
        assertTrue(give instanceof GiftingCouponOtherActivity);
        click(give, R.id.iv_share_wx);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("请先安装微信客户端", toast());
        assertFalse(give.isFinishing());
        wallet = giftWallet();
        item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_use_now).performClick();
        assertEquals("该礼品券待朋友领取中", toast());
        item(wallet.findViewById(R.id.mRecycleView), 0).findViewById(R.id.tv_give_other).performClick(); // given again while it waits
        give = next(wallet);
        click(give, R.id.iv_share_wx);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("请先安装微信客户端", toast());
    }

    @Test
    public void codesAreSingleUse() throws Exception {
        login();
        giftWallet("GIFT0001", "GIFT0001");
        assertEquals("该券码已被使用", toast());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp") // a phone's screen: the three goods leave the address row and the button on it
    public void exchangingAPaperVoucherOrdersTheGoods() throws Exception {
        login();
        address();
        MainActivity main = start(MainActivity.class);
        scrollTo(main, R.id.tv_exchange);
        tap(main.findViewById(R.id.tv_exchange));
        Activity ex = next(main);
        tap(ex.findViewById(R.id.iv_saoma));
        shadowOf(ex).receiveResult(shadowOf(ex).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "EX0001")); // the scanner reads the voucher: its three goods, as ticked
        settle();
        tap(ex.findViewById(R.id.tv_add_address));
        Activity book = next(ex);
        assertTrue(book instanceof AddressManageActivity);
        tap(item(book.findViewById(R.id.mRecycleView), 0));
        assertTrue(text(ex, R.id.tv_address).contains("南京东路1号"));
        tap(ex.findViewById(R.id.btn_exchange));
        tap(dialog().findViewById(R.id.dialog_yes));
        assertEquals("兑换成功", toast());
        assertTrue(next(ex) instanceof SuccessActivity);
        codesAreUsed("EX0001");
    }

    private void codesAreUsed(String code) {
        ExchangeCouponActivity again = start(ExchangeCouponActivity.class, new Intent().putExtra("qrcode", code));
        assertEquals("该券码已被使用", toast());
        assertEquals(View.GONE, again.findViewById(R.id.ll_product).getVisibility());
    }

    @Test
    public void choosingCouponsAtCheckoutPostsThem() throws Exception {
        loginWithCard();
        giftWallet("GIFT0002");
        EventBus.getDefault().register(this);
        try {
            ArrayList<OrderGoodsBean> goods = new ArrayList<>();
            OrderGoodsBean g = new OrderGoodsBean();
            g.setGoodsBaseId(2011);
            g.setGoodsQuantity(2);
            g.setGoodsPrice(88);
            goods.add(g);
            Intent i = new Intent().putExtra("from", SelectMyCouponActivity.FROM_GOODS_LIST).putExtra("goodslist", goods);
            Activity pick = start(SelectMyCouponActivity.class, i);
            assertEquals(1, rows(pick));
            item(pick.findViewById(R.id.mRecycleView), 0).performClick();
            settle();
            CouponMessageEvent e = (CouponMessageEvent) events.get(0);
            assertTrue(e.isUse());
            assertEquals("新人满100减20", e.getCoupon().getTicketname());
            assertTrue(pick.isFinishing());

            g.setGoodsBaseId(1071);
            g.setGoodsPrice(24);
            i = new Intent().putExtra("from", SelectGiftingCouponActivity.FROM_MALL_ORDER).putExtra("goodslist", goods);
            Activity gifts = start(SelectGiftingCouponActivity.class, i);
            item(gifts.findViewById(R.id.mRecycleView), 0).performClick();
            click(gifts, R.id.btn_confirm);
            assertEquals("葡式蛋挞 4只装", ((GiftCouponMessageEvent) events.get(1)).getCoupon().getProductname());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
