/*
 * Getter-only serializable model of one cart line: ids, quantity, property text, title, image URL,
 * price, cost price and two flags.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;

public class QGSShoppingCartBean implements Serializable {
    private int goodsBaseId;
    private int goodsRelationId;
    private int goodsQuantity;
    private String goodsProperty;
    private String title;
    private String imageUrl;
    private double price;
    private double costPrice;
    /**
     * The discount flag and the two prices are independent, and nothing here checks that price is
     * below costPrice.
     */
    private boolean discount;
    /**
     * Read through isIsCheck, a getter name built from the field name; there is no setter.
     */
    private boolean isCheck;

    public int getGoodsBaseId() {
        return goodsBaseId;
    }

    public int getGoodsRelationId() {
        return goodsRelationId;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public String getGoodsProperty() {
        return goodsProperty;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getPrice() {
        return price;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public boolean isDiscount() {
        return discount;
    }

    public boolean isIsCheck() {
        return isCheck;
    }
}
