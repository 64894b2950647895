/*
 * Serializable gift coupon whose identity is its mcid. equals and hashCode use that field alone,
 * so two beans with the same mcid match in sets and list lookups even when their other fields
 * differ.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class GiftCouponBean implements Serializable {
    private int mcid;
    private String productname;
    private double price;
    private String startdate;
    private String enddate;
    private int state;
    private int giveStatus;
    /**
     * The only field with a setter.
     */
    private String ticketQRCode;

    public int getMcid() {
        return mcid;
    }

    public String getProductname() {
        return productname;
    }

    public double getPrice() {
        return price;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public int getState() {
        return state;
    }

    public int getGiveStatus() {
        return giveStatus;
    }

    public String getTicketQRCode() {
        return ticketQRCode;
    }

    public void setTicketQRCode(String ticketQRCode) {
        this.ticketQRCode = ticketQRCode;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check also makes a null argument return false.
        return o instanceof GiftCouponBean && ((GiftCouponBean) o).mcid == mcid;
    }

    @Override
    public int hashCode() {
        // Returning mcid itself keeps hashCode consistent with equals.
        return mcid;
    }
}
