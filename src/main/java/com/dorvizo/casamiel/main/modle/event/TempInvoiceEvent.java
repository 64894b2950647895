package com.dorvizo.casamiel.main.modle.event;

import com.dorvizo.casamiel.main.modle.bean.my.invoice.TempInvoiceBean;

import java.io.Serializable;

/**
 * Wraps one TempInvoiceBean, which is given to the constructor or set later.
 */
public class TempInvoiceEvent implements Serializable {
    private TempInvoiceBean tempInvoice;

    public TempInvoiceEvent() {
    }

    public TempInvoiceEvent(TempInvoiceBean tempInvoice) {
        this.tempInvoice = tempInvoice;
    }

    /**
     * Returns null if the object came from the no-argument constructor and nothing was set.
     */
    public TempInvoiceBean getTempInvoice() {
        return tempInvoice;
    }

    public void setTempInvoice(TempInvoiceBean tempInvoice) {
        this.tempInvoice = tempInvoice;
    }
}
