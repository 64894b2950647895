/*
 * Serializable favorited product with read-only id, title, image URL, prices and discount flag.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
    private int productBaseId;
    private String title;
    private String imageUrl;
    private double price;
    private double costPrice;
    private boolean discount;
    /**
     * Mutable flag set independently of the product data; defaults to false.
     */
    private boolean showDelete;

    public int getProductBaseId() {
        return productBaseId;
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

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
