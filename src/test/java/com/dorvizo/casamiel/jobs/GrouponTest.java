/*
 * Robolectric tests that walk the group-buy screens, from the home screen's hot item through the
 * list, the detail, the checkout and payment, to the 我的拼团 order pages. They check shown texts,
 * started intents and the member's card balance. The static helpers at the end set up shared
 * state: grouponHome opens the list screen, leadGoodsGroup and order create orders through the API
 * singletons, orders reads them back, and myOrder reopens one order's detail. Each helper that
 * passes a callback calls settle() before reading what the callback stored. Tests that pay by card
 * run loginWithCard first so that a bound card exists.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.groupon.GrouponOrderListBean;
import com.dorvizo.casamiel.main.modle.bean.pay.QGSPaymentResultBean;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSExpressTracesActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponHomeActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponJoinDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponMaterialDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponSubmitOrderActivity;
import com.dorvizo.casamiel.main.ui.groupon.activity.MyGrouponActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;
import com.dorvizo.casamiel.main.ui.my.activity.BindCardActivity;
import com.dorvizo.casamiel.main.ui.store.activity.SelectMyCouponActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CardApi;
import unnamed.GroupPurchaseApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Group buys listed, a 团券 bought, a group joined by link and formed, 团物 bought, orders paid, refunded, cancelled; inviting friends. */
public class GrouponTest extends AppTest {
    @Test
    public void browsingListsBothKindsWithCountdowns() throws Exception {
        Activity home = grouponHome();
        RecyclerView goods = list(home, 0);
        View row = row(goods, "曲奇礼盒两人团");
        assertNotNull(find(row, "去参团"));
        // The countdown label must hold at least one digit, so an empty or digit-free label fails
        // here.
        assertTrue(text(row, R.id.tv_countdown_time).matches(".*\\d+.*"));
        tap(row(goods, "凤梨酥三人团"));
        Activity detail = next(home);
        assertTrue(detail instanceof GrouponMaterialDetailActivity);
        click(detail, R.id.ll_kefu);
        assertEquals("tel:4000-00-0000", shadowOf(detail).getNextStartedActivity().getDataString()); // the group-buy hotline
        // Tab 1 switches the pager to its second page, the 团券 list, where the 葡式蛋挞 group is
        // expected.
        tab(home.findViewById(R.id.magic_indicator), 1);
        assertNotNull(seek(list(home, 1), "三人团·葡式蛋挞"));
    }

    @Test
    public void aCouponAloneCostsTheFullPriceAndAGroupTheGroupPrice() throws Exception {
        login();
        Activity home = grouponHome();
        tab(home.findViewById(R.id.magic_indicator), 1);
        tap(row(list(home, 1), "三人团·葡式蛋挞"));
        Activity detail = next(home);
        assertTrue(detail instanceof GrouponDetailActivity);
        click(detail, R.id.ll_kefu);
        assertEquals("tel:4000-00-0000", shadowOf(detail).getNextStartedActivity().getDataString());
        // The group button leads to a checkout showing ¥15, the group price. The alone button on
        // the same detail leads to ¥24, the full price.
        click(detail, R.id.tv_buy_groupon);
        assertEquals("¥15", text(next(detail), R.id.tv_real_pay));
        click(detail, R.id.tv_buy_original);
        Activity submit = next(detail);
        assertEquals("¥24", text(submit, R.id.tv_real_pay));
        click(submit, R.id.btn_pay);
        // WeChat is not installed under Robolectric, so paying stops at this dialog and the order
        // stays unpaid.
        assertNotNull(find(dialog().getWindow().getDecorView(), "您未安装微信"));
        // orders(0) lists 团券 newest first, so index 0 is the order just created. Status 0 with
        // price 24 shows that the order was made at the alone price.
        GrouponOrderListBean order = orders(0).get(0);
        assertEquals(0, order.getOrderStatus());
        assertEquals(24, order.getPrice(), 0.001);
    }

