// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) 7.x: only what this app calls.
package com.tencent.map.geolocation;

/**
 * Keeps only the interval, which defaults to 10 seconds; the other setters ignore their arguments.
 */
public class TencentLocationRequest {
    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        return this;
    }
}
