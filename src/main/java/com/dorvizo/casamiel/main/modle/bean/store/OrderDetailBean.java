/*
 * Read-only snapshot of one order as a flat set of fields: codes, status and type numbers, money
 * amounts, time strings, contact and store details, the goods and discount lists and an invoice
 * model. It has no constructor or setters, so each field is either written reflectively, for
 * example by a deserializer, or keeps its Java default. Getters return the stored references
 * directly.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import com.dorvizo.casamiel.main.modle.bean.countrysend.DiscountCouponBean;
import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;
import com.dorvizo.casamiel.main.modle.bean.order.OrderGoodsBean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
    private String orderCode;
    /**
     * Status comes in two forms, orderStatus as an int and tpP_OrderStatus as a string; the class
     * does not link them, so each must be read on its own.
     */
    private int orderStatus;
    private String tpP_OrderStatus;
    private int orderType;
    /**
     * payMethod is an int here, while PaymentResultBean holds its payMethod as a String, so the
     * two cannot be compared without conversion.
     */
    private int payMethod;
    /**
     * All money fields are double, so arithmetic on them such as orderMoney minus discountMoney
     * can show binary rounding, as 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double payMoney;
    private double orderMoney;
    private double discountMoney;
    private double freightMoney;
    private double rebate;
    /**
     * Times are kept as plain strings with no parsing, so this class enforces no date format.
     */
    private String createTime;
    private String payTime;
    private String confrimReceiveTime;
    private String takeCode;
    private String remark;
    private String contactName;
    private String contactPhone;
    private String address;
    private String storeName;
    private String storeAddress;
    private String storePhone;
    private String dm_name;
    private String dm_mobile;
    /**
     * Both lists and invoiceModel are null, not empty, when nothing fills them, so callers
     * iterating orderGoodsList or discountList need a null check.
     */
    private List<OrderGoodsBean> orderGoodsList;
    private List<DiscountCouponBean> discountList;
    private TempInvoiceBean invoiceModel;

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getTpP_OrderStatus() {
        return tpP_OrderStatus;
    }

    public int getOrderType() {
        return orderType;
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

    public double getRebate() {
        return rebate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getConfrimReceiveTime() {
        return confrimReceiveTime;
    }

    public String getTakeCode() {
        return takeCode;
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

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public String getDm_name() {
        return dm_name;
    }

    public String getDm_mobile() {
        return dm_mobile;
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
