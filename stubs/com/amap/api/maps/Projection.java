// Stand-in for the AMap SDK's Projection: part of the renderer, not served here. Web-Mercator
// with 256-pixel tiles at the map's current camera and view size, read on every call.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    // World pixel {x, y} of a point at a zoom.
    static double[] toWorld(LatLng p, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = 256 * Math.pow(2, zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
    }

    /**
     * Camera bearing and tilt are not modelled here, while AMap's projection accounts for them.
     * The screen point is only the world-pixel offset from the camera target, plus half the view's
     * width and height.
     */
    public Point toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double[] p = toWorld(latLng, c.zoom), o = toWorld(c.target, c.zoom);
        return new Point((int) Math.round(p[0] - o[0] + map.width() / 2.0),
                (int) Math.round(p[1] - o[1] + map.height() / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition c = map.getCameraPosition();
        double[] o = toWorld(c.target, c.zoom);
        return fromWorld(o[0] + point.x - map.width() / 2.0, o[1] + point.y - map.height() / 2.0, c.zoom);
    }
}
