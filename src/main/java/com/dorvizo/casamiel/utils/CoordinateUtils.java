/*
 * Converts map coordinates: toGeoPoint scales a LatLng into integer micro-degrees, and gcj02ToBd09
 * shifts a GCJ-02 point into BD-09 and returns it as {lat, lng}.
 */
package com.dorvizo.casamiel.utils;

import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;

public class CoordinateUtils {

    /***
     * 转化经纬度
     * @param latLng 经纬度
     * @return 需要的经纬度格式
     */
    public static GeoPoint toGeoPoint(LatLng latLng) {
        // Multiplies by 1E6 and truncates toward zero, so a latitude of 31.2304567 becomes
        // 31230456 and the last fraction of a micro-degree is dropped.
        return new GeoPoint((int) (latLng.getLatitude() * 1E6), (int) (latLng.getLongitude() * 1E6));
    }

    /***
     * 高德地图经纬度偏移到百度地图
     * @param lat 纬度
     * @param lng 经度
     * @return 百度地图坐标，顺序为 {纬度, 经度}
     */
    public static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000.0 / 180.0);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        // Latitude comes first, the reverse of the (lng, lat) order used inside the formula.
        return new double[]{bd_lat, bd_lng};
    }
}
