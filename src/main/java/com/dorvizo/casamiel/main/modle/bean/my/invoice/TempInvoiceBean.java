/*
 * Getter-only serializable invoice model: id and type ints, then title, taxpayer id, address,
 * bank, email and phone strings, and an isOpenInvoice int.
 */
package com.dorvizo.casamiel.main.modle.bean.my.invoice;

import java.io.Serializable;

public class TempInvoiceBean implements Serializable {
    private int invoiceId;
    private int type;
    private String invoiceTitle;
    private String taxpayerId;
    private String address;
    private String openingBank;
    /**
     * Read through getEMail.
     */
    private String eMail;
    private String phone;
    /**
     * An int flag rather than a boolean, defaulting to 0.
     */
    private int isOpenInvoice;

    public int getInvoiceId() {
        return invoiceId;
    }

    public int getType() {
        return type;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public String getAddress() {
        return address;
    }

    public String getOpeningBank() {
        return openingBank;
    }

    public String getEMail() {
        return eMail;
    }

    public String getPhone() {
        return phone;
    }

    public int getIsOpenInvoice() {
        return isOpenInvoice;
    }
}
