package com.dorvizo.casamiel.annotation;

/**
 * 团购订单类型索引
 */
public @interface GrouponOrderTypeIndex {

    /**
     * 原料团购
     */
    int INDEX_GROUPON_MATERIAL = 0;

    /**
     * 团购
     */
    int INDEX_GROUPON = 1;

    /**
     * 秒杀
     */
    int INDEX_SECKILL = 2;

}
