package com.dorvizo.casamiel.annotation;

/**
 * 团购订单状态
 */
public @interface GrouponOrderStatus {

    /**
     * 全部
     */
    int STATUS_ALL = 99;

    /**
     * 待支付
     */
    int STATUS_WAIT_PAY = 0;

    /**
     * 待团购
     */
    int STATUS_WAIT_GROUP = 1;

    /**
     * 待发货
     */
    int STATUS_WAIT_SHIPMENT = 2;

    /**
     * 待收货
     */
    int STATUS_WAIT_DELIVERY = 3;

}
