package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.main.modle.bean.my.GiftCouponBean;

import java.io.Serializable;

/**
 * Wraps one GiftCouponBean passed to the constructor, read and replaced through a getter and
 * setter. There is no no-argument constructor.
 */
public class GiftCouponMessageEvent implements Serializable {
    private GiftCouponBean coupon;

    public GiftCouponMessageEvent(GiftCouponBean coupon) {
        this.coupon = coupon;
    }

    public GiftCouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(GiftCouponBean coupon) {
        this.coupon = coupon;
    }
}
