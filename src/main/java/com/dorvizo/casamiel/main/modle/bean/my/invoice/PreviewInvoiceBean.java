/*
 * Getter-only serializable pair: ids held as a single string, not a list, and a total amount as a
 * double.
 */
package com.dorvizo.casamiel.main.modle.bean.my.invoice;

import java.io.Serializable;

public class PreviewInvoiceBean implements Serializable {
    private String ids;
    private double totalAmount;

    public String getIds() {
        return ids;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
