/*
 * Getter-only serializable order summary: order code, store name, four int codes for status, type,
 * source and express status, a receive time string and the goods list.
 */
package com.dorvizo.casamiel.main.modle.bean.order;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {
    private String orderCode;
    private String storeName;
    private int orderStatus;
    private int orderType;
    private int source;
    private int expressStatus;
    /**
     * Kept as an unparsed string.
     */
    private String confrimReceiveTime;
    /**
     * Returned as the stored list itself, which is null if never set.
     */
    private List<OrderGoodsBean> orderGoodsList;

    public String getOrderCode() {
        return orderCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getSource() {
        return source;
    }

    public int getExpressStatus() {
        return expressStatus;
    }

    public String getConfrimReceiveTime() {
        return confrimReceiveTime;
    }

    public List<OrderGoodsBean> getOrderGoodsList() {
        return orderGoodsList;
    }
}
