/*
 * Read-only payment outcome with order code, a pay method string, a paid flag and a payment
 * request string; with no constructor or setters, each field keeps its default (null or false)
 * unless written reflectively.
 */
package com.dorvizo.casamiel.main.modle.bean.pay;

import java.io.Serializable;

public class PaymentResultBean implements Serializable {
    private String orderCode;
    private String payMethod;
    private boolean payed;
    private String paymentrequest;

    public String getOrderCode() {
        return orderCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public boolean isPayed() {
        return payed;
    }

    public String getPaymentrequest() {
        return paymentrequest;
    }
}
