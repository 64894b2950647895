/*
 * Holds what a group-buy submission carries as plain get/set pairs with no checks: the groupon id,
 * the leader code, stock settings, a purchase cap and the chosen goods list.
 */
package com.dorvizo.casamiel.main.modle.bean.groupon;

import java.io.Serializable;
import java.util.List;

public class GrouponSubmitBean implements Serializable {
    private int grouponId;
    private String leaderCode;
    /**
     * Stored as an int flag rather than a boolean, and nothing in this class interprets its value.
     */
    private int isLimitlessStock;
    private int stocks;
    /**
     * Starts at 999, so an instance with no cap set still reports an upper bound. Any setter call,
     * including one with 0, replaces it.
     */
    private int maxBuyNums =999;//最大购买数量
    private List<GrouponOrderGoodsBean> goodsList;

    public int getGrouponId() {
        return grouponId;
    }

    public void setGrouponId(int grouponId) {
        this.grouponId = grouponId;
    }

    public String getLeaderCode() {
        return leaderCode;
    }

    public void setLeaderCode(String leaderCode) {
        this.leaderCode = leaderCode;
    }

    public int getIsLimitlessStock() {
        return isLimitlessStock;
    }

    public void setIsLimitlessStock(int isLimitlessStock) {
        this.isLimitlessStock = isLimitlessStock;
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

    public List<GrouponOrderGoodsBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GrouponOrderGoodsBean> goodsList) {
        this.goodsList = goodsList;
    }
}
