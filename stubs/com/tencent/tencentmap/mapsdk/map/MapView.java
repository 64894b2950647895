// Stand-in for the Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): only what this app calls.
// A plain view: keeps the map state, draws no tiles or overlays; lifecycle calls do nothing.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.GeoPoint;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap();
    private final UiSettings uiSettings = new UiSettings();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TencentMap getMap() {
        return map;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addOverlay(Overlay overlay) {
    }

    public void clearAllOverlays() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height, alignment);
        }
    }
}
