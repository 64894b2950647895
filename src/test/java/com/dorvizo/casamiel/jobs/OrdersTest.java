package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.order.OrderBean;
import com.dorvizo.casamiel.main.ui.countrysend.activity.QGSOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.order.activity.OrderDetailActivity;
import com.dorvizo.casamiel.main.ui.order.activity.TakeCodeActivity;
import com.dorvizo.casamiel.main.ui.order.fragment.OrderFragment;
import com.dorvizo.casamiel.main.ui.order.fragment.OrderListFragment;
import com.dorvizo.casamiel.main.ui.takeout.activity.WaimaiOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.dorvizo.casamiel.jobs.CakeStoreTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** H1-H3: my orders by status, the cake order detail (refund, repay) and the pickup code. */
public class OrdersTest extends AppTest {

    @Test
    public void ordersShowUnderTheirStatusAndLeadToThePickupCode() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        String takeCode = text(pay(buyNow(101, 1)), R.id.tv_take_code);
        unpaidOrder();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        RecyclerView unpaid = list(main, 0);
        assertEquals(1, unpaid.getAdapter().getItemCount());
        assertEquals("去付款", status(unpaid));
        RecyclerView toCollect = list(main, 1);
        assertEquals("去提货", status(toCollect));
        toCollect.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status).performClick();
        Activity code = next(main);
        assertTrue(code instanceof TakeCodeActivity);
        assertTrue(takeCode.endsWith(text(code, R.id.tv_take_code)));
    }

    @Test
    public void refundingAPaidCakeOrderClosesItAndReturnsTheMoney() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        pay(buyNow(101, 1));
        Activity detail = detailOf(1);
        assertEquals("已支付", text(detail, R.id.tv_order_status));
        assertEquals("会员支付", text(detail, R.id.tv_payway));
        click(detail, R.id.tv_cancel_order);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals("交易关闭", text(detail, R.id.tv_order_status));
        assertEquals("300.00", balance());
    }

    @Test
    public void anUnpaidOrderCanBePaidFromItsDetail() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        unpaidOrder();
        Activity detail = detailOf(0);
        assertEquals("待支付", text(detail, R.id.tv_order_status));
        click(detail, R.id.tv_goto_pay);
        Activity repay = next(detail);
        assertEquals("人民广场店", text(repay, R.id.tv_pick_store));
        assertTrue(pay(repay) instanceof SuccessActivity);
        assertEquals("62.00", balance());
    }

    @Test
    public void aFailedPaymentLandsOnTheUnpaidOrders() throws Exception {
        login();
        pickStore("人民广场店");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Activity submit = buyNow(101, 1);
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        ListView ways = submit.findViewById(R.id.lv_payway);
        ways.performItemClick(ways.getAdapter().getView(2, null, ways), 2, 2); // Alipay, which answers unpaid
        click(submit, R.id.btn_pay);
        assertEquals("支付失败", toast());
        // as the system delivers the app's intent: to the running MainActivity if single-task, else to a new one
        Intent back = shadowOf(submit).getNextStartedActivity();
        boolean singleTask = submit.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        MainActivity main = singleTask ? home.newIntent(back).get() : start(MainActivity.class, back);
        settle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, ((ViewPager) orders(main).requireView().findViewById(R.id.view_pager)).getCurrentItem());
        home.pause().stop().destroy();
    }

    @Test
    public void eachKindOfOrderOpensItsOwnDetail() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        OrderListFragment tab = (OrderListFragment) orders(main).getChildFragmentManager().getFragments().get(0);
        assertSame(OrderDetailActivity.class, opened(main, tab, 0, 1, 7));
        assertSame(QGSOrderDetailActivity.class, opened(main, tab, 7, 2, 2));
        assertSame(WaimaiOrderDetailActivity.class, opened(main, tab, 8, 2, 2));
        tab.onOrderDetail(0, bean(0, 1, 2));
        assertSame(TakeCodeActivity.class, next(main).getClass());
        tab.onOrderDetail(0, bean(0, 2, 2));
        assertSame(OrderDetailActivity.class, next(main).getClass());
    }

    static Class<?> opened(MainActivity main, OrderListFragment tab, int source, int type, int status) throws Exception {
        tab.onOrderSelected(0, bean(source, type, status));
        Activity opened = next(main);
        assertEquals("C1", opened.getIntent().getStringExtra("orderCode"));
        return opened.getClass();
    }

    static OrderBean bean(int source, int type, int status) {
        return new Gson().fromJson(String.format("{orderCode:C1,source:%d,orderType:%d,orderStatus:%d}", source, type, status), OrderBean.class);
    }

    /** A cake order placed for WeChat pay, which isn't on this phone: it stays unpaid. */
    static void unpaidOrder() throws Exception {
        Activity submit = buyNow(101, 1);
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        ListView ways = submit.findViewById(R.id.lv_payway);
        ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
        click(submit, R.id.btn_pay);
        assertTrue(dialog().isShowing());
    }

    /** The order detail opened from the first order on the given tab of the orders page. */
    static Activity detailOf(int tab) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab3);
        list(main, tab).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof OrderDetailActivity);
        return detail;
    }

    static OrderFragment orders(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof OrderFragment) return (OrderFragment) f;
        throw new AssertionError("no orders page");
    }

    static RecyclerView list(MainActivity main, int tab) {
        ((ViewPager) orders(main).requireView().findViewById(R.id.view_pager)).setCurrentItem(tab);
        settle();
        return orders(main).getChildFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.mRecycleView);
    }

    static String status(RecyclerView list) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString();
    }
}
