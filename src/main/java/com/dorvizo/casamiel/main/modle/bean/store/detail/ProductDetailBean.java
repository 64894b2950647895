/*
 * Read-only product detail: base id, title, subtitle, image URL list, price, costPrice, discount
 * flag, stockDays, a GoodsBean list and a SalePropertyBean list, where each SalePropertyBean names
 * a property and holds its ItemBean choices. With no setters, lists are null rather than empty
 * when absent, and getters return the stored list references, so edits through them change this
 * bean.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import java.io.Serializable;
import java.util.List;

public class ProductDetailBean implements Serializable {
    private int productBaseId;
    private String title;
    private String subTitle;
    private List<String> images;
    private double price;
    private double costPrice;
    private boolean discount;
    private int stockDays;
    private List<GoodsBean> goodsList;
    private List<SalePropertyBean> salePropertyList;

    public int getProductBaseId() {
        return productBaseId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public List<String> getImages() {
        return images;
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

    public int getStockDays() {
        return stockDays;
    }

    public List<GoodsBean> getGoodsList() {
        return goodsList;
    }

    public List<SalePropertyBean> getSalePropertyList() {
        return salePropertyList;
    }
}
