// Stand-in for Tencent LBS search (com.tencent.lbssearch) 1.x: only what this app calls.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public List<SuggestionData> data = new ArrayList<>();

    public static class SuggestionData {
        public String id;
        public String title;
        public String address;
        public Location location;
    }
}
