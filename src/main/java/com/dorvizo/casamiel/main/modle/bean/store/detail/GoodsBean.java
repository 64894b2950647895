/*
 * Describes one goods variant in a store detail view as a serializable holder: ids, selling and
 * cost price, status, stock count, image and a list of ItemBean. getStatus combines the stored
 * status with the stock count, and isDiscount compares the two prices. The stored status itself is
 * never changed.
 */
package com.dorvizo.casamiel.main.modle.bean.store.detail;

import java.io.Serializable;
import java.util.List;

public class GoodsBean implements Serializable {
    private int goodsBaseId;
    private int relationId;
    private double price;
    private double costPrice;
    private int status;
    /**
     * Read by getStatus; any value of 0 or less turns a stored status of 1 into 2.
     */
    private int stockQuentity;
    private String imgPath;
    private List<ItemBean> goodsTypeItemList;

    public int getGoodsBaseId() {
        return goodsBaseId;
    }

    public void setGoodsBaseId(int goodsBaseId) {
        this.goodsBaseId = goodsBaseId;
    }

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public int getStatus() {
        // Status 1 with stock 0 or below returns 2, for example status 1 with stock 0 gives 2,
        // status 1 with stock 5 gives 1, and status 3 with stock 0 gives 3; only status 1 is
        // adjusted.
        if(status == 1){
            if(stockQuentity <= 0){
                return 2;
            }else{
                return status;
            }
        }else{
            return status;
        }
    }

    public void setStatus(int status) {
        // Stores the raw value; getStatus may report 2 even though 1 was set.
        this.status = status;
    }

    public int getStockQuentity() {
        return stockQuentity;
    }

    public void setStockQuentity(int stockQuentity) {
        this.stockQuentity = stockQuentity;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public List<ItemBean> getGoodsTypeItemList() {
        // Returned as held; null until set.
        return goodsTypeItemList;
    }

    public void setGoodsTypeItemList(List<ItemBean> goodsTypeItemList) {
        this.goodsTypeItemList = goodsTypeItemList;
    }

    public boolean isDiscount() {
        // Exact double comparison: 9.9 against 12.0 is true, 0.0 against 0.0 (neither set) is
        // false.
        return getPrice() != getCostPrice();
    }

    @Override
    public String toString() {
        // Prints the raw status field, so logs can show 1 while getStatus returns 2; price is
        // quoted like a string and costPrice is omitted.
        return "GoodsBean{" +
                "goodsBaseId=" + goodsBaseId +
                ", relationId=" + relationId +
                ", price='" + price + '\'' +
                ", status=" + status +
                ", stockQuentity=" + stockQuentity +
                ", imgPath='" + imgPath + '\'' +
                ", goodsTypeItemList=" + goodsTypeItemList +
                '}';
    }
}
