/*
 * Getter-only serializable model of one order's details: a code, status ints, money amounts,
 * contact and address strings, goods and discount lists, and an invoice model. Nothing is
 * computed. Each getter returns its field, so the list getters hand back the stored lists, which
 * may be null when never set.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;

import java.io.Serializable;
import java.util.List;

public class QGSOrderDetailBean implements Serializable {
    private String orderCode;
    /**
     * Status codes are plain ints whose meanings are not defined here; unset values read as 0.
     */
    private int orderStatus;
    private int expressStatus;
    private int payMethod;
    /**
     * No relation between the amounts is enforced, and payMoney is not computed from orderMoney,
     * discountMoney and freightMoney.
     */
    private double payMoney;
    private double orderMoney;
    private double discountMoney;
    private double freightMoney;
    /**
     * Kept as an unparsed string.
     */
    private String createTime;
    private String remark;
    private String contactName;
    private String contactPhone;
    private String address;
    private List<OrderGoodsBean> orderGoodsList;
    private List<DiscountCouponBean> discountList;
    /**
     * Invoice details reuse TempInvoiceBean from the invoice package.
     */
    private TempInvoiceBean invoiceModel;

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getExpressStatus() {
        return expressStatus;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public double getFreightMoney() {
        return freightMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getAddress() {
        return address;
    }

    public List<OrderGoodsBean> getOrderGoodsList() {
        return orderGoodsList;
    }

    public List<DiscountCouponBean> getDiscountList() {
        return discountList;
    }

    public TempInvoiceBean getInvoiceModel() {
        return invoiceModel;
    }
}
