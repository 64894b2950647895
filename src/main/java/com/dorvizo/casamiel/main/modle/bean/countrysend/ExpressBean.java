/*
 * Read-only serializable shipment record holding a courier name and code plus a list of trace
 * entries. getExpressTraces returns the stored list itself, which is null if it was never set.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;
import java.util.List;

public class ExpressBean implements Serializable {
    private String expressName;
    private String expressCode;
    private List<ExpressTracesBean> expressTraces;

    public String getExpressName() {
        return expressName;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public List<ExpressTracesBean> getExpressTraces() {
        return expressTraces;
    }
}
