package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.google.gson.Gson;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.modle.bean.store.StoreBean;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.WaimaiOrderDetailActivity;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiCartBean;
import com.dorvizo.casamiel.main.ui.takeout.activity.SearchWaimaiStoreActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.SubmitWaimaiOrderActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.TakeOutActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.OrderApi;
import unnamed.SimpleApiCallback;
import unnamed.WaiMaiApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C1-C8: takeout, from choosing a store to paying, cancelling and repaying an order. */
@Config(qualifiers = "w360dp-h1400dp")
public class TakeoutTest extends AppTest {

    @Test
    public void choosingAStoreBySearchOpensItsMenu() throws Exception {
        here(31.2336, 121.4752);
        Activity select = start(SelectTakeOutStoreActivity.class);
        RecyclerView list = select.findViewById(R.id.mRecycleView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("人民广场店", label(item(list, 0), R.id.tv_name));
        click(select, R.id.ll_search);
        Activity search = next(select);
        type(search, R.id.et_search, "静安");
        settle();
        tap(MallTest.seek(search.findViewById(R.id.mRecycleView), "静安寺店"));
        Intent back = shadowOf(search).getResultIntent();
        shadowOf(select).receiveResult(new Intent(select, SearchWaimaiStoreActivity.class), SearchWaimaiStoreActivity.resultCode, back);
        Activity menu = next(select);
        assertTrue(menu instanceof TakeOutActivity);
        assertEquals("静安寺店", text(menu, R.id.tv_title));
    }

    @Test
    public void theMenuShowsNoticeTagsAndProducts() {
        Activity menu = menu(1);
        assertEquals("公告: 外卖配送时间 9:00-21:00，满99元免配送费", text(menu, R.id.tv_notice));
        assertTrue(shows(menu, "面包") && shows(menu, "甜点") && shows(menu, "牛角可颂") && shows(menu, "葡式蛋挞"));
    }

    @Test
    public void addingChangingAndRemovingCartItemsUpdatesTheCartBar() {
        login();
        Activity menu = menu(1);
        plus(product(menu, 0));
        assertEquals("¥12", text(menu, R.id.tv_amount));
        assertEquals("另需配送费10元", text(menu, R.id.tv_delivery_cost));
        plus(product(menu, 0));
        tap(product(menu, 1).findViewById(R.id.tv_select_propery));
        View spec = popup();
        tap(find(spec, "切片装"));
        plus(spec);
        assertEquals("3", text(menu, R.id.tv_car_badge));
        assertEquals("¥44", text(menu, R.id.tv_amount));
        click(menu, R.id.ll_shop);
        RecyclerView lines = menu.findViewById(R.id.car_recyclerview);
        find(item(lines, 0), "+").performClick();
        settle();
        assertEquals(3, cart().get(0).getGoodsQuantity());
        find(item(lines, 1), "-").performClick();
        settle();
        assertEquals(1, cart().size());
        menu.onBackPressed();
        settle();
        minus(product(menu, 0));
        assertEquals(2, cart().get(0).getGoodsQuantity());
        assertEquals("2", text(menu, R.id.tv_car_badge));
    }

    @Test
    public void invalidItemsBlockCheckoutUntilClearedThenTheCartEmpties() throws Exception {
        login();
        Activity menu = menu(1);
        plus(product(menu, 0));
        plus(product(menu, 3));
        soldOut(1071);
        click(menu, R.id.tv_goto_pay);
        assertEquals("部分产品已失效，请清除不可购买商品", toast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        click(menu, R.id.tv_clear_disable_goods);
        assertEquals(1, cart().size());
        assertEquals(1041, cart().get(0).getGoodsBaseId());
        click(menu, R.id.tv_clear_car);
        assertTrue(cart().isEmpty());
        assertTrue(shows(menu, "未选购商品"));
    }

    @Test
    public void theProductPageAddsTheChosenSpecToTheCart() throws Exception {
        login();
        Activity menu = menu(1);
        product(menu, 1).performClick();
        Activity detail = next(menu);
        assertEquals("全麦吐司", text(detail, R.id.tv_product_title));
        click(detail, R.id.tv_propery);
        View spec = popup();
        tap(find(spec, "切片装"));
        plus(spec);
        assertEquals(1052, cart().get(0).getGoodsBaseId());
        assertEquals("1", text(detail, R.id.tv_count));
        click(detail, R.id.tv_goto_pay);
        assertTrue(next(detail) instanceof SubmitWaimaiOrderActivity);
        assertNull("the menu under it opened a checkout too", shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aPickupOrderPaidByMemberCardEmptiesTheCart() throws Exception {
        loginWithCard();
        Activity menu = menu(1);
        plus(product(menu, 3));
        plus(product(menu, 3));
        Activity submit = checkout(menu);
        assertEquals("¥48.00", text(submit, R.id.tv_real_pay));
        click(submit, R.id.btn_pay);
        popup().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("支付成功", toast());
        assertTrue(next(submit) instanceof SuccessActivity);
        assertTrue(cart().isEmpty());
        AppCommon.syncCardInfo();
        settle();
        assertEquals("252", AppCommon.getVipCard(submit).getTotalmoney().replaceAll("\\.0+$", ""));
    }

    @Test
    public void anUnpaidOrderCanBeRepaidByCardOrCancelled() throws Exception {
        loginWithCard();
        String first = unpaidOrder(), second = unpaidOrder();
        Activity detail = start(WaimaiOrderDetailActivity.class, new Intent(app(), WaimaiOrderDetailActivity.class).putExtra("orderCode", first));
        assertEquals("待支付", text(detail, R.id.tv_order_status));
        click(detail, R.id.tv_goto_pay);
        Activity repay = next(detail);
        assertEquals("¥24.00", text(repay, R.id.tv_real_pay));
        click(repay, R.id.btn_pay);
        popup().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("支付成功", toast());
        detail = start(WaimaiOrderDetailActivity.class, new Intent(app(), WaimaiOrderDetailActivity.class).putExtra("orderCode", second));
        click(detail, R.id.tv_cancel_order);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("已取消", text(detail, R.id.tv_order_status));
    }

    @Test
    public void freightFollowsTheRuleOnceLoadedAndTheDefaultBefore() {
        Context c = app();
        assertEquals(5, AppCommon.calcWaimaiFreight(c, 20), 0);
        assertEquals(3, AppCommon.calcWaimaiFreight(c, 60), 0);
        settle();
        assertEquals(10, AppCommon.calcWaimaiFreight(c, 49.99), 0);
        assertEquals(6, AppCommon.calcWaimaiFreight(c, 50), 0);
        assertEquals(6, AppCommon.calcWaimaiFreight(c, 98.99), 0);
        assertEquals(0, AppCommon.calcWaimaiFreight(c, 99), 0);
    }

    @Test
    public void anOutOfRangeAddressIsNotOfferedForDelivery() throws Exception {
        login();
        Map<String, Object> p = new HashMap<>();
        p.put("realName", "王芳");
        p.put("phone", "13900001111");
        p.put("fullAddress", "上海市浦东新区川沙路1号");
        p.put("latitude", 31.19);
        p.put("longitude", 121.70);
        p.put("isDefault", true);
        p.put("storeId", 1);
        WaiMaiApi.getInstance().saveAddress(app(), p, new SimpleApiCallback<Object>() {
            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onSuccess(Object o) {
            }
        });
        settle();
        Activity menu = menu(1);
        plus(product(menu, 0));
        click(menu, R.id.tv_goto_pay);
        Activity submit = next(menu);
        assertTrue(submit.findViewById(R.id.rl_add_complete_cnee_info).isShown());
        click(submit, R.id.btn_pay);
        assertEquals("请完善收货人信息", toast());
    }

    // ---- helpers

    static Activity menu(int storeId) {
        StoreBean store = new Gson().fromJson("{storeId:" + storeId + ",storeName:'门店',isWaimaiSelfTake:1,isWaimaiOpenSend:1}", StoreBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeOutActivity.class);
        intent.putExtra(TakeOutActivity.STORE_KEY, store);
        return start(TakeOutActivity.class, intent);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** From the cart bar to a pickup order with a time chosen. */
    static Activity checkout(Activity menu) throws Exception {
        click(menu, R.id.tv_goto_pay);
        Activity submit = next(menu);
        click(submit, R.id.tv_pickup);
        type(submit, R.id.et_picker_name, "王芳");
        type(submit, R.id.et_picker_phone, "13900001111");
        click(submit, R.id.tv_time);
        tap(item((RecyclerView) popup().findViewById(R.id.mRecycleView_time), 0));
        return submit;
    }

    /** One egg tart ordered for pickup and left unpaid by Alipay; returns its code. */
    static String unpaidOrder() throws Exception {
        Activity menu = menu(1);
        plus(product(menu, 3));
        Activity submit = checkout(menu);
        ListView ways = submit.findViewById(R.id.lv_payway);
        ways.performItemClick(ways.getChildAt(2), 2, 2);
        click(submit, R.id.btn_pay);
        assertEquals("支付失败", toast());
        String[] code = new String[1];
        Map<String, Object> p = new HashMap<>();
        p.put("status", 0);
        p.put("pageIndex", 1);
        p.put("pageSize", 10);
        OrderApi.getInstance().getMyOrders(app(), p, new SimpleApiCallback<List<OrderBean>>() {
            public void onError(int code, String msg) {
                fail(msg);
            }

            public void onSuccess(List<OrderBean> l) {
                code[0] = l.get(0).getOrderCode();
            }
        });
        settle();
        return code[0];
    }

    /** Another customer bought the last of these goods. */
    @SuppressWarnings("unchecked")
    static void soldOut(int goodsBaseId) throws Exception {
        Field f = backend.ShopServer.class.getDeclaredField("shop");
        f.setAccessible(true);
        Object shop = f.get(backend.ShopServer.start());
        Field stock = shop.getClass().getDeclaredField("stock");
        stock.setAccessible(true);
        ((Map<Integer, Integer>) stock.get(shop)).put(goodsBaseId, 0);
    }

    static View product(Activity menu, int position) {
        RecyclerView list = menu.findViewById(R.id.mRecycleView_right);
        int p = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = item(list, i);
            if (v.findViewById(R.id.animShopButton) != null && p++ == position) return v;
        }
        throw new AssertionError("no product " + position);
    }

    /** Taps the "+" of a product's add button. */
    static void plus(View product) {
        View b = product.findViewById(R.id.animShopButton);
        int[] at = new int[2];
        b.getLocationOnScreen(at);
        touch(b.getRootView(), at[0] + b.getWidth() - 2, at[1] + b.getHeight() / 2f);
    }

    /** Taps the "-" of a product's add button. */
    static void minus(View product) {
        View b = product.findViewById(R.id.animShopButton);
        int[] at = new int[2];
        b.getLocationOnScreen(at);
        touch(b.getRootView(), at[0] + 2, at[1] + b.getHeight() / 2f);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static List<WaiMaiCartBean> cart() {
        return AppCommon.getWaimaiCart(RuntimeEnvironment.getApplication());
    }

    static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

}
