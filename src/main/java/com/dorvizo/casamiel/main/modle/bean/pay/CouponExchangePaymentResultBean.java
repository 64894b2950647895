/*
 * Carries the outcome of a coupon-exchange payment as a serializable holder: order code, amount,
 * method, a paid flag and a raw payment request string. No getter transforms its value.
 */
package com.dorvizo.casamiel.main.modle.bean.pay;

import java.io.Serializable;

public class CouponExchangePaymentResultBean implements Serializable {
    private String orderCode;
    private double payAmount;
    private String payMethod;
    /**
     * Reads false until set, so an object never filled in reports unpaid.
     */
    private boolean payed;
    /**
     * Stored and returned as an opaque string; nothing here parses it.
     */
    private String paymentrequest;

    public String getPaymentrequest() {
        return paymentrequest;
    }

    public void setPaymentrequest(String paymentrequest) {
        this.paymentrequest = paymentrequest;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }
}
