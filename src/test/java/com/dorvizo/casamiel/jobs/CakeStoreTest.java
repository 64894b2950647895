/*
 * Exercises cake ordering: choosing a pickup store, browsing categories and product details,
 * choosing properties, sharing, and checking out with the member card. It also tests the pure
 * pickup-time calculation in AppCommon.buildBuyTimeList. Most tests pick a store, open the 蛋糕预定
 * home tile and reach a product through fromStore. They then drive checkout with inherited helpers
 * and check the card balance afterwards. One test changes product data in the test backend through
 * field(), and another takes over RxJava's IO scheduler to control the order in which the app's
 * requests are answered.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.main.ui.home.activity.CakeStoreActivity;
import com.dorvizo.casamiel.main.ui.home.activity.SuccessActivity;
import com.dorvizo.casamiel.main.ui.home.activity.WebActivity;
import com.dorvizo.casamiel.main.ui.my.activity.RechargeActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;
import com.dorvizo.casamiel.utils.DateUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.*;

/** The cake store, from choosing a pickup store to paying a cake order with the member card, and sharing a product. */
public class CakeStoreTest extends AppTest {

    /**
     * With no store chosen beforehand, opening the tile leads straight to store selection, and the
     * location is set first so the store list can be ordered by distance.
     */
    @Test
    public void choosingAPickupStoreShowsItInTheStore() throws Exception {
        here(31.2336, 121.4752); // at the first store
        Activity cake = tile("蛋糕预定");
        assertTrue(cake instanceof CakeStoreActivity);
        Activity select = next(cake);
        tap(seek(select.findViewById(R.id.mRecycleView), "陆家嘴店"));
        // Tapping a store closes the selection screen.
        assertTrue(select.isFinishing());
        // The store screen is resumed explicitly so that it reads the newly chosen store before
        // its header is checked.
        resume(cake);
        assertEquals("陆家嘴店", text(cake, R.id.tv_current_store));
    }

