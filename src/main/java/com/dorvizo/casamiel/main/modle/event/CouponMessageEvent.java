/*
 * Pairs a selected CouponBean with a flag saying whether it is used. The constructor sets both
 * together. Java serialization of this object also needs the coupon to be serializable or null.
 */
package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.main.modle.bean.my.CouponBean;

import java.io.Serializable;

/**
 * 优惠券对象
 */

public class CouponMessageEvent implements Serializable {

    //选中的优惠券
    private CouponBean coupon;
    //是否使用
    private boolean isUse;

    public CouponMessageEvent(boolean isUse,CouponBean coupon) {
        this.isUse = isUse;
        this.coupon = coupon;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public CouponBean getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponBean coupon) {
        this.coupon = coupon;
    }
}
