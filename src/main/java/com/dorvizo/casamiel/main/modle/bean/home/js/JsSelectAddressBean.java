/*
 * Write-only serializable model of a selected place: a POI address, a POI name and a nested
 * LatlngBean with its coordinates. Each is set through a setter, and none has a getter.
 */
package com.dorvizo.casamiel.main.modle.bean.home.js;

import java.io.Serializable;

public class JsSelectAddressBean implements Serializable {
    private String poiaddress;
    private String poiname;
    private LatlngBean latlng;

    public void setPoiaddress(String poiaddress) {
        this.poiaddress = poiaddress;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public void setLatlng(LatlngBean latlng) {
        this.latlng = latlng;
    }

    /**
     * Static nested coordinate holder. It must be Serializable for the outer object's latlng field
     * to serialize.
     */
    public static class LatlngBean implements Serializable {
        private double lat;
        private double lng;

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
