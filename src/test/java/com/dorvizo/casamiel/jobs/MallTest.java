/*
 * Walks the nationwide-delivery mall reached from the 全国送 tile: browsing, search, categories,
 * product detail, the cart, checkout paid by member card, paying from an order's detail, refund,
 * parcel tracking and receipt, and the freight rule. Cart state is set up and read back through
 * the app's own MallApi singleton (put, cart) instead of the UI. Screens are then driven with the
 * AppTest helpers, and money figures are compared after money strips ".00". checkout and payByCard
 * are meant to be chained: checkout returns the submit screen, and payByCard pays there by card.
 * In these tests the card balance reads 300 before any purchase.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.countrysend.QGSShoppingCartBean;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSExpressTracesActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSSearchActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSStoreActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSSubmitOrderActivity;
import com.dorvizo.casamiel.main.ui.countrysend.activity.ShoppingCartActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AddressManageActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import unnamed.MallApi;

import static org.junit.Assert.*;

/** The nationwide delivery mall, from its home to a delivered parcel. */
public class MallTest extends AppTest {
    @Test
    public void openingTheMallShowsItsGoods() throws Exception {
        // The mall screen must be QGSStoreActivity, with 凤梨酥 findable in its list.
        Activity mall = tile("全国送");
        assertTrue(mall instanceof QGSStoreActivity);
        assertNotNull(seek(mall.findViewById(R.id.mRecycleView), "凤梨酥"));
    }

    @Test
    public void searchingFindsAProductAndOpensIt() throws Exception {
        Activity mall = tile("全国送");
        // Position 0 of the mall's list opens search.
        tap(item(mall.findViewById(R.id.mRecycleView), 0));
        Activity search = next(mall);
        assertTrue(search instanceof QGSSearchActivity);
        EditText input = search.findViewById(R.id.et_search);
        input.setText("曲奇");
        // The IME search action runs the query as the keyboard's search key would. The results
        // must then lack 凤梨酥, which shows the query really filtered.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        RecyclerView list = search.findViewById(R.id.mRecycleView);
        assertNull(find(list, "凤梨酥"));
        tap(seek(list, "黄油曲奇礼盒"));
        assertEquals("黄油曲奇礼盒", text(next(search), R.id.tv_product_title));
    }

    @Test
    public void aCategoryListsItsGoods() throws Exception {
        Activity mall = tile("全国送");
        // Tapping the 零食 category must list 手工牛轧糖 but not 黄油曲奇礼盒, so the screen shows only that
        // category.
        tap(seek(mall.findViewById(R.id.mRecycleView), "零食"));
        Activity classify = next(mall);
        View page = classify.getWindow().getDecorView();
        assertNotNull(find(page, "手工牛轧糖"));
        assertNull(find(page, "黄油曲奇礼盒"));
    }

    @Test
    public void aProductShowsItsPriceAndSpec() throws Exception {
        Activity detail = fromMall("流心奶黄月饼礼盒");
        assertEquals("流心奶黄月饼礼盒", text(detail, R.id.tv_title));
        // After money drops ".00", the price view must read ¥198, then one or more non-word
        // characters, then ¥238.
        assertTrue(money(text(detail, R.id.tv_price)).matches("¥198\\W+¥238"));
        assertEquals("6枚装", text(detail, R.id.tv_propery));
    }

    @Test
    public void addingToTheCartUpdatesTheBadge() throws Exception {
        // Adding needs a login, and the spec popup's btn_buy_now confirms the add. The badge then
        // reads 1, and the cart read back from the server starts with goods 2011.
        login();
        Activity detail = fromMall("黄油曲奇礼盒");
        click(detail, R.id.btn_add_shoppingcart);
        tap(popup().findViewById(R.id.btn_buy_now));
        settle();
        assertEquals("添加成功", toast());
        assertEquals("1", text(detail, R.id.tv_cart_count));
        assertEquals(2011, cart().get(0).getGoodsBaseId());
    }

    @Test
    public void theCartTotalsCheckedLinesAndKeepsQuantities() throws Exception {
        login();
        put(2031, 2);
        put(2041, 1);
        Activity mall = tile("全国送");
        click(mall, R.id.rl_shoppingcart);
        Activity cart = next(mall);
        assertTrue(cart instanceof ShoppingCartActivity);
        // Two units of 2031 plus one of 2041 total ¥127.
        assertEquals("¥127", money(text(cart, R.id.tv_total_money)));
        assertNotNull(find(cart.findViewById(R.id.mRecycleView), "全国送满199元包邮"));
        RecyclerView list = cart.findViewById(R.id.mRecycleView);
        tap(find(row(list, "凤梨酥"), "+"));
        assertEquals(2, cart().get(1).getGoodsQuantity());
        assertEquals("¥176", money(text(cart, R.id.tv_total_money)));
        tap(row(list, "手工牛轧糖").findViewById(R.id.iv_check));
        settle();
        assertEquals("¥98", money(text(cart, R.id.tv_total_money)));
        assertFalse(cart().get(0).isIsCheck());
    }