    @Test
    public void aCategoryListsItsCakes() throws Exception {
        // The category page is read through the pager's current fragment; the 生日蛋糕 category holds
        // three cakes, and the strawberry cream cake comes first.
        pickStore("人民广场店");
        Activity cake = tile("蛋糕预定");
        tap(find(cake.findViewById(R.id.rv_submenu), "生日蛋糕"));
        Activity classify = next(cake);
        ViewPager pages = classify.findViewById(R.id.view_pager);
        Fragment page = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem());
        RecyclerView list = page.requireView().findViewById(R.id.mRecycleView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("草莓奶油蛋糕", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theStoresAdOpensItsPageOnEachVisit() throws Exception {
        pickStore("人民广场店");
        List<Runnable> asked = new ArrayList<>();
        // Every task the app schedules on the IO scheduler is queued in asked instead of running.
        // The loop below then decides when each response arrives and in which order.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(asked::add)); // from here the test answers the app's requests
        try {
            Activity cake = tile("蛋糕预定");
            for (int visit = 0; visit < 3; visit++) { // each visit asks for the server's clock, then the ad: answered as they came, ad first, clock first
                // On visit 0 the queued requests run as they came. On visit 1 the queue is
                // reversed so the later request is answered first. On visit 2 the requests run in
                // arrival order again.
                if (visit == 1) Collections.reverse(asked);
                // Each task is run and settled in turn, and the loop keeps going until the queue
                // is empty, so any task queued while running is drained too.
                while (!asked.isEmpty()) {
                    asked.remove(0).run();
                    settle();
                }
                tap(ad(cake).findViewById(R.id.iv_ad));
                Activity page = next(cake);
                assertTrue(page instanceof WebActivity);
                // Whatever order the answers arrived in, the ad opens the web page for id 2.
                assertEquals(2, page.getIntent().getExtras().getInt("id"));
                resume(cake); // back from the ad's page
            }
        } finally {
            // The scheduler hook is reset in finally, so later tests get normal scheduling even
            // when an assertion here fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void favouritingAProductAndTakingItBack() throws Exception {
        login();
        pickStore("人民广场店");
        // Product 101 is the strawberry cream cake, shown at 8寸 for ¥238 on its detail screen.
        Activity detail = fromStore("草莓奶油蛋糕");
        assertEquals("草莓奶油蛋糕", text(detail, R.id.tv_product_title));
        assertEquals("8寸", text(detail, R.id.tv_propery));
        assertTrue(text(detail, R.id.tv_price).startsWith("¥238"));
        click(detail, R.id.tv_favourite);
        assertEquals("已添加到我的喜欢", toast());
        // A freshly started detail screen for the same product shows the favourite as selected, so
        // the state outlives the screen that set it.
        assertTrue(start(ProductDetailActivity.class, product(101)).findViewById(R.id.tv_favourite).isSelected());
        click(detail, R.id.tv_favourite);
        assertEquals("已取消收藏", toast());
        assertFalse(start(ProductDetailActivity.class, product(101)).findViewById(R.id.tv_favourite).isSelected());
    }

    @Test
    public void aCakeOffersTheChoicesOnSaleOnly() throws Exception {
        // Product 101's JSON is fetched from the backend's products map and given a size and a
        // flavour property. This happens before the store is opened, so the app loads the changed
        // data.
        JsonObject cake = (JsonObject) ((Map<?, ?>) field(field(backend.ShopServer.start(), "shop"), "products")).get(101);
        cake.add("properties", JsonParser.parseString("[{propertyName: '尺寸', values: ['6寸', '8寸']}, {propertyName: '口味', values: ['原味', '巧克力']}]"));
        // Goods 0 gets 原味 and goods 1 gets 巧克力 appended to their props, so each size pairs with
        // only one flavour.
        cake.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("props").add("原味"); // 6寸 原味 and 8寸 巧克力 only
        cake.getAsJsonArray("goods").get(1).getAsJsonObject().getAsJsonArray("props").add("巧克力");
        pickStore("人民广场店");
        click(fromStore("草莓奶油蛋糕"), R.id.btn_order); // 8寸 is chosen first
        // With 8寸 preselected, 原味 is disabled because no goods pairs 8寸 with 原味.
        assertFalse(find(popup(), "原味").isEnabled());
        tap(find(popup(), "巧克力"));
        // Choosing 巧克力 with 8寸 matches goods 1, which keeps the ¥238 price.
        assertTrue(text(popup(), R.id.tv_price).startsWith("¥238"));
    }

    @Test
    public void sharingAProductReachesWeChat() throws Exception {
        pickStore("人民广场店");
        Activity detail = fromStore("草莓奶油蛋糕");
        click(detail, R.id.ib_share);
        tap(popup().findViewById(R.id.ll_wx));
        // No WeChat client is installed in the test environment, so sharing stops at this toast.
        assertEquals("请先安装微信客户端", toast());
    }

    @Test
    public void buyingACakeAndPayingWithTheMemberCard() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        // The delivery tests pass 1 as the last argument, while this one passes 0, and the
        // checkout shows the pickup store instead of a consignee.
        Activity submit = buyNow(fromStore("草莓奶油蛋糕"), 1, 0);
        assertEquals("人民广场店", text(submit, R.id.tv_pick_store));
        assertEquals("¥238", text(submit, R.id.tv_real_pay));
        assertNotNull(find(submit, "(余额：¥300.00)"));
        Activity success = pay(submit);
        assertTrue(success instanceof SuccessActivity);
        assertEquals("支付成功", text(success, R.id.tv_content));
        // The take code must end in eight digits.
        assertTrue(text(success, R.id.tv_take_code).matches(".*\\d{8}"));
        // The balance starts at ¥300; paying ¥238 leaves 300 - 238 = 62.
        assertEquals(62, balance(), 0.001);
    }

    @Test
    public void aDeliveredCakeCostsWhatTheCheckoutShows() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        // The address must already be in the book before checkout so that row 0 of the book can be
        // picked.
        pickupAddress("南京西路", 31.234, 121.47); // in the store's delivery range
        Activity submit = buyNow(105, 1, 1);
        click(submit, R.id.rl_add_complete_cnee_info);
        tap(item(next(submit).findViewById(R.id.mRecycleView), 0));
        settle();
        // The delivered goods 105 comes to ¥18, so the balance becomes 300 - 18 = 282.
        assertEquals("¥18", text(submit, R.id.tv_real_pay));
        assertTrue(pay(submit) instanceof SuccessActivity);
        assertEquals(282, balance(), 0.001);
    }

    @Test
    public void aCouponLowersWhatTheCardPays() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        Activity submit = buyNow(101, 1);
        click(submit, R.id.rl_coupon);
        Activity coupons = next(submit);
        // Exactly one coupon applies to this order.
        assertEquals(1, rows(coupons));
        tap(row(coupons.findViewById(R.id.mRecycleView), "新人满100减20"));
        assertEquals("新人满100减20", text(submit, R.id.tv_coupon));
        // The 100-minus-20 coupon lowers ¥238 to ¥218, so the card is left with 300 - 218 = 82.
        assertEquals("¥218", text(submit, R.id.tv_real_pay));
        pay(submit);
        assertEquals(82, balance(), 0.001);
    }

