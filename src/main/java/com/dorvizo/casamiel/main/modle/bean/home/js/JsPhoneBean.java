/*
 * Getter-only serializable wrapper around a single phone string.
 */
package com.dorvizo.casamiel.main.modle.bean.home.js;

import java.io.Serializable;

public class JsPhoneBean implements Serializable {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
