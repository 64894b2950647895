// Stand-in for Tencent LBS search (com.tencent.lbssearch) 1.x: only what this app calls.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {
    void onSuccess(int statusCode, BaseObject object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
