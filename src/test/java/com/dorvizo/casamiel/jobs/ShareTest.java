package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;
import com.dorvizo.casamiel.main.ui.groupon.activity.GrouponOrderDetailActivity;
import com.dorvizo.casamiel.main.ui.my.activity.GiftingCouponOtherActivity;
import com.dorvizo.casamiel.main.ui.store.activity.ProductDetailActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CouponApi;

import static com.dorvizo.casamiel.jobs.GrouponTest.*;
import static com.dorvizo.casamiel.jobs.MallTest.popup;
import static org.junit.Assert.*;

/** J1-J3: sharing a product, a group invitation and a gift coupon; without WeChat the app says so and stays put. */
public class ShareTest extends AppTest {
    private static final String NO_WECHAT = "请先安装微信客户端";

    @Test
    public void sharingAProductAsksForWeChat() {
        CakeStoreTest.pickStore("人民广场店");
        Activity detail = start(ProductDetailActivity.class, new Intent().putExtra("id", 101));
        click(detail, R.id.ib_share);
        CakeStoreTest.popup().findViewById(R.id.ll_wx).performClick();
        assertEquals(NO_WECHAT, toast());
    }

    @Test
    public void invitingFriendsToAGroupOpensTheSharePanel() {
        loginWithCard();
        Activity detail = start(GrouponOrderDetailActivity.class, new Intent().putExtra("code", order(2, 3)));
        assertEquals("邀请好友参团", text(detail, R.id.btn_submit));
        click(detail, R.id.btn_submit);
        popup().findViewById(R.id.ll_pyq).performClick();
        settle();
        assertEquals(NO_WECHAT, toast());
    }

    @Test
    public void sharingAGiftCouponForwardsItButStaysWithoutWeChat() {
        login();
        Map<String, Object> p = new HashMap<>();
        p.put("ticketcode", "GIFT0002");
        CouponApi.getInstance().bindCoupon(app(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
        p.put("state", 3);
        p.put("pageIndex", 1);
        p.put("pageSize", 20);
        int[] mcid = new int[1];
        CouponApi.getInstance().getMyCouponList(app(), p, new Call<List<GiftCouponBean>>() {
            public void onSuccess(List<GiftCouponBean> l) {
                mcid[0] = l.get(0).getMcid();
            }
        });
        settle();
        Activity give = start(GiftingCouponOtherActivity.class, new Intent().putExtra("mcid", mcid[0]));
        click(give, R.id.iv_share_wx);
        dialog().findViewById(R.id.dialog_yes).performClick();
        settle();
        assertEquals(NO_WECHAT, toast());
        assertFalse(give.isFinishing());
    }
}