    @Test
    public void joiningByLinkAndPayingFormsTheGroup() throws Exception {
        // A different member leads the group on card 8800100000000002, and the member logged in on
        // the next line joins it.
        String leader = leadGoodsGroup();
        loginWithCard();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("casamiel://app?type=1&orderCode=" + leader)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved through the package manager, the way a browser hands it over. The
        // test therefore starts whichever exported activity declares the casamiel scheme.
        ActivityInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertTrue(to.exported); // the link comes from a browser or another app
        Activity main = start(Class.forName(to.name).asSubclass(Activity.class), link.setClassName(to.packageName, to.name));
        // The activity that takes the link forwards straight to the join detail for that order
        // code.
        Activity join = next(main);
        assertTrue(join instanceof GrouponJoinDetailActivity);
        assertEquals("立即参团", text(join, R.id.btn_submit));
        click(join, R.id.btn_submit);
        // This first pay tap has no popup confirm, so the order is left 待支付. It is paid below from
        // the order page instead.
        click(next(join), R.id.btn_pay);
        Activity mine = myOrder(0, "曲奇礼盒");
        assertEquals("待支付", text(mine, R.id.tv_order_status));
        String code = mine.getIntent().getStringExtra("code");
        click(mine, R.id.tv_goto_pay);
        Activity pay = next(mine);
        click(pay, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        assertTrue(next(pay) instanceof SuccessActivity);
        // 300 on the card minus the 66 paid for the 曲奇礼盒 group gives 234.
        assertEquals(234.0, balance(), 0.001);
        // The order's paid time is aged by 61000 ms, that is 61 s, before the order is reopened.
        // The status is then expected to have moved on to 待发货.
        age(code, "paid", 61000L);
        mine = myOrder(0, "曲奇礼盒");
        assertEquals("待发货", text(mine, R.id.tv_order_status)); // the group formed: not 待成团
        RecyclerView express = mine.findViewById(R.id.mRecycleView_express);
        tap(express.getChildAt(0).findViewById(R.id.tv_express_traces));
        assertTrue(next(mine) instanceof QGSExpressTracesActivity);
    }

    @Test
    public void goodsGroupPaidByCardCanBeCancelledForARefund() throws Exception {
        loginWithCard();
        address();
        Activity home = grouponHome();
        tap(row(list(home, 0), "曲奇礼盒两人团"));
        // material takes the first spec from the buy popup and returns the checkout.
        Activity submit = material(next(home));
        tap(find(submit, "南京东路1号"));
        assertTrue(next(submit) instanceof AddressManageActivity);
        // The checkout charges ¥66.00 with free shipping. Paying leaves 300 − 66 = 234 on the
        // card, checked below.
        assertEquals("¥66.00", text(submit, R.id.tv_real_pay));
        assertEquals("活动期间包邮", text(submit, R.id.tv_freight));
        click(submit, R.id.rl_coupon); // the coupons for this spec
        assertTrue(next(submit) instanceof SelectMyCouponActivity);
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        Activity done = next(submit);
        // successway 7 is the value the success screen gets for this group-buy payment.
        assertEquals(7, done.getIntent().getIntExtra("successway", 0));
        assertEquals(234.0, balance(), 0.001);
        Activity mine = myOrder(0, "曲奇礼盒");
        // A paid group that is still waiting for members shows 待成团 and can still be cancelled.
        assertEquals("待成团", text(mine, R.id.tv_order_status));
        click(mine, R.id.tv_cancel_order);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("取消订单成功", toast());
        assertEquals("已退款", text(mine, R.id.tv_order_status));
        // Cancelling refunds the 66, so the balance returns from 234 to 300.
        assertEquals(300.0, balance(), 0.001);
    }

    @Test
    public void myUnpaidCouponOrderLeadsToPayingIt() throws Exception {
        login();
        // orderType 2 (group) with payMethod 2 creates the 团券 order unpaid.
        order(2, 2);
        Activity my = mine("我的拼团");
        assertTrue(my instanceof MyGrouponActivity);
        tab(my.findViewById(R.id.mMagicIndicator), 1);
        RecyclerView list = pagerList(my, 1);
        View row = row(list, "三人团·葡式蛋挞");
        assertEquals("待支付", text(row, R.id.tv_status));
        tap(row.findViewById(R.id.tv_detail));
        Activity detail = next(my);
        assertTrue(detail instanceof GrouponOrderDetailActivity);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_countdown).getVisibility());
        assertEquals("去付款", text(detail, R.id.btn_submit));
        click(detail, R.id.btn_submit);
        Activity pay = next(detail);
        assertTrue(pay instanceof GrouponSubmitOrderActivity);
        // This checkout prints the price as ¥15.0, while the one opened from the group detail
        // prints ¥15.
        assertEquals("¥15.0", text(pay, R.id.tv_real_pay));
    }

    @Test
    public void anUnpaidOrderLapsesWhenItsTenMinutesAreUp() throws Exception {
        login();
        // The new unpaid order's creation time is aged by 11 × 60000 = 660000 ms, one minute past
        // the ten the test allows.
        age(order(2, 2), "created", 11 * 60000L);
        Activity detail = myOrder(1, "三人团·葡式蛋挞");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.groupon_failed_tips_unpay), text(detail, R.id.tv_groupon_tips));
        // The lapsed order now has status 5 in the 团券 list, and its detail offers 重新拼团, which
        // leads back to the group's detail.
        assertEquals(5, orders(0).get(0).getOrderStatus());
        assertEquals("重新拼团", text(detail, R.id.btn_submit));
        click(detail, R.id.btn_submit);
        assertTrue(next(detail) instanceof GrouponDetailActivity);
    }

    @Test
    public void aFormedCouponCanBeRefunded() throws Exception {
        loginWithCard();
        // orderType 1 (alone) with payMethod 3 (card) pays the full 24, so the balance drops from
        // 300 to 276.
        order(1, 3);
        Activity detail = myOrder(1, "三人团·葡式蛋挞");
        assertEquals("申请退款", text(detail, R.id.tv_apply_refund));
        assertEquals(276.0, balance(), 0.001);
        click(detail, R.id.tv_apply_refund);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("取消订单成功", toast());
        assertEquals("已退款", text(detail, R.id.tv_apply_refund));
        // After the refund the 24 is back on the card, giving 300 again.
        assertEquals(300.0, balance(), 0.001);
    }

    @Test
    public void invitingFriendsToAGroupOpensTheSharePanel() throws Exception {
        loginWithCard();
        // A paid group order that has not yet formed offers to invite friends instead of a pay
        // button.
        order(2, 3);
        Activity detail = myOrder(1, "三人团·葡式蛋挞");
        assertEquals("邀请好友参团", text(detail, R.id.btn_submit));
        click(detail, R.id.btn_submit);
        // ll_pyq is the share target in the popup. Without WeChat the share ends in the toast
        // checked below.
        tap(popup().findViewById(R.id.ll_pyq));
        settle();
        assertEquals("请先安装微信客户端", toast());
    }

    // ---- helpers

    /** The group-buying home, from its hot item on the home screen. */
    static Activity grouponHome() throws Exception {
        MainActivity main = start(MainActivity.class);
        scrollTo(main, R.id.iv_hot3);
        click(main, R.id.iv_hot3);
        Activity home = next(main);
        assertTrue(home instanceof GrouponHomeActivity);
        return home;
    }

    /** A member on card 8800100000000002 (topped up by 100) starts a 曲奇礼盒 group; returns its order code. */
    static String leadGoodsGroup() throws Exception {
        String phone = login();
        BindCardActivity bind = start(BindCardActivity.class);
        type(bind, R.id.et_card_number, "8800100000000002");
        click(bind, R.id.tv_code);
        type(bind, R.id.et_code, smsCode(phone));
        click(bind, R.id.btn_confirm);
        tap(dialog().findViewById(R.id.dialog_yes));
        Map<String, Object> p = new HashMap<>();
        p.put("cardno", "8800100000000002");
        p.put("qrcode", "9100000100");
        // The recharge result goes to an empty callback and is not checked. The balance it adds
        // matters only to the later card payment.
        CardApi.getInstance().verifyIcQrcode(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        address();
        // The material detail is opened straight from groupid 311 rather than from the list.
        Activity submit = material(start(GrouponMaterialDetailActivity.class, new Intent().putExtra("groupid", 311)));
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        // The success screen carries the new order's code as the ordercode extra. That code is
        // what the join link in the test uses.
        return next(submit).getIntent().getStringExtra("ordercode");
    }

    /** A 团券 order of 三人团·葡式蛋挞 (orderType 1 alone, 2 group) paid by card (3) or left unpaid (2). */
    static String order(int orderType, int payMethod) {
        Map<String, Object> p = new HashMap<>();
        p.put("orderType", orderType);
        p.put("grouponId", 301);
        p.put("quantity", 1);
        p.put("paymethod", payMethod);
        // A card number is sent only when paying by card (3), so payMethod 3 needs a member with a
        // bound card, as loginWithCard gives.
        p.put("payCardNO", payMethod == 3 ? AppCommon.getVipCard(app()).getCardno() : "");
        // A one-element array lets the anonymous callback hand back the order code. The result
        // stays null if onSuccess never ran before settle returned.
        String[] code = new String[1];
        GroupPurchaseApi.getInstance().createOrder(app(), p, new Call<QGSPaymentResultBean>() {
            public void onSuccess(QGSPaymentResultBean r) {
                code[0] = r.getOrderCode();
            }
        });
        settle();
        return code[0];
    }

    /** The member's group-buy orders of one kind (0 团券, 1 团物), newest first. */
    static List<GrouponOrderListBean> orders(int grouponType) {
        Map<String, Object> p = new HashMap<>();
        p.put("pageIndex", 1);
        // One page of 20 is fetched, so at most 20 orders come back.
        p.put("pageSize", 20);
        p.put("grouponType", grouponType);
        p.put("orderStatus", 99);
        Object[] out = new Object[1];
        GroupPurchaseApi.getInstance().getMyOrderList(app(), p, new Call<List<GrouponOrderListBean>>() {
            public void onSuccess(List<GrouponOrderListBean> l) {
                out[0] = l;
            }
        });
        settle();
        // The callback stored the list through an Object array, so it is cast back here without a
        // check.
        @SuppressWarnings("unchecked") List<GrouponOrderListBean> l = (List<GrouponOrderListBean>) out[0];
        return l;
    }

    static RecyclerView list(Activity home, int page) {
        // Reaches the RecyclerView inside the fragment at the given page of the screen's pager.
        // pagerList does the same for screens whose pager id is mViewPager.
        return ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(page).getView().findViewById(R.id.mRecycleView);
    }

    static RecyclerView pagerList(Activity my, int page) {
        return ((FragmentStatePagerAdapter) ((ViewPager) my.findViewById(R.id.mViewPager)).getAdapter()).getItem(page).getView().findViewById(R.id.mRecycleView);
    }

    /** An order's detail as 我的拼团 leads to it: the kind's page (0 团物, 1 团券), the order's row tapped (a 团券's 查看详情). */
    static Activity myOrder(int page, String name) throws Exception {
        Activity my = mine("我的拼团");
        tab(my.findViewById(R.id.mMagicIndicator), page);
        View row = row(pagerList(my, page), name);
        // 团券 rows open their detail through the tv_detail button, while 团物 rows open it by tapping
        // the whole row.
        tap(page == 1 ? row.findViewById(R.id.tv_detail) : row);
        return next(my);
    }

    /** On a 团物's page, takes its first spec in the buy popup and goes to the checkout. */
    static Activity material(Activity detail) throws Exception {
        click(detail, R.id.tv_buy_groupon);
        // tv_buy in the popup confirms the preselected first spec, and the next activity is the
        // checkout.
        tap(popup().findViewById(R.id.tv_buy));
        return next(detail);
    }
}
