/*
 * Immutable pair of an address string and a Tencent map LatLng, set in the constructor. Unlike
 * most beans here, it is not Serializable.
 */
package com.dorvizo.casamiel.main.modle.bean.home;

import com.tencent.mapsdk.raster.model.LatLng;

public class NearbyStoreBean {
    private String address;
    private LatLng latLng;

    public NearbyStoreBean(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
