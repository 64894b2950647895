/*
 * Serializable record of a read-only id, amount and creation time, with a selected flag that
 * defaults to false and changes only through setSelected.
 */
package com.dorvizo.casamiel.main.modle.bean.my.invoice;

import java.io.Serializable;

public class UnInvoiceBean implements Serializable {
    private int id;
    private double amount;
    private String createTime;
    private boolean selected;

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
