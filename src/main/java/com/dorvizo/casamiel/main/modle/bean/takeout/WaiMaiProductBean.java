/*
 * Product entry with ids, title, subtitle, image, two prices, status, discount and isSingle flags,
 * and a count that is the only field with a setter, so callers can keep a quantity on the bean
 * itself.
 */
package com.dorvizo.casamiel.main.modle.bean.takeout;

import java.io.Serializable;

public class WaiMaiProductBean implements Serializable {
    private int productId;
    private int goodeBaseId;
    private int tagId;
    private String title;
    private String subTitle;
    private String image;
    private double price;
    private double costPrice;
    private int status;
    private boolean discount;
    private boolean isSingle;
    /**
     * count is a long while the ids are int; it starts at 0, and setCount stores any value,
     * negative included, since nothing here checks it.
     */
    private long count;

    public int getProductId() {
        return productId;
    }

    public int getGoodeBaseId() {
        return goodeBaseId;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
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

    public int getStatus() {
        return status;
    }

    public boolean isDiscount() {
        return discount;
    }

    public boolean isIsSingle() {
        return isSingle;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