    @Test
    public void buyingNowPaysWithTheMemberCard() throws Exception {
        loginWithCard();
        Activity submit = checkout();
        assertTrue(submit instanceof QGSSubmitOrderActivity);
        // Tapping the address opens AddressManageActivity, but the figures are then read from the
        // submit screen.
        tap(find(submit.getWindow().getDecorView(), "南京东路1号"));
        assertTrue(next(submit) instanceof AddressManageActivity);
        // ¥88 goods plus ¥12 freight gives ¥100 to pay, so paying by card takes the balance from
        // 300 to 200.
        assertEquals("¥12", money(text(submit, R.id.tv_freight)));
        assertEquals("¥100", money(text(submit, R.id.tv_real_pay)));
        assertTrue(payByCard(submit) instanceof SuccessActivity);
        assertEquals(200, balance(), 0.001);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        // The paid order appears first under orders tab 2 with store name 线上商城.
        assertEquals("线上商城", text(item(orders(main, 2), 0), R.id.tv_store_name)); // 待发货
    }

    @Test
    public void checkingOutTheCartEmptiesIt() throws Exception {
        loginWithCard();
        // One unit of 2031 is put in the cart after the address is set, and btn_payment_now checks
        // out the whole cart; after card payment, the server cart must be empty.
        address();
        put(2031, 1);
        Activity cart = start(ShoppingCartActivity.class);
        click(cart, R.id.btn_payment_now);
        assertTrue(payByCard(next(cart)) instanceof SuccessActivity);
        assertTrue(cart().isEmpty());
    }

    @Test
    public void anUnpaidOrderIsPaidFromItsDetail() throws Exception {
        loginWithCard();
        // The order from order(1) starts unpaid. Paying it from its detail costs ¥39 for the goods
        // plus ¥12 freight, leaving 300 − 39 − 12 = 249.
        order(1);
        Activity detail = firstOrder(0);
        assertTrue(detail instanceof QGSOrderDetailActivity);
        assertEquals("待支付", text(detail, R.id.tv_order_status));
        click(detail, R.id.tv_goto_pay);
        assertTrue(payByCard(next(detail)) instanceof SuccessActivity);
        assertEquals(300 - 39 - 12, balance(), 0.001);
    }

    @Test
    public void cancellingAPaidOrderRefundsTheCard() throws Exception {
        loginWithCard();
        payByCard(checkout());
        Activity detail = firstOrder(2); // 待发货
        assertEquals("已支付", text(detail, R.id.tv_order_status));
        // Cancelling the paid order and confirming must show 退款成功 (refund succeeded) and return
        // the ¥100, restoring the balance to 300.
        click(detail, R.id.tv_cancel_order);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("退款成功", text(detail, R.id.tv_order_status));
        assertEquals(300, balance(), 0.001);
    }

    @Test
    public void aShippedParcelIsTrackedAndReceived() throws Exception {
        loginWithCard();
        payByCard(checkout());
        // The order code comes from the detail's orderCode extra. age moves the order's paid time
        // back by 120000 ms, that is two minutes, after which the test expects the order under tab
        // 3.
        age(firstOrder(2).getIntent().getStringExtra("orderCode"), "paid", 120000); // shipped since
        Activity detail = firstOrder(3); // 待送达
        RecyclerView parcels = detail.findViewById(R.id.mRecycleView_express);
        // The parcel list's traces link opens QGSExpressTracesActivity, which must show a
        // collected-parcel entry.
        tap(parcels.findViewById(R.id.tv_express_traces));
        settle();
        Activity traces = next(detail);
        assertTrue(traces instanceof QGSExpressTracesActivity);
        assertNotNull(find(traces.getWindow().getDecorView(), "快件已揽收"));
        // Confirming receipt from the same detail toasts that the order is complete and updates
        // its status in place.
        click(detail, R.id.tv_confirm_send);
        assertEquals("订单已完成", toast());
        assertEquals("已完成", text(detail, R.id.tv_order_status));
    }

