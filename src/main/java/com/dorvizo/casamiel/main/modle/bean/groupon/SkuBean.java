/*
 * Describes one selectable item in a group buy: its count, stock, prices, purchase cap and image.
 * It adds one derived check, isCanCheck, which combines the stock flag and the stock count.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;

public class SkuBean implements Serializable {

    private String skuId;//商品id
    private int count;//商品数量
    private String goodsName;//商品名称
    private int stockNums;//商品库存
    /**
     * The getter and setter drop the "is" prefix from their names (isLimitlessStock /
     * setLimitlessStock), while the field keeps it.
     */
    private boolean isLimitlessStock;//商品库存是否无限
    private double originalPrice;//线上价
    private double grouponPrice;//团购价
    private int maxBuyNums;//商品支持最大购买数量
    private String imagePath;//商品图片URL
    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getStockNums() {
        return stockNums;
    }

    public void setStockNums(int stockNums) {
        this.stockNums = stockNums;
    }

    public boolean isLimitlessStock() {
        return isLimitlessStock;
    }

    public void setLimitlessStock(boolean limitlessStock) {
        isLimitlessStock = limitlessStock;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getGrouponPrice() {
        return grouponPrice;
    }

    public void setGrouponPrice(double grouponPrice) {
        this.grouponPrice = grouponPrice;
    }

    public int getMaxBuyNums() {
        return maxBuyNums;
    }

    public void setMaxBuyNums(int maxBuyNums) {
        this.maxBuyNums = maxBuyNums;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    /**
     * True when stock is unlimited or at least one unit remains; stockNums is ignored when the
     * flag is set. For example, flag false with stockNums 0 gives false, flag true with stockNums
     * 0 gives true, and flag false with stockNums 3 gives true. count and maxBuyNums play no part.
     */
    public boolean isCanCheck(){
        return isLimitlessStock()||getStockNums()>0;
    }
}
