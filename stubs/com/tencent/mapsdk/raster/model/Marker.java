// Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster.model): only what this app calls.
package com.tencent.mapsdk.raster.model;

public class Marker {
    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
