package com.dorvizo.casamiel.annotation;

/**
 * 团购类型
 */
public @interface GrouponType {

    /**
     * 团购
     */
    int TYPE_GROUPON = 0;

    /**
     * 原料团购
     */
    int TYPE_GROUPON_MATERIAL = 1;

    /**
     * 无
     */
    int TYPE_NON = -1;
}
