// Stand-in for the Tencent raster map SDK (com.tencent.tencentmap.mapsdk.map): only what this app calls.
// Keeps centre and zoom; camera moves (coalesced, posted) report the centre to the camera listener.
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class TencentMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable cameraMoved = this::notifyCameraChange;
    private LatLng center = new LatLng(39.908823, 116.39747);
    private int zoom = 11;
    private OnMapCameraChangeListener cameraChangeListener;

    TencentMap() {
    }

    public void setZoom(int zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            moveCamera();
        }
    }

    public int getZoomLevel() {
        return zoom;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        moveCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    private void moveCamera() {
        mainHandler.removeCallbacks(cameraMoved);
        mainHandler.post(cameraMoved);
    }

    /**
     * Both callbacks fire together with the final centre, once per batch of moves, whereas the
     * real map reports positions while the camera moves.
     */
    private void notifyCameraChange() {
        if (cameraChangeListener != null) {
            CameraPosition position = new CameraPosition(center);
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }
}
