/*
 * Serializable groupon order row with a countdown. The order's expirtime, in seconds, is measured
 * from lastRequestMillis, which the caller sets when the data is fetched. getCountDownTime returns
 * the remaining milliseconds.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;

public class GrouponOrderListBean implements Serializable {
    private String orderCode;
    private int orderStatus;
    private String grouponName;
    private String goodsName;
    private String imagePath;
    private double price;
    private double originalPrice;
    private int quantity;
    private String createTime;
    /**
     * Seconds; multiplied by 1000 in getCountDownTime.
     */
    private long expirtime;
    /**
     * Left at 0, the elapsed time becomes the full current epoch time, so the countdown reads 0.
     */
    private long lastRequestMillis;

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getGrouponName() {
        return grouponName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setLastRequestMillis(long lastRequestMillis) {
        this.lastRequestMillis = lastRequestMillis;
    }

    public long getCountDownTime() {
        // With expirtime 120 and 30,000 ms elapsed, the result is 120,000 − 30,000 = 90,000 ms.
        long countDownTime = expirtime * 1000 - (System.currentTimeMillis() - lastRequestMillis);
        // Clamped, so an expired order reports 0 rather than a negative value.
        return countDownTime <= 0 ? 0 : countDownTime;
    }
}
