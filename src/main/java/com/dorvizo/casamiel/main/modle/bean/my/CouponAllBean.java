/*
 * Groups a card number with the list of coupons held under it. Neither field has null handling, so
 * tickets stays null until set.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;
import java.util.List;

/**
 * 卡券
 */

public class CouponAllBean implements Serializable {

    private String cardno;
    private List<CouponBean> tickets;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public List<CouponBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<CouponBean> tickets) {
        this.tickets = tickets;
    }
}