    @Test
    public void freightFallsBackTo88UntilTheMallRuleArrives() {
        // Before settle, the mall's rule has not loaded, so the fallback threshold of 88 applies:
        // 87 pays 6 freight and 88 ships free. After settle, the loaded rule charges 12 on 150 and
        // nothing from 199.
        assertEquals(6, AppCommon.calcQgsFreight(app(), 87), 0.001);
        assertEquals(0, AppCommon.calcQgsFreight(app(), 88), 0.001);
        settle();
        assertEquals(12, AppCommon.calcQgsFreight(app(), 150), 0.001);
        assertEquals(0, AppCommon.calcQgsFreight(app(), 199), 0.001);
    }

    @Test
    public void cardPayStopsWithoutACardOrBalance() throws Exception {
        // Logged in without a card, pay opens a dialog saying no card is bound.
        login();
        address();
        put(2021, 2);
        Activity cart = start(ShoppingCartActivity.class);
        click(cart, R.id.btn_payment_now);
        Activity submit = next(cart);
        click(submit, R.id.btn_pay);
        assertNotNull(find(dialog().getWindow().getDecorView(), "还没有绑定蜜儿卡"));
        // With a card, two units of 2021 are checked out again. Confirming card pay must bring an
        // insufficient-balance dialog and leave the balance at 300.
        loginWithCard();
        address();
        put(2021, 2);
        cart = start(ShoppingCartActivity.class);
        click(cart, R.id.btn_payment_now);
        submit = next(cart);
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        settle();
        assertNotNull(find(dialog().getWindow().getDecorView(), "余额不足"));
        assertEquals(300, balance(), 0.001);
    }

    @Test
    public void theCartRefusesEmptyChoicesAndMoreThanTheStock() {
        // Select-all on an empty cart toasts 购物车为空 (cart is empty).
        login();
        Activity cart = start(ShoppingCartActivity.class);
        click(cart, R.id.tv_check_all);
        assertEquals("购物车为空", toast());
        // With 80 units of 2021 in the cart, + is refused with 库存不足 (out of stock), and the server
        // quantity stays 80.
        put(2021, 80);
        cart = start(ShoppingCartActivity.class);
        tap(find(row(cart.findViewById(R.id.mRecycleView), "月饼"), "+"));
        assertEquals("库存不足", toast());
        assertEquals(80, cart().get(0).getGoodsQuantity());
        // After select-all is clicked again, paying must toast 请选择商品 (please choose goods), so
        // that click leaves no line chosen.
        click(cart, R.id.tv_check_all);
        click(cart, R.id.btn_payment_now);
        assertEquals("请选择商品", toast());
    }

    // ---- the member's side of the backend, through the app's own API

    static void put(int goodsId, int quantity) {
        // Adds through MallApi with a success callback that does nothing. settle lets the request
        // finish so the server cart is updated before the test goes on.
        MallApi.getInstance().addToShoppingCart(app(), goodsId, quantity, new Call<String>() {
            public void onSuccess(String s) {
            }
        });
        settle();
    }

    static List<QGSShoppingCartBean> cart() {
        // The callback copies the server's lines into out, which is only filled once settle has
        // let the request finish. If onSuccess never runs, an empty list is returned.
        List<QGSShoppingCartBean> out = new ArrayList<>();
        MallApi.getInstance().getShoppingCartList(app(), new Call<List<QGSShoppingCartBean>>() {
            public void onSuccess(List<QGSShoppingCartBean> l) {
                out.addAll(l);
            }
        });
        settle();
        return out;
    }

    // ---- screens

    /** The 全国送 tile, then a product tapped on the mall's home. */
    static Activity fromMall(String name) throws Exception {
        // Opens the mall and taps the product named in its list, returning the detail screen.
        Activity mall = tile("全国送");
        tap(seek(mall.findViewById(R.id.mRecycleView), name));
        return next(mall);
    }

    /** 立即购买 of 黄油曲奇礼盒 (¥88 and ¥12 freight) with its spec, to the default address: the checkout. */
    static Activity checkout() throws Exception {
        // address() runs first so the checkout has a default address. btn_order_now opens the spec
        // popup, and its btn_buy_now goes on to the submit screen.
        address();
        Activity detail = fromMall("黄油曲奇礼盒");
        click(detail, R.id.btn_order_now);
        tap(popup().findViewById(R.id.btn_buy_now));
        return next(detail);
    }

    /** 支付 at a checkout, by the member card; the screen it opens. */
    static Activity payByCard(Activity submit) throws Exception {
        // Pay opens a popup whose confirm button pays by card; the next activity is returned for
        // the caller to check.
        click(submit, R.id.btn_pay);
        tap(popup().findViewById(R.id.btn_confirm));
        return next(submit);
    }

    static String money(String s) {
        // Every ".00" is removed, so "¥198.00 ¥238.00" becomes "¥198 ¥238", but "¥12.50" stays
        // unchanged.
        return s.replace(".00", "");
    }
}
