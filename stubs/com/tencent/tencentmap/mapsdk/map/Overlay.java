// Stand-in for the Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): only what this app calls.
package com.tencent.tencentmap.mapsdk.map;

public abstract class Overlay {
}
