// Stand-in for vlayout (com.alibaba.android.vlayout) 1.2.x: only what this app calls.
package com.alibaba.android.vlayout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** A vertical grid whose span count and span sizes the DelegateAdapter sets from its layout helpers. */
public class VirtualLayoutManager extends GridLayoutManager {
    /**
     * A one-span grid here; the real manager lays out each range by its helper.
     */
    public VirtualLayoutManager(Context context) {
        super(context, 1);
    }
}
