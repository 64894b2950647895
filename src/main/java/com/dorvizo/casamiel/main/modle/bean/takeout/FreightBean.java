/*
 * Holds a freight amount and a discount on it as two doubles, with getters and setters and Java
 * serialization support; both default to 0.0 until set.
 */
package com.dorvizo.casamiel.main.modle.bean.takeout;

import java.io.Serializable;

public class FreightBean implements Serializable{

    //运费
    private double freightMoney;
    //运费优化
    private double discount;

    public double getFreightMoney() {
        return freightMoney;
    }

    public void setFreightMoney(double freightMoney) {
        this.freightMoney = freightMoney;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
