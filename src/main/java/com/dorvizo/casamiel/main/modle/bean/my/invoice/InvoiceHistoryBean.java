/*
 * Holds one invoice history record as a serializable data holder that is filled through setters
 * and read through getters. The buyer name, account, tax number, email and address getters return
 * the literal "无" when the stored value is null or empty, so display code always gets a non-empty
 * string for those five. Mobile, SMS mobile, remark, creation time and fpqqlsh are returned
 * exactly as stored and may be null. Numeric fields read as 0 until set.
 */
package com.dorvizo.casamiel.main.modle.bean.my.invoice;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 发票历史记录item
 */

public class InvoiceHistoryBean implements Serializable {
    private int id;
    private String orderNO;
    private double orderTotal;
    private int invoiceType;
    private String buyerName;
    private String account;
    private double taxTotal;
    private String taxNum;
    /**
     * Kept apart from taxTotal; no getter here combines the two amounts.
     */
    private double bhtaxtotal;
    private String email;
    private String mobile;
    private String smsMobile;
    private String address;
    private String remark;
    private int status;
    private String createTime;
    private String fpqqlsh;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getBuyerName() {
        // TextUtils.isEmpty is true for both null and "", so either gives "无"; a whitespace-only
        // value such as " " is not empty and is returned unchanged.
        return TextUtils.isEmpty(buyerName) ? "无" : buyerName;
    }

    public void setBuyerName(String buyerName) {
        // The raw value, including null, is stored; the "无" fallback is applied only when reading,
        // so the field can be null while the getter never returns null.
        this.buyerName = buyerName;
    }

    public String getAccount() {
        return TextUtils.isEmpty(account) ? "无" : account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public String getTaxNum() {
        return TextUtils.isEmpty(taxNum) ? "无" : taxNum;
    }

    public void setTaxNum(String taxNum) {
        this.taxNum = taxNum;
    }

    public double getBhtaxtotal() {
        return bhtaxtotal;
    }

    public void setBhtaxtotal(double bhtaxtotal) {
        this.bhtaxtotal = bhtaxtotal;
    }

    public String getEmail() {
        return TextUtils.isEmpty(email) ? "无" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        // Unlike email, there is no fallback here, so callers must handle a null mobile.
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSmsMobile() {
        // Also returned without a fallback; it is independent of mobile and may differ from it or
        // be null on its own.
        return smsMobile;
    }

    public void setSmsMobile(String smsMobile) {
        this.smsMobile = smsMobile;
    }

    public String getAddress() {
        return TextUtils.isEmpty(address) ? "无" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        // Remark has no placeholder, so an empty remark comes back as "" or null rather than "无".
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFpqqlsh() {
        return fpqqlsh;
    }

    public void setFpqqlsh(String fpqqlsh) {
        this.fpqqlsh = fpqqlsh;
    }
}
