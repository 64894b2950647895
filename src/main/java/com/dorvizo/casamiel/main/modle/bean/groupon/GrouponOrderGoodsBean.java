/*
 * Mutable serializable model of one groupon order item. Each of its seven fields has a getter and
 * a setter: active name, goods name, image path, quantity, groupon price, original price and SKU
 * code.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;

public class GrouponOrderGoodsBean implements Serializable {
    private String activeName;
    private String goodsName;
    private String imagePath;
    /**
     * No bounds check, so zero or negative values are stored as given.
     */
    private int quantity;
    /**
     * The groupon and original prices are kept side by side, and no discount is derived from them
     * here.
     */
    private double grouponPrice;
    private double originalPrice;
    private String skuCode;

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getGrouponPrice() {
        return grouponPrice;
    }

    public void setGrouponPrice(double grouponPrice) {
        this.grouponPrice = grouponPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }
}
