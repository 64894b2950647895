/*
 * Getter-only serializable row with a coupon name, an int count and a double price; no total is
 * derived from them.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class CouponPackageBean implements Serializable {
    private String couponName;
    private int nums;
    private double price;

    public String getCouponName() {
        return couponName;
    }

    public int getNums() {
        return nums;
    }

    public double getPrice() {
        return price;
    }
}
