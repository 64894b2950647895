/*
 * Holds a freight rule as a Serializable object: a tip text and two BigDecimal amounts, an order
 * money and a freight money. Each is set and read through plain accessors with no checks.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;
import java.math.BigDecimal;

public class QGSFreightRuleBean implements Serializable {
    private String youxuanOrderTips;
    /**
     * BigDecimal keeps amounts exactly in decimal; both amount fields stay null until set, so
     * callers must check them before doing arithmetic.
     */
    private BigDecimal youxuanOrderMoney;
    private BigDecimal youxuanFreightMoney;

    public String getYouxuanOrderTips() {
        return youxuanOrderTips;
    }

    public void setYouxuanOrderTips(String youxuanOrderTips) {
        this.youxuanOrderTips = youxuanOrderTips;
    }

    public BigDecimal getYouxuanFreightMoney() {
        return youxuanFreightMoney;
    }

    public void setYouxuanFreightMoney(BigDecimal youxuanFreightMoney) {
        this.youxuanFreightMoney = youxuanFreightMoney;
    }

    public BigDecimal getYouxuanOrderMoney() {
        return youxuanOrderMoney;
    }

    public void setYouxuanOrderMoney(BigDecimal youxuanOrderMoney) {
        this.youxuanOrderMoney = youxuanOrderMoney;
    }
}
