/*
 * Getter-only serializable wrapper of one config value kept as a string.
 */
package com.dorvizo.casamiel.main.modle.bean.my;

import java.io.Serializable;

public class SysConfigBean implements Serializable {
    private String configValue;

    public String getConfigValue() {
        return configValue;
    }
}
