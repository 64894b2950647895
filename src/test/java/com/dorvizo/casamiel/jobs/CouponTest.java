package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;
import com.dorvizo.casamiel.main.modle.event.CouponMessageEvent;
import com.dorvizo.casamiel.main.modle.event.GiftCouponMessageEvent;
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
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MallApi;
import unnamed.SimpleApiCallback;

import static org.junit.Assert.*;

/** G15-G19: gift coupons in store, giving, adding by code, paper vouchers, coupons at checkout; codes are single-use. */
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

    static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /** Opens the gift tab of the coupon wallet and adds a code through the bind popup. */
    static Activity giftWallet(String... codes) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CouponWalletActivity.class).putExtra("index", CouponWalletActivity.TAB_GIFT);
        Activity wallet = start(CouponWalletActivity.class, i);
        for (String code : codes) {
            wallet.findViewById(R.id.rl_bind_gift_coupon).performClick();
            settle();
            ((TextView) popup().findViewById(R.id.et_card_number)).setText(code);
            popup().findViewById(R.id.tv_confirm).performClick();
            settle();
        }
        return wallet;
    }

    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.mRecycleView)).getAdapter().getItemCount();
    }

    @Test
    public void addingAGiftCodeAndAPackageFillsTheWallet() {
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
    public void usingAGiftCouponShowsItsCode() {
        login();
        Activity wallet = giftWallet("GIFT0002");
        row(wallet, R.id.mRecycleView, 0).findViewById(R.id.tv_use_now).performClick();
        settle();
        String code = ((TextView) popup().findViewById(R.id.tv_code)).getText().toString();
        assertTrue(code, code.startsWith("8"));
    }

    @Test
    public void givingACouponHoldsItForTheFriend() throws Exception {
        login();
        Activity wallet = giftWallet("GIFT0001");
        row(wallet, R.id.mRecycleView, 0).findViewById(R.id.tv_give_other).performClick();
        Activity give = next(wallet);
        assertTrue(give instanceof GiftingCouponOtherActivity);
        click(give, R.id.iv_share_wx);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        wallet = giftWallet();
        row(wallet, R.id.mRecycleView, 0).findViewById(R.id.tv_use_now).performClick();
        assertEquals("该礼品券待朋友领取中", toast());
        row(wallet, R.id.mRecycleView, 0).findViewById(R.id.tv_give_other).performClick(); // given again while it waits
        give = next(wallet);
        click(give, R.id.iv_share_wx);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("请先安装微信客户端", toast());
    }

    @Test
    public void codesAreSingleUse() {
        login();
        giftWallet("GIFT0001", "GIFT0001");
        assertEquals("该券码已被使用", toast());
        ExchangeCouponActivity ex = start(ExchangeCouponActivity.class, new Intent().putExtra("qrcode", "GIFT0002"));
        assertEquals(View.GONE, ex.findViewById(R.id.ll_product).getVisibility());
    }

    @Test
    public void exchangingAPaperVoucherOrdersTheGoods() throws Exception {
        login();
        Map<String, Object> a = new HashMap<>();
        a.put("linkName", "王芳");
        a.put("phone", "13900001111");
        a.put("fullAddress", "上海市 上海市 黄浦区 南京东路1号");
        a.put("consigneeId", 0);
        MallApi.getInstance().saveAddress(RuntimeEnvironment.getApplication(), a, new SimpleApiCallback<String>() {
            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onSuccess(String s) {
            }
        });
        settle();
        ExchangeCouponActivity ex = start(ExchangeCouponActivity.class, new Intent().putExtra("qrcode", "EX0002")); // both goods it lists, as ticked
        click(ex, R.id.tv_add_address);
        Activity book = next(ex);
        assertTrue(book instanceof AddressManageActivity);
        row(book, R.id.mRecycleView, 0).performClick();
        settle();
        assertTrue(text(ex, R.id.tv_address).contains("南京东路1号"));
        click(ex, R.id.btn_exchange);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("兑换成功", toast());
        assertTrue(next(ex) instanceof SuccessActivity);
        codesAreUsed("EX0002");
    }

    private void codesAreUsed(String code) {
        ExchangeCouponActivity again = start(ExchangeCouponActivity.class, new Intent().putExtra("qrcode", code));
        assertEquals("该券码已被使用", toast());
        assertEquals(View.GONE, again.findViewById(R.id.ll_product).getVisibility());
    }

    @Test
    public void choosingCouponsAtCheckoutPostsThem() {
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
            row(pick, R.id.mRecycleView, 0).performClick();
            settle();
            CouponMessageEvent e = (CouponMessageEvent) events.get(0);
            assertTrue(e.isUse());
            assertEquals("新人满100减20", e.getCoupon().getTicketname());
            assertTrue(pick.isFinishing());

            g.setGoodsBaseId(1071);
            g.setGoodsPrice(24);
            i = new Intent().putExtra("from", SelectGiftingCouponActivity.FROM_MALL_ORDER).putExtra("goodslist", goods);
            Activity gifts = start(SelectGiftingCouponActivity.class, i);
            row(gifts, R.id.mRecycleView, 0).performClick();
            click(gifts, R.id.btn_confirm);
            assertEquals("葡式蛋挞 4只装", ((GiftCouponMessageEvent) events.get(1)).getCoupon().getProductname());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
