/*
 * Walks the takeout flow through the app's screens: picking a store, reading its menu, editing the
 * cart, checking out and handling an order once paid. Most tests log in, open a store's menu
 * through AppTest helpers, then check text views, toasts, started activities and the cart
 * AppCommon keeps. The money checks assume fixed prices: ¥12 for product 0, ¥24 for product 3, ¥20
 * for the sliced pack of product 1, and ¥300 on the member card.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.WaimaiOrderDetailActivity;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SubmitWaimaiOrderActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.TakeOutActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.WaiMaiApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Takeout, from choosing a store to paying, cancelling and repaying an order. */
public class TakeoutTest extends AppTest {

    @Test
    public void choosingAStoreBySearchOpensItsMenu() throws Exception {
        // The location is set before the takeout tile opens, so the store list is built for that
        // point; three stores are expected, with 人民广场店 first.
        here(31.2336, 121.4752);
        Activity select = tile("外卖");
        assertTrue(select instanceof SelectTakeOutStoreActivity);
        RecyclerView list = select.findViewById(R.id.mRecycleView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("人民广场店", text(item(list, 0), R.id.tv_name));
        click(select, R.id.ll_search);
        Activity search = next(select);
        type(search, R.id.et_search, "静安");
        settle();
        tap(seek(search.findViewById(R.id.mRecycleView), "静安寺店"));
        // The picked store goes back to the selection screen as a result, and it is that screen,
        // not the search, which opens the menu.
        returnResult(search, select);
        Activity menu = next(select);
        assertTrue(menu instanceof TakeOutActivity);
        assertEquals("静安寺店", text(menu, R.id.tv_title));
    }

    @Test
    public void theMenuShowsNoticeTagsAndProducts() throws Exception {
        Activity menu = menu();
        assertTrue(menu instanceof TakeOutActivity);
        assertEquals("公告: 外卖配送时间 9:00-21:00，满99元免配送费", text(menu, R.id.tv_notice));
        for (String shown : new String[]{"面包", "甜点"}) assertNotNull(shown, find(menu, shown));
        // Tags are looked for anywhere on the screen, products only in the right-hand list.
        for (String shown : new String[]{"牛角可颂", "葡式蛋挞"}) assertNotNull(shown, seek(menu.findViewById(R.id.mRecycleView_right), shown));
    }

    @Test
    public void addingChangingAndRemovingCartItemsUpdatesTheCartBar() throws Exception {
        login();
        Activity menu = menu();
        plus(product(menu, 0));
        // At ¥12 the delivery fee is 10, the same step the freight test checks at 49.99.
        assertEquals("¥12", text(menu, R.id.tv_amount));
        assertEquals("另需配送费10元", text(menu, R.id.tv_delivery_cost));
        plus(product(menu, 0));
        tap(product(menu, 1).findViewById(R.id.tv_select_propery));
        View spec = popup();
        tap(find(spec, "切片装"));
        plus(spec);
        assertEquals("3", text(menu, R.id.tv_car_badge));
        // Two of product 0 at 12 each plus one sliced pack of product 1 make 24 + 20 = 44 over
        // three items.
        assertEquals("¥44", text(menu, R.id.tv_amount));
        ImageView car = menu.findViewById(R.id.iv_shop_car);
        assertNotNull("the cart bar shows no cart", car.getDrawable());
        tap(car);
        RecyclerView lines = menu.findViewById(R.id.car_recyclerview);
        Rect last = new Rect(), bar = new Rect();
        item(lines, 1).getGlobalVisibleRect(last);
        menu.findViewById(R.id.view_shop_car).getGlobalVisibleRect(bar);
        // The last cart line must end above the cart bar, or the bar would cover it.
        assertTrue("the last line lies under the cart bar", last.bottom <= bar.top);
        tap(find(item(lines, 0), "+"));
        settle();
        // The + on the first line takes product 0 from 2 to 3.
        assertEquals(3, cart().get(0).getGoodsQuantity());
        tap(find(item(lines, 1), "-"));
        settle();
        // The - on the second line removes the single sliced pack, leaving one line.
        assertEquals(1, cart().size());
        menu.onBackPressed();
        settle();
        // Back closes the cart sheet; the menu's - then takes product 0 from 3 to 2, and the badge
        // follows.
        minus(product(menu, 0));
        assertEquals(2, cart().get(0).getGoodsQuantity());
        assertEquals("2", text(menu, R.id.tv_car_badge));
    }

    @Test
    public void invalidItemsBlockCheckoutUntilClearedThenTheCartEmpties() throws Exception {
        login();
        Activity menu = menu();
        plus(product(menu, 0));
        plus(product(menu, 3));
        // Goods 1071 drop to zero stock only after both items are in the cart, so checkout is
        // refused with a toast and no activity starts.
        soldOut(1071);
        click(menu, R.id.tv_goto_pay);
        assertEquals("部分产品已失效，请清除不可购买商品", toast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.ll_shop);
        click(menu, R.id.tv_clear_disable_goods);
        // Clearing unavailable goods keeps only 1041; clearing the whole cart then leaves the
        // empty-cart text.
        assertEquals(1, cart().size());
        assertEquals(1041, cart().get(0).getGoodsBaseId());
        click(menu, R.id.tv_clear_car);
        assertTrue(cart().isEmpty());
        assertNotNull(find(menu, "未选购商品"));
    }

    @Test
    public void theProductPageAddsTheChosenSpecToTheCart() throws Exception {
        login();
        Activity menu = menu();
        tap(product(menu, 1));
        Activity detail = next(menu);
        assertEquals("全麦吐司", text(detail, R.id.tv_product_title));
        click(detail, R.id.tv_propery);
        View spec = popup();
        tap(find(spec, "切片装"));
        plus(spec);
        // The sliced spec chosen on the detail page is goods 1052, and the page's own count shows
        // it.
        assertEquals(1052, cart().get(0).getGoodsBaseId());
        assertEquals("1", text(detail, R.id.tv_count));
        click(detail, R.id.tv_goto_pay);
        assertTrue(next(detail) instanceof SubmitWaimaiOrderActivity);
        // Only the detail page may start checkout; an intent queued on the menu beneath would mean
        // both reacted to the tap.
        assertNull("the menu under it opened a checkout too", shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aPickupOrderPaidByMemberCardEmptiesTheCart() throws Exception {
        loginWithCard();
        Activity menu = menu();
        plus(product(menu, 3));
        plus(product(menu, 3));
        Activity submit = checkout(menu);
        click(submit, R.id.tv_time);
        RecyclerView dates = popup().findViewById(R.id.mRecycleView_date);
        // The first date in the time popup must show its selected background before cancel closes
        // the popup.
        assertNotNull("the chosen date shows no mark", item(dates, 0).getBackground().getCurrent());
        tap(popup().findViewById(R.id.btn_cancel));
        // Two of product 3 at 24 each give ¥48.00, with no delivery fee for a pickup.
        assertEquals("¥48.00", text(submit, R.id.tv_real_pay));
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        assertEquals("支付成功", toast());
        assertTrue(next(submit) instanceof SuccessActivity);
        assertTrue(cart().isEmpty());
        // The card starts at 300, and the 48 charged leaves 252.
        assertEquals(252, balance(), 0.001);
    }

    @Test
    public void anUnpaidOrderCanBeRepaidByCardThenCancelledForARefund() throws Exception {
        loginWithCard();
        unpaidOrder();
        Activity detail = firstOrder(0);
        assertTrue(detail instanceof WaimaiOrderDetailActivity);
        assertEquals("待支付", text(detail, R.id.tv_order_status));
        assertFalse(detail.findViewById(R.id.tv_cancel_order).isShown());
        click(detail, R.id.tv_goto_pay);
        Activity repay = next(detail);
        assertEquals("¥24.00", text(repay, R.id.tv_real_pay));
        click(repay, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        assertEquals("支付成功", toast());
        assertEquals(276, balance(), 0.001);
        detail = firstOrder(1); // 待提货
        assertEquals("已支付", text(detail, R.id.tv_order_status));
        click(detail, R.id.tv_cancel_order); // offered for three minutes after paying
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("交易关闭", text(detail, R.id.tv_order_status));
        // Cancelling after payment refunds the 24 to the card, back to 300.
        assertEquals(300, balance(), 0.001);
    }

    @Test
    public void freightFollowsTheRuleOnceLoadedAndTheDefaultBefore() {
        Context c = app();
        // Before settle the app has only its built-in rule: 5 for ¥20 and 3 for ¥60.
        assertEquals(5, AppCommon.calcWaimaiFreight(c, 20), 0);
        assertEquals(3, AppCommon.calcWaimaiFreight(c, 60), 0);
        settle();
        // After settle the loaded rule applies: 10 just under 50, 6 from 50 and nothing at 99.
        assertEquals(10, AppCommon.calcWaimaiFreight(c, 49.99), 0);
        assertEquals(6, AppCommon.calcWaimaiFreight(c, 50), 0);
        assertEquals(0, AppCommon.calcWaimaiFreight(c, 99), 0);
    }

    @Test
    public void anOutOfRangeAddressIsNotOfferedForDelivery() throws Exception {
        login();
        Map<String, Object> p = new HashMap<>();
        p.put("realName", "王芳");
        p.put("phone", "13900001111");
        p.put("fullAddress", "川沙路 1号");
        p.put("latitude", 31.19);
        p.put("longitude", 121.70);
        p.put("isDefault", true);
        p.put("storeId", 1);
        // The address at 31.19, 121.70 is saved as default for store 1 through the API before the
        // menu opens.
        WaiMaiApi.getInstance().saveAddress(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
        Activity menu = menu();
        plus(product(menu, 0));
        click(menu, R.id.tv_goto_pay);
        Activity submit = next(menu);
        // The order page offers to complete the consignee instead of using the saved address, and
        // paying is refused until that is done.
        assertTrue(submit.findViewById(R.id.rl_add_complete_cnee_info).isShown());
        click(submit, R.id.btn_pay);
        assertEquals("请完善收货人信息", toast());
        click(submit, R.id.rl_add_complete_cnee_info);
        Activity book = next(submit);
        tap(item(book.findViewById(R.id.mRecycleView), 0).findViewById(R.id.iv_edit));
        Activity edit = next(book);
        // The edit page shows the saved fullAddress split at its space into street and house
        // number.
        assertEquals("川沙路", text(edit, R.id.tv_address));
        assertEquals("1号", text(edit, R.id.et_house_number));
    }

    // ---- helpers

    /** Another customer bought the last of these goods. */
    @SuppressWarnings("unchecked")
    static void soldOut(int goodsBaseId) throws Exception {
        ((Map<Integer, Integer>) field(field(backend.ShopServer.start(), "shop"), "stock")).put(goodsBaseId, 0);
    }

    /** Taps the "-" of a product's add button. */
    static void minus(View product) {
        // The "-" is at the button's left edge, so the touch lands 2 px in and halfway down; the
        // button must be laid out for its height to be other than zero.
        View b = product.findViewById(R.id.animShopButton);
        touch(b, 2, b.getHeight() / 2f);
    }

    /**
     * Reads the cart as AppCommon keeps it for the app, which is what every cart assertion here
     * checks.
     */
    static List<WaiMaiCartBean> cart() {
        return AppCommon.getWaimaiCart(app());
    }
}
