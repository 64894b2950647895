/*
 * Getter-only serializable pickup record: order code, take code and time, store name and phone,
 * and one goods line with title, image, price, quantity and property text.
 */
package com.dorvizo.casamiel.main.modle.bean.order;

import java.io.Serializable;

public class TakeCodeBean implements Serializable {
    private String orderCode;
    private String takeCode;
    private String takeTime;
    private String storeName;
    private String storePhone;
    private String goodsTitle;
    private String goodsImage;
    /**
     * Price and quantity are kept apart, and no total is computed from them here.
     */
    private double goodsPrice;
    private int goodsQuantity;
    /**
     * Read through getGoodsPropery, which matches the field name.
     */
    private String goodsPropery;

    public String getOrderCode() {
        return orderCode;
    }

    public String getTakeCode() {
        return takeCode;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public String getGoodsPropery() {
        return goodsPropery;
    }
}
