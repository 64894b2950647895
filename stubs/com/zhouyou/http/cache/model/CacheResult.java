// Stand-in for CacheResult (com.zhouyou.http.cache.model, RxEasyHttp 2.x): only what this app calls (the class itself).
package com.zhouyou.http.cache.model;

/**
 * Empty in this stub; RxEasyHttp's CacheResult holds the data and an isFromCache flag.
 */
public class CacheResult<T> {
}
