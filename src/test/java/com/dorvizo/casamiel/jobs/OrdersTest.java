/*
 * Tests the orders tab and cake-order details: orders listed under the tab for their status, the
 * pickup code, refunding a paid order, paying an unpaid one from its detail, a failed payment
 * routed back to the unpaid list, and each order type opening its own detail activity. Orders are
 * made through the buyNow and pay helpers, or through unpaidCakeOrder, which leaves an order
 * unpaid by choosing a payment way that cannot complete. As these tests use orders(main, i), tab 0
 * lists unpaid orders, 1 those to collect and 4 all orders.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.order.activity.OrderDetailActivity;
import com.dorvizo.casamiel.main.ui.order.fragment.OrderFragment;
import com.dorvizo.casamiel.main.ui.order.activity.TakeCodeActivity;
import com.dorvizo.casamiel.main.ui.takeout.activity.WaimaiOrderDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders by status, the cake order detail (refund, repay) and the pickup code. */
public class OrdersTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so lines wrap where they would
    public void ordersShowUnderTheirStatusAndLeadToThePickupCode() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        // The paid order's take code is kept from the success screen, and unpaidCakeOrder then
        // adds one unpaid order.
        String takeCode = text(pay(buyNow(101, 1)), R.id.tv_take_code);
        unpaidCakeOrder();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        RecyclerView unpaid = orders(main, 0);
        assertEquals(1, unpaid.getAdapter().getItemCount());
        assertEquals("去付款", status(unpaid));
        RecyclerView toCollect = orders(main, 1);
        assertEquals("去提货", status(toCollect));
        RecyclerView goods = toCollect.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mRecycleView);
        View line = goods.getChildAt(0);
        // The first goods line's price view must end within the nested list's height, measured
        // from that list's top, so a wrapped title cannot push the price out of view.
        assertTrue("the price line is cut", line.getTop() + line.findViewById(R.id.tv_price).getBottom() <= goods.getHeight());
        tap(toCollect.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status));
        Activity code = next(main);
        assertTrue(code instanceof TakeCodeActivity);
        // Only a suffix match is required, so the success screen's text may carry more before the
        // code.
        assertTrue(takeCode.endsWith(text(code, R.id.tv_take_code)));
    }

    @Test
    public void refundingAPaidCakeOrderClosesItAndReturnsTheMoney() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        pay(buyNow(101, 1));
        Activity detail = firstOrder(1);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals("已支付", text(detail, R.id.tv_order_status));
        assertEquals("会员支付", text(detail, R.id.tv_payway));
        // Cancelling the paid order and confirming must close it (交易关闭) and restore the balance to
        // 300.
        click(detail, R.id.tv_cancel_order);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("交易关闭", text(detail, R.id.tv_order_status));
        assertEquals(300, balance(), 0.001);
    }

    @Test
    public void anUnpaidOrderCanBePaidFromItsDetail() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        unpaidCakeOrder();
        Activity detail = firstOrder(0);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals("待支付", text(detail, R.id.tv_order_status));
        click(detail, R.id.tv_goto_pay);
        Activity repay = next(detail);
        assertEquals("人民广场店", text(repay, R.id.tv_pick_store));
        assertTrue(pay(repay) instanceof SuccessActivity);
        // Paying the unpaid order reopens the submit screen with the picked store, and the balance
        // drops from 300 to 62, so this order cost 238.
        assertEquals(62, balance(), 0.001);
    }

    @Test
    public void aFailedPaymentLandsOnTheUnpaidOrders() throws Exception {
        login();
        pickStore("人民广场店");
        MainActivity home = start(MainActivity.class);
        Activity submit = buyNow(101, 1);
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        ListView ways = submit.findViewById(R.id.lv_payway);
        // A logged-in user without a card pays by the third payment way and gets a failure toast.
        tap(ways.getChildAt(2)); // Alipay, which answers unpaid
        click(submit, R.id.btn_pay);
        assertEquals("支付失败", toast());
        // as the system delivers the app's intent: to the running MainActivity if single-task, else to a new one
        Intent back = shadowOf(submit).getNextStartedActivity();
        boolean singleTask = submit.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        // Whichever way the intent arrives, MainActivity must end on page 2, and the order
        // fragment's inner pager on page 0, the unpaid list.
        MainActivity main = singleTask ? newIntent(home, back) : start(MainActivity.class, back);
        settle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) assertEquals(0, ((ViewPager) f.requireView().findViewById(R.id.view_pager)).getCurrentItem());
        }
    }

    @Test
    public void eachKindOfOrderOpensItsOwnDetail() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        pay(buyNow(101, 1));
        // This gives one paid cake order, one mall order and one unpaid takeout order.
        String mall = order(1), takeout = unpaidOrder();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        RecyclerView all = orders(main, 4);
        Map<Class<?>, String> opened = new HashMap<>();
        // Each row under the all tab is opened, and its detail class is recorded with its
        // orderCode extra. Three distinct classes must appear, and the mall and takeout codes must
        // match the ones returned when those orders were made.
        for (int i = 0; i < all.getAdapter().getItemCount(); i++) {
            tap(item(all, i));
            Activity detail = next(main);
            opened.put(detail.getClass(), detail.getIntent().getStringExtra("orderCode"));
        }
        assertEquals(mall, opened.get(QGSOrderDetailActivity.class));
        assertEquals(takeout, opened.get(WaimaiOrderDetailActivity.class));
        assertNotNull(opened.get(OrderDetailActivity.class));
        assertEquals(3, opened.size());
        tap(item(orders(main, 0), 0).findViewById(R.id.tv_status)); // 去付款 on the newest unpaid order: its detail, not a pickup code
        assertEquals(WaimaiOrderDetailActivity.class, next(main).getClass());
    }

    /** A cake order placed for WeChat pay, which isn't on this phone: it stays unpaid. */
    static void unpaidCakeOrder() throws Exception {
        Activity submit = buyNow(101, 1);
        // Name and phone are filled so the form can be submitted. The second payment way is
        // chosen, and pay must bring a dialog saying its app is not installed.
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        ListView ways = submit.findViewById(R.id.lv_payway);
        tap(ways.getChildAt(1));
        click(submit, R.id.btn_pay);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您未安装微信"));
    }

    static String status(RecyclerView list) {
        // Reads tv_status on the row at adapter position 0. findViewHolderForAdapterPosition
        // returns null when that row is not laid out, and this line then throws.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString();
    }
}
