/*
 * Serializable summary of one groupon offer, holding names, an image path, prices, stock and sale
 * counts, sort and status codes, and time text. Its only logic is getCountDownTime. That method
 * takes lastSecond, the seconds left when the data was taken, and ages it by the time passed since
 * lastRequestMillis. The caller must set lastRequestMillis when the data arrives; left at 0, all
 * time since the epoch counts as elapsed.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;

public class GrouponBean implements Serializable {

    private int grouponId;
    private String activeName;
    private String goodsName;
    private String imagePath;
    /**
     * Seconds left as of lastRequestMillis; getCountDownTime turns this into milliseconds.
     */
    private long lastSecond;
    private int numbers;
    private double originalPrice;
    private double grouponPrice;
    private int stocks;
    private int isLimitlessStock;
    private int status;
    private boolean isOnlyApp;
    private int sort;
    /**
     * Epoch milliseconds at which lastSecond was valid; the countdown subtracts the time passed
     * since then.
     */
    private long lastRequestMillis;
    /**
     * Start and end times are kept as text and never parsed here; the countdown uses lastSecond
     * instead.
     */
    private String startTime;
    private String endTime;
    private double costPrice;
    private boolean isLimitOne;
    private int saleCount;
    private int orderCount;
    private int productBaseId;

    public int getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(int grouponId) {
        this.grouponId = grouponId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getLastSecond() {
        return lastSecond;
    }

    public void setLastSecond(long lastSecond) {
        this.lastSecond = lastSecond;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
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

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    /**
     * Stored as an int, not a boolean, and returned unchanged; nothing in this class checks it
     * against stocks.
     */
    public int getIsLimitlessStock() {
        return isLimitlessStock;
    }

    public void setIsLimitlessStock(int isLimitlessStock) {
        this.isLimitlessStock = isLimitlessStock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOnlyApp() {
        return isOnlyApp;
    }

    public void setOnlyApp(boolean onlyApp) {
        isOnlyApp = onlyApp;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getLastRequestMillis() {
        return lastRequestMillis;
    }

    public void setLastRequestMillis(long lastRequestMillis) {
        this.lastRequestMillis = lastRequestMillis;
    }

    // Remaining milliseconds, counted from the time of the last request; never negative
    public long getCountDownTime() {
        // Seconds to milliseconds: a lastSecond of 90 becomes 90000.
        long countDown = getLastSecond() * 1000;
        // Subtract the time passed since the request: if the data was taken 30000 ms ago, 90000 -
        // 30000 = 60000 ms remain.
        long countDownTime = countDown - (System.currentTimeMillis() - getLastRequestMillis());
        // If the data was taken 100000 ms ago, 90000 - 100000 = -10000, so this branch returns 0
        // instead.
        if (countDownTime <= 0)
            return 0;
        return countDownTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }

    public boolean isIsLimitOne() {
        return isLimitOne;
    }

    public void setIsLimitOne(boolean isLimitOne) {
        this.isLimitOne = isLimitOne;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getProductBaseId() {
        return productBaseId;
    }

    public void setProductBaseId(int productBaseId) {
        this.productBaseId = productBaseId;
    }
}