    @Test
    public void payingBeyondTheBalanceOffersARecharge() throws Exception {
        loginWithCard();
        pickStore("人民广场店");
        Activity submit = buyNow(101, 2);
        // Two cakes cost 2 × 238 = 476, which exceeds the ¥300 balance. pay therefore returns the
        // same checkout screen, and a dialog offers a recharge while the balance stays at 300.
        assertEquals("¥476", text(submit, R.id.tv_real_pay));
        assertSame(submit, pay(submit));
        assertTrue(dialog().isShowing());
        tap(dialog().findViewById(R.id.dialog_yes));
        assertTrue(next(submit) instanceof RechargeActivity);
        assertEquals(300, balance(), 0.001);
    }

    @Test
    public void payingByCardWithoutOneAsksToBindIt() throws Exception {
        login();
        pickStore("人民广场店");
        Activity submit = buyNow(101, 1);
        // The picker's name and phone are filled in so that the card prompt, and not a form check,
        // answers the pay button for a user without a card.
        type(submit, R.id.et_picker_name, "王小明");
        type(submit, R.id.et_picker_phone, "13900000001");
        click(submit, R.id.btn_pay);
        tap(dialog().findViewById(R.id.dialog_yes));
        assertTrue(next(submit) instanceof SettingActivity);
    }

    @Test
    public void pickupDaysFollowStockAndTheHour() {
        // made to order two days ahead, 10:00: the first day offered is the day after tomorrow, from 10:00
        List<BuyTimeBean> days = AppCommon.buildBuyTimeList(DateUtils.parseDate("2026-03-02 10:00:00"), 1, 2, false);
        // Two days ahead of the given day gives the first day, and its first slot is the hour-long
        // 10:00-11:00.
        assertEquals("2026-03-04", days.get(0).getDay());
        assertEquals("10:00-11:00", days.get(0).getHours().get(0));
        // ordered from 19:00 on, one day later
        assertEquals("2026-03-05", AppCommon.buildBuyTimeList(DateUtils.parseDate("2026-03-02 19:30:00"), 1, 2, false).get(0).getDay());
        // on the shelf: today, two hours on; after 20:00 tomorrow
        days = AppCommon.buildBuyTimeList(DateUtils.parseDate("2026-03-02 10:20:00"), 1, 0, true);
        assertEquals("2026-03-02", days.get(0).getDay());
        // 10:20 plus two hours is 12:20, yet the first slot starts at the whole hour, 12:00-13:00.
        assertEquals("12:00-13:00", days.get(0).getHours().get(0));
        // At 20:10, past the 20:00 cut-off, an on-shelf cake's first day moves to the next day.
        assertEquals("2026-03-03", AppCommon.buildBuyTimeList(DateUtils.parseDate("2026-03-02 20:10:00"), 1, 0, true).get(0).getDay());
    }

    /** The 蛋糕预定 tile (a pickup store chosen before), then a cake tapped in the store. */
    static Activity fromStore(String name) throws Exception {
        Activity cake = tile("蛋糕预定");
        tap(seek(cake.findViewById(R.id.mRecycleView), name));
        Activity detail = next(cake);
        // The assertion guarantees that callers always get a product detail screen, or the test
        // fails here.
        assertTrue(detail instanceof ProductDetailActivity);
        return detail;
    }

}
