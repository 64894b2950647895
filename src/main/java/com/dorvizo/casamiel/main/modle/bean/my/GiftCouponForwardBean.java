/*
 * Getter-only serializable record of a forward code, a product name and a message text.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class GiftCouponForwardBean implements Serializable {
    private String forwardCode;
    private String productname;
    private String message;

    public String getForwardCode() {
        return forwardCode;
    }

    public String getProductname() {
        return productname;
    }

    public String getMessage() {
        return message;
    }
}
