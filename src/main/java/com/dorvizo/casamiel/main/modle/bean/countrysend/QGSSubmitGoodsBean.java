/*
 * Write-only serializable goods line: its five fields have setters but no getters, so callers set
 * them and cannot read them back through this class.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;

public class QGSSubmitGoodsBean implements Serializable {
    private int goodsBaseId;
    /**
     * Set separately from goodsBaseId; both default to 0 when not set.
     */
    private int goodsQuantity;
    private int goodsRelationId;
    private double price;
    private double vipPrice;

    public void setGoodsBaseId(int goodsBaseId) {
        this.goodsBaseId = goodsBaseId;
    }

    public void setGoodsQuantity(int goodsQuantity) {
        this.goodsQuantity = goodsQuantity;
    }

    public void setGoodsRelationId(int goodsRelationId) {
        this.goodsRelationId = goodsRelationId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setVipPrice(double vipPrice) {
        this.vipPrice = vipPrice;
    }
}
