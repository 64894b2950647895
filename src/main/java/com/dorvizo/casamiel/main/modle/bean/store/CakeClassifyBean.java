/*
 * Read-only product tile data: product id, title, image, price, costPrice and a discount flag.
 * With only getters, values stay at their defaults (0, 0.0, false, null) unless written
 * reflectively.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class CakeClassifyBean implements Serializable {
    private int productId;
    private String title;
    private String image;
    private double price;
    private double costPrice;
    private boolean discount;

    public int getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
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
}
