// Stand-in for Tencent LBS search (com.tencent.lbssearch) 1.x: only what this app calls.
// Answers from a short list of places in Beijing and Shanghai: the nearest place for a point, the places holding a keyword.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

/**
 * Answers both searches from a fixed table of fifteen places instead of a network service. Each
 * result is delivered later on the main thread, always with status 200.
 */
public class TencentSearch {
    private static final String[][] PLACES = {
            {"11526422735224430001", "天安门广场", "北京市东城区东长安街", "39.905489", "116.397632"},
            {"11526422735224430002", "王府井百货大楼", "北京市东城区王府井大街255号", "39.914704", "116.410914"},
            {"11526422735224430003", "北京东方广场", "北京市东城区东长安街1号", "39.908636", "116.413745"},
            {"11526422735224430004", "北京站", "北京市东城区毛家湾胡同甲13号", "39.902893", "116.427131"},
            {"11526422735224430005", "国家大剧院", "北京市西城区西长安街2号", "39.903738", "116.389615"},
            {"11526422735224430006", "西单大悦城", "北京市西城区西单北大街131号", "39.911139", "116.373301"},
            {"11526422735224430007", "前门大街", "北京市东城区前门大街", "39.895997", "116.398017"},
            {"11526422735224430008", "南锣鼓巷", "北京市东城区南锣鼓巷", "39.937024", "116.403048"},
            {"11526422735224430009", "北海公园", "北京市西城区文津街1号", "39.925019", "116.389144"},
            {"11526422735224430010", "雍和宫", "北京市东城区雍和宫大街12号", "39.947536", "116.417066"},
            {"11526422735224430011", "三里屯太古里", "北京市朝阳区三里屯路19号", "39.933926", "116.455117"},
            {"11526422735224430012", "国贸商城", "北京市朝阳区建国门外大街1号", "39.908826", "116.459015"},
            {"3101012473561620001", "东方明珠", "上海市浦东新区世纪大道1号", "31.239703", "121.499718"},
            {"3101012473561620002", "外滩", "上海市黄浦区中山东一路", "31.240052", "121.490341"},
            {"3101012473561620003", "静安寺", "上海市静安区南京西路1686号", "31.223500", "121.445600"},
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
        Geo2AddressResultObject object = new Geo2AddressResultObject();
        if (param.getPoi && param.location != null) {
            String[] nearest = nearest(param.location.lat, param.location.lng);
            Geo2AddressResultObject.ReverseAddressResult.Poi poi = new Geo2AddressResultObject.ReverseAddressResult.Poi();
            poi.id = nearest[0];
            poi.title = nearest[1];
            poi.address = nearest[2];
            poi.location = location(nearest);
            object.result.pois.add(poi);
        }
        answer(listener, object);
    }

    /** The place of the list nearest to a point: {id, name, address, lat, lng}; the location stand-in names the device's place by it. */
    public static String[] nearest(double lat, double lng) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String[] place : PLACES) {
            double dLat = Double.parseDouble(place[3]) - lat;
            // The longitude difference is scaled by the cosine of the latitude, because a degree
            // of longitude is shorter away from the equator (about 0.77 of a latitude degree at
            // 39.9°). Only squared distances are compared, so no square root is taken.
            double dLng = (Double.parseDouble(place[4]) - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = place;
            }
        }
        return nearest;
    }

    public void suggestion(SuggestionParam param, final HttpResponseListener listener) {
        SuggestionResultObject object = new SuggestionResultObject();
        for (String[] place : PLACES) {
            // Matching is a plain substring test on the name or address, so a null keyword gives
            // an empty list.
            if (param.keyword != null && (place[1].contains(param.keyword) || place[2].contains(param.keyword))) {
                SuggestionResultObject.SuggestionData data = new SuggestionResultObject.SuggestionData();
                data.id = place[0];
                data.title = place[1];
                data.address = place[2];
                data.location = location(place);
                object.data.add(data);
            }
        }
        answer(listener, object);
    }

    private static Location location(String[] place) {
        return new Location(Float.parseFloat(place[3]), Float.parseFloat(place[4]));
    }

    private void answer(final HttpResponseListener listener, final BaseObject object) {
        mainHandler.post(() -> listener.onSuccess(200, object));
    }
}
