/*
 * Read-only pair of amounts, the pay amount and the freight money, held as doubles that default to
 * 0.0.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;

public class OrderPreviewBean implements Serializable {
    private double payAmount;
    private double freightMoney;

    public double getPayAmount() {
        return payAmount;
    }

    public double getFreightMoney() {
        return freightMoney;
    }
}
