// Stand-in for the Tencent map SDK: the map's gesture and control switches (the view's drag reads the scroll switch).
package com.tencent.tencentmap.mapsdk.maps;

/**
 * Only stores the switches; of these, only the scroll flag is read, by MapView's drag, so the rest
 * change nothing.
 */
public class UiSettings {
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomControls = true;
    private boolean scaleView = true;

    UiSettings() {
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isScaleViewEnabled() {
        return scaleView;
    }

    public void setScaleViewEnabled(boolean enabled) {
        scaleView = enabled;
    }
}
