/*
 * Holds one discount coupon as a Serializable object: an id, a name, a card number, a money amount
 * and a type code. Each is read and written through plain getters and setters, with no checks and
 * no derived values.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;

public class DiscountCouponBean implements Serializable  {
private int discountCouponId;
/**
 * Name and card number start as empty strings rather than null, so a fresh instance reads "" until
 * set, though a setter can still store null.
 */
private String discountCouponName="";
private String cardNo="";
/**
 * Numeric fields default to 0 until set, so an unset coupon has id 0, amount 0.0 and type 0.
 */
private double discountCouponMoney;
private int discountCouponType;

public int getDiscountCouponId() {
        return discountCouponId;
        }

public void setDiscountCouponId(int discountCouponId) {
        this.discountCouponId = discountCouponId;
        }

public String getDiscountCouponName() {
        return discountCouponName;
        }

public void setDiscountCouponName(String discountCouponName) {
        this.discountCouponName = discountCouponName;
        }

public String getCardNo() {
        return cardNo;
        }

public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
        }

public double getDiscountCouponMoney() {
        return discountCouponMoney;
        }

public void setDiscountCouponMoney(double discountCouponMoney) {
        this.discountCouponMoney = discountCouponMoney;
        }

public int getDiscountCouponType() {
        return discountCouponType;
        }

public void setDiscountCouponType(int discountCouponType) {
        this.discountCouponType = discountCouponType;
        }
}
