/*
 * Write-only serializable holder of latitude, longitude and a location string. It has setters but
 * no getters, so nothing can be read back through this class.
 */
package com.dorvizo.casamiel.main.modle.bean.home.js;

import java.io.Serializable;

public class JsLocationBean implements Serializable {
    private double lat;
    private double lng;
    private String location;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
