/*
 * Keeps at most one location manager and listener pair registered, so a new registration first
 * stops updates to the previous listener.
 */
package com.dorvizo.casamiel.utils;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类描述：位置服务帮助类
 *
 */
public class LocationUtils {
    private static String TAG = "LocationUtil";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocationUtils instance;
    private static Map<TencentLocationManager, TencentLocationListener> listenerMap;

    private LocationUtils(){
        // The static map is created in the private constructor, so it exists only after
        // getInstance has been called.
        listenerMap = new HashMap<>();
    }

    public static LocationUtils getInstance(){
        if (instance == null) {
            synchronized (LocationUtils.class){
                if (instance == null) {
                    instance = new LocationUtils();
                }
            }
        }
        return instance;
    }

    public void registerListener(TencentLocationManager locationManager, TencentLocationListener tencentLocationListener){
        removeAllListeners();
        listenerMap.put(locationManager, tencentLocationListener);
    }

    public void removeAllListeners(){
        Iterator<Map.Entry<TencentLocationManager, TencentLocationListener>> iterator = listenerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TencentLocationManager, TencentLocationListener> entry = iterator.next();
            TencentLocationManager key = entry.getKey();
            TencentLocationListener value = entry.getValue();
            if(key != null){
                // removeUpdates is called for each stored pair before its entry is removed;
                // entries with a null manager are just dropped.
                key.removeUpdates(value);
            }
            iterator.remove();
        }
        listenerMap.clear();
    }
}
