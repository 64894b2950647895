/*
 * Wraps a list of coupon package entries together with an order type number, as plain get/set
 * pairs.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;
import java.util.List;

/**
 * 卡券包（优惠券和兑换券）列表
 */

public class CouponPackageInfoBean implements Serializable {
    /**
     * Defaults to 1 when never set, and nothing here checks the range of later values.
     */
    private int orderType = 1;
    private List<CouponPackageBean> couponList;

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public List<CouponPackageBean> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponPackageBean> couponList) {
        this.couponList = couponList;
    }
}
