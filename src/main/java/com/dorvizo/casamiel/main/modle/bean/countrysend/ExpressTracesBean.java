/*
 * One shipment trace entry, with the station text and the time kept as raw strings that are never
 * parsed.
 */
package com.dorvizo.casamiel.main.modle.bean.countrysend;

import java.io.Serializable;

public class ExpressTracesBean implements Serializable {
    private String acceptStation;
    private String acceptTime;

    public String getAcceptStation() {
        return acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }
}
