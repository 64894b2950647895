/*
 * Serializable detail of one joined groupon order. It holds the order id and code, group size,
 * buyer mobile, quantity, leader code, prices, stock limits, status and a list of GrouponJoinsBean
 * entries. Each of those entries has a head image, an order code and a leader flag.
 * getCountDownTime ages expirtime, the seconds left when the data was fetched, by the time since
 * lastRequestMillis. All other members just store and return values.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;
import java.util.List;

public class GrouponJoinDetailBean implements Serializable {

    private int grouponId;
    private int orderBaseId;
    private String orderCode;
    private int numbers;
    private String mobile;
    private int quantity;
    /**
     * Treated as seconds left as of lastRequestMillis, because getCountDownTime multiplies it by
     * 1000 and then subtracts the elapsed milliseconds.
     */
    private long expirtime;
    private String leaderCode;
    /**
     * Should be set to the fetch time in epoch milliseconds; left at 0, all time since the epoch
     * counts as elapsed, and the countdown comes out 0 for any ordinary expirtime.
     */
    private long lastRequestMillis;
    /**
     * Null until set; the getter returns the same list object, so callers that edit it change this
     * bean.
     */
    private List<GrouponJoinsBean> grouponOrders;
    private String grouponName;
    private String goodsName;
    private String imagePath;
    private double grouponPrice;
    private int stocks;
    private int maxBuyNums;
    private int isLimitlessStock;
    private int orderStatus;
    /**
     * The creation time is kept as text and takes no part in the countdown.
     */
    private String createTime;

    public int getOrderBaseId() {
        return orderBaseId;
    }

    public void setOrderBaseId(int orderBaseId) {
        this.orderBaseId = orderBaseId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGrouponName() {
        return grouponName;
    }

    public void setGrouponName(String grouponName) {
        this.grouponName = grouponName;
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

    public double getGrouponPrice() {
        return grouponPrice;
    }

    public void setGrouponPrice(double grouponPrice) {
        this.grouponPrice = grouponPrice;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getExpirtime() {
        return expirtime;
    }

    public void setExpirtime(long expirtime) {
        this.expirtime = expirtime;
    }

    public String getLeaderCode() {
        return leaderCode;
    }

    public void setLeaderCode(String leaderCode) {
        this.leaderCode = leaderCode;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public int getMaxBuyNums() {
        return maxBuyNums;
    }

    public void setMaxBuyNums(int maxBuyNums) {
        this.maxBuyNums = maxBuyNums;
    }

    public int getIsLimitlessStock() {
        return isLimitlessStock;
    }

    public void setIsLimitlessStock(int isLimitlessStock) {
        this.isLimitlessStock = isLimitlessStock;
    }

    public long getLastRequestMillis() {
        return lastRequestMillis;
    }

    public void setLastRequestMillis(long lastRequestMillis) {
        this.lastRequestMillis = lastRequestMillis;
    }

    public List<GrouponJoinsBean> getGrouponOrders() {
        return grouponOrders;
    }

    public void setGrouponOrders(List<GrouponJoinsBean> grouponOrders) {
        this.grouponOrders = grouponOrders;
    }

    // Remaining milliseconds, counted from the time of the last request; never negative
    public long getCountDownTime() {
        // Seconds to milliseconds: an expirtime of 3600 becomes 3600000.
        long countDown = getExpirtime() * 1000;
        // Subtract the elapsed time: 600000 ms since the fetch leaves 3600000 - 600000 = 3000000
        // ms.
        long countDownTime = countDown - (System.currentTimeMillis() - getLastRequestMillis());
        // Once the elapsed time reaches or passes the full countdown, the difference is zero or
        // negative and 0 is returned.
        if (countDownTime <= 0)
            return 0;
        return countDownTime;
    }

    public int getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(int grouponId) {
        this.grouponId = grouponId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
