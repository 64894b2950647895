// Stand-in for the Tencent location SDK (com.tencent.map.geolocation) 7.x: only what this app calls.
// Reports the newest last known location of Android's LocationManager (any provider) every interval,
// named by the nearest place of the search stand-in's place list.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.TencentSearch;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one polling loop per listener on the main looper, which reports the newest last known
 * location at the request's interval. Each run re-posts itself only while it is still that
 * listener's registered runnable, so removeUpdates or a new request ends the old loop.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                Location location = lastKnownLocation();
                if (location == null) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "无法获取当前位置");
                } else {
                    listener.onLocationChanged(toTencentLocation(location), TencentLocation.ERROR_OK, "OK");
                }
                if (updates.get(listener) == this) {
                    mainHandler.postDelayed(this, request.interval);
                }
            }
        };
        updates.put(listener, update);
        mainHandler.post(update);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable update = updates.remove(listener);
        if (update != null) {
            mainHandler.removeCallbacks(update);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not allowed or gone
            }
        }
        return best;
    }

    private static TencentLocation toTencentLocation(final Location location) {
        final String[] place = TencentSearch.nearest(location.getLatitude(), location.getLongitude());
        return new TencentLocation() {
            @Override
            public double getLatitude() {
                return location.getLatitude();
            }

            @Override
            public double getLongitude() {
                return location.getLongitude();
            }

            @Override
            public String getName() {
                return place[1];
            }

            @Override
            public String getAddress() {
                return place[2];
            }
        };
    }
}
