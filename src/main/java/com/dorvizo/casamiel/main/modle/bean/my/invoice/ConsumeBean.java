/*
 * Getter-only serializable record of one amount as a double and its creation time as a string.
 */
package com.dorvizo.casamiel.main.modle.bean.my.invoice;

import java.io.Serializable;

public class ConsumeBean implements Serializable {
    private double amount;
    private String createTime;

    public double getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
