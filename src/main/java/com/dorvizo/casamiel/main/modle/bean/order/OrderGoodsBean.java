/*
 * Describes one goods line of an order as a serializable holder: title, image, selling price, cost
 * price, quantity, property text and several ids. The only derived value is isDiscount, which
 * compares the selling price with the cost price. toString prints a subset of the fields for
 * logging.
 */
package com.dorvizo.casamiel.main.modle.bean.order;

import java.io.Serializable;

public class OrderGoodsBean implements Serializable {
    private String goodsTitle;
    private String goodsImage;
    private double goodsPrice;
    /**
     * Compared against goodsPrice by isDiscount; both read 0.0 until set.
     */
    private double costPrice;
    private int goodsQuantity;
    private String goodsPropery;
    private int goodsBaseId;
    private int productBaseId;
    /**
     * Kept as a plain string; no parsing or formatting happens in this class.
     */
    private String confrimReceiveTime;
    private int orderType;
    private int goodsRelationId;

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public void setGoodsQuantity(int goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public String getGoodsPropery() {
        return goodsPropery;
    }

    public void setGoodsPropery(String goodsPropery) {
        this.goodsPropery = goodsPropery;
    }

    public int getGoodsBaseId() {
        return goodsBaseId;
    }

    public void setGoodsBaseId(int goodsBaseId) {
        this.goodsBaseId = goodsBaseId;
    }

    public int getProductBaseId() {
        return productBaseId;
    }

    public void setProductBaseId(int productBaseId) {
        this.productBaseId = productBaseId;
    }

    public String getConfrimReceiveTime() {
        return confrimReceiveTime;
    }

    public void setConfrimReceiveTime(String confrimReceiveTime) {
        this.confrimReceiveTime = confrimReceiveTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getGoodsRelationId() {
        return goodsRelationId;
    }

    public void setGoodsRelationId(int goodsRelationId) {
        this.goodsRelationId = goodsRelationId;
    }

    /**
     * Uses exact double inequality: price 12.0 with cost 15.0 gives true, 15.0 with 15.0 gives
     * false, and an object with neither set (both 0.0) gives false.
     */
    public boolean isDiscount() {
        return getGoodsPrice() != getCostPrice();
    }

    @Override
    public String toString() {
        // Leaves out costPrice, confrimReceiveTime, orderType and goodsRelationId, so log output
        // cannot show whether isDiscount would be true.
        return "OrderGoodsBean{" +
                "goodsTitle='" + goodsTitle + '\'' +
                ", goodsImage='" + goodsImage + '\'' +
                ", goodsPrice=" + goodsPrice +
                ", goodsQuantity=" + goodsQuantity +
                ", goodsPropery='" + goodsPropery + '\'' +
                ", goodsBaseId=" + goodsBaseId +
                ", productBaseId=" + productBaseId +
                '}';
    }
}
