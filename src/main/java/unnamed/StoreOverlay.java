package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.tencentmap.mapsdk.map.Overlay;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;

import java.util.List;

// Store markers on the nearby-store map; the map stand-in draws no overlays and reports no taps.
public class StoreOverlay extends Overlay {
    public StoreOverlay(Activity activity, List<OverlayItem> items, Drawable marker) {
    }

    public void setShadowEnable(boolean shadowEnable) {
    }

    public void setOverlayListener(OverlayListener listener) {
    }

    public interface OverlayListener {
        void onItemClick(int index, OverlayItem item);

        void onMapClick(GeoPoint point);
    }
}
