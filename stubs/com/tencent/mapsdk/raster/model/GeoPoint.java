// Stand-in for the Tencent raster map SDK (com.tencent.mapsdk.raster.model): only what this app calls.
package com.tencent.mapsdk.raster.model;

public class GeoPoint {
    public GeoPoint(int latitudeE6, int longitudeE6) {
    }
}
