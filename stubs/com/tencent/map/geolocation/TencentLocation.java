// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) 7.x: only what this app calls.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getName();

    String getAddress();
}
