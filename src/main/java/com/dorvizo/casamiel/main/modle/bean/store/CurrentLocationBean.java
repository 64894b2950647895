/*
 * Mutable location record with a name, latitude, longitude and detail address, each written
 * through a setter.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import java.io.Serializable;

public class CurrentLocationBean implements Serializable {
    private String name;
    /**
     * Latitude and longitude default to 0.0 until set, so an unset bean points at 0,0 rather than
     * signalling that no position is known.
     */
    private double latitude;
    private double longitude;
    private String detailAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
