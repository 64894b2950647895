/*
 * Getter-only serializable wrapper of one access_token string, which is null until set.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class UTokenBean implements Serializable {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
