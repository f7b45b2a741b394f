// Stand-in for the Tencent map SDK: the settings a marker is added with.
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Defaults are fully opaque, anchored at the bottom centre (0.5, 1), with z-index 0.
 */
public class MarkerOptions {
    final LatLng position;
    float alpha = 1f;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
