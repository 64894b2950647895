// Stand-in for JsBridge (com.github.lzyzsd.jsbridge) 1.x: only what this app calls.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
