/*
 * Getter-only serializable card record. Total money and points are strings, not numbers, so
 * callers must parse them before doing arithmetic.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class CardInfoBean implements Serializable {
    private String cardno;
    private String cardtype;
    private String totalmoney;
    private String point;
    private boolean enable;

    public String getCardno() {
        return cardno;
    }

    public String getCardtype() {
        return cardtype;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public String getPoint() {
        return point;
    }

    public boolean isEnable() {
        return enable;
    }
}
