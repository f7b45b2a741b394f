// Stand-in for the Tencent map SDK: camera changes (zoom, scroll in pixels, target, fit to bounds).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

/**
 * Builds each camera change from the current camera and view size with Projection's Web-Mercator
 * math, and it takes effect at once. Every resulting zoom is clamped to 3–20, and a NaN zoom
 * becomes 3. Bounds are fitted at the smaller of the two axis scales, so the whole rectangle fits
 * inside the padded view.
 */
public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, clamp(zoom));
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, clamp(camera.zoom + amount));
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount, final Point focus) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                LatLng fixed = Projection.fromScreen(camera, width, height, focus.x, focus.y);
                float zoom = clamp(camera.zoom + amount);
                double x = Projection.worldX(fixed.longitude, zoom) - focus.x + width / 2.0;
                double y = Projection.worldY(fixed.latitude, zoom) - focus.y + height / 2.0;
                return new CameraPosition(Projection.fromWorld(x, y, zoom), zoom);
            }
        };
    }

    public static CameraUpdate scrollBy(final float x, final float y) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(Projection.fromScreen(camera, width, height, width / 2.0 + x, height / 2.0 + y), camera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(latLng, clamp(zoom));
            }
        };
    }

    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int left, final int right, final int top, final int bottom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                double spanX = Projection.worldX(ne.longitude, 0) - Projection.worldX(sw.longitude, 0);
                double spanY = Projection.worldY(sw.latitude, 0) - Projection.worldY(ne.latitude, 0);
                double scale = Math.min((width - left - right) / spanX, (height - top - bottom) / spanY);
                float zoom = clamp((float) (Math.log(scale) / Math.log(2)));
                double x = (Projection.worldX(sw.longitude, zoom) + Projection.worldX(ne.longitude, zoom) + right - left) / 2;
                double y = (Projection.worldY(sw.latitude, zoom) + Projection.worldY(ne.latitude, zoom) + bottom - top) / 2;
                return new CameraPosition(Projection.fromWorld(x, y, zoom), zoom);
            }
        };
    }

    static float clamp(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
