/*
 * Getter-only serializable record of a version string, description and app URL. The version is
 * kept as text and is not compared here.
 */
package com.dorvizo.casamiel.main.modle.bean.home;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    private String version;
    private String description;
    private String appUrl;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
