/*
 * Records one spending entry tied to a card: the shop, the record date, the consume type and trade
 * number, several money amounts, points and a wxopenid string. All values are plain fields with
 * get/set pairs and no derived logic, checks or defaults, so reference fields are null and numbers
 * are 0 until set.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class ExpenseBean implements Serializable {

    private String cardno;
    /**
     * Kept as a String, unlike the int storeId in GrouponOrderDetailBean, so comparing the two
     * needs a conversion.
     */
    private String shopid;
    private String shopname;
    /**
     * A date held as raw text; no format is parsed or checked here.
     */
    private String recdate;
    private String consumetype;
    private String tradeno;
    /**
     * The amounts are doubles and nothing here ties them together, so this class enforces no
     * relation between the total, discount, paid and other money fields.
     */
    private double totalmoney;
    private double discountmoney;
    private double realpaymoney;
    private double directmoney;
    private double othermoney;
    /**
     * An int count of points, kept separate from the money fields.
     */
    private int point;
    private String wxopenid;

    public String getWxopenid() {
        return wxopenid;
    }

    public void setWxopenid(String wxopenid) {
        this.wxopenid = wxopenid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getRecdate() {
        return recdate;
    }

    public void setRecdate(String recdate) {
        this.recdate = recdate;
    }

    public String getConsumetype() {
        return consumetype;
    }

    public void setConsumetype(String consumetype) {
        this.consumetype = consumetype;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public double getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(double totalmoney) {
        this.totalmoney = totalmoney;
    }

    public double getDiscountmoney() {
        return discountmoney;
    }

    public void setDiscountmoney(double discountmoney) {
        this.discountmoney = discountmoney;
    }

    public double getRealpaymoney() {
        return realpaymoney;
    }

    public void setRealpaymoney(double realpaymoney) {
        this.realpaymoney = realpaymoney;
    }

    public double getDirectmoney() {
        return directmoney;
    }

    public void setDirectmoney(double directmoney) {
        this.directmoney = directmoney;
    }

    public double getOthermoney() {
        return othermoney;
    }

    public void setOthermoney(double othermoney) {
        this.othermoney = othermoney;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
