// Stand-in for the Tencent map SDK: Web-Mercator projection (256 px tiles * 2^zoom) around the view's centre.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * Converts between screen pixels and LatLng with Web-Mercator math around the view centre, using
 * the current camera only; map padding is not applied.
 */
public class Projection {
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(map.getCameraPosition(), map.width(), map.height(), point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double x = worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + map.width() / 2.0;
        double y = worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + map.height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static LatLng fromScreen(CameraPosition camera, int width, int height, double x, double y) {
        return fromWorld(worldX(camera.target.longitude, camera.zoom) + x - width / 2.0,
                worldY(camera.target.latitude, camera.zoom) + y - height / 2.0, camera.zoom);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double longitude = ((x / size * 360) % 360 + 360) % 360 - 180;
        double n = Math.PI * (1 - 2 * Math.max(0, Math.min(size, y)) / size);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), longitude);
    }
}
