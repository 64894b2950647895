// Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster.model): only what this app calls.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
