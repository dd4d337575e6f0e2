/*
 * Draws a walking route from a route search result. addToMap adds one green polyline per step and
 * records each in allPolyLines. zoomToSpan moves the camera to a box around the start, the target
 * and every step point. The two calls are independent: zoomToSpan reads the steps itself, so it
 * can run before or after drawing. allPolyLines is public, and its polylines stay on the map until
 * they are removed through it.
 */
package net.dorlazo.smartbike.mapUtils.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking path as one polyline per step, from the start point to the target.
 */
public class WalkRouteOverlay {
    public List<Polyline> allPolyLines = new ArrayList<>();
    private final AMap aMap;
    private final WalkPath walkPath;
    private final LatLonPoint start, target;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        this.aMap = aMap;
        this.walkPath = walkPath;
        this.start = start;
        this.target = target;
    }

    /**
     * The overlay draws no step node icons, so there is nothing to show or hide.
     */
    public void setNodeIconVisibility(boolean visible) {
    }

    public void addToMap() {
        for (WalkStep step : walkPath.getSteps()) {
            allPolyLines.add(aMap.addPolyline(new PolylineOptions()
                    .addAll(toLatLngs(step.getPolyline()))
                    .color(Color.parseColor("#6db74d"))
                    .width(18f)));
        }
    }

    /**
     * Moves the camera so the start, the target and every step point fit in the map.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder()
                .include(toLatLng(start))
                .include(toLatLng(target));
        for (WalkStep step : walkPath.getSteps()) {
            for (LatLng p : toLatLngs(step.getPolyline())) {
                builder.include(p);
            }
        }
        // 100 is the padding in pixels between the box and the map edge, so the route's ends are
        // not drawn on the border.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    /**
     * Converts search-side LatLonPoints to map-side LatLngs one by one, keeping their order; an
     * empty list gives an empty list.
     */
    private static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<>();
        for (LatLonPoint p : points) {
            list.add(toLatLng(p));
        }
        return list;
    }
}
