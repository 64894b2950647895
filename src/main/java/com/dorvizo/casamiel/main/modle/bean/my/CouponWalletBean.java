/*
 * Serializable pair of a name and an image resource id. The id has a setter but no getter, so only
 * the name can be read back.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class CouponWalletBean implements Serializable {
    private String name;
    private int imageResId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
