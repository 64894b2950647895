/*
 * Read-only result of a purchase step: store name, take time, goods, relation and product base
 * ids, title, image, goods property text, two prices and a quantity. With no constructor or
 * setters, every field stays at its Java default (null, 0 or 0.0) unless written reflectively.
 * price and costPrice are doubles, so sums of them can carry binary rounding error.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class BuyResultBean implements Serializable {
    private String storeName;
    private String takeTime;
    private int goodsId;
    private int goodsRelationId;
    private int productBaseId;
    private String title;
    private String imageUrl;
    private String goodsProperty;
    private double price;
    private double costPrice;
    private int quantity;

    public String getStoreName() {
        return storeName;
    }

    public String getTakeTime() {
        return takeTime;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public int getGoodsRelationId() {
        return goodsRelationId;
    }

    public int getProductBaseId() {
        return productBaseId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGoodsProperty() {
        return goodsProperty;
    }

    public double getPrice() {
        return price;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public int getQuantity() {
        return quantity;
    }
}
