/*
 * Serializable exchangeable product with read-only ids, price, titles and image URL.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class ExchangeProductBean implements Serializable {
    private int goodsBaseId;
    private int relationId;
    private double price;
    private String title;
    private String subTitle;
    private String imageUrl;
    /**
     * The only mutable field, so selection can be toggled without touching the product data;
     * defaults to false.
     */
    private boolean check;

    public int getGoodsBaseId() {
        return goodsBaseId;
    }

    public int getRelationId() {
        return relationId;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
