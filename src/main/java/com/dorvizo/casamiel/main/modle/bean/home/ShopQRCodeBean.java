/*
 * Getter-only serializable pair of a shop id, held as a long, and a shop name.
 */
package com.dorvizo.casamiel.main.modle.bean.home;

import java.io.Serializable;

public class ShopQRCodeBean implements Serializable {
    private long shopid;
    private String shopname;

    public long getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }
}
