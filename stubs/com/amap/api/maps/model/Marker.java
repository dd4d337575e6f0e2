// Stand-in for the AMap SDK's Marker: part of the renderer, not served here. It keeps its place,
// texts, visibility and info window view; a marker set by pixels stays at that screen point.
package com.amap.api.maps.model;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixels;
    private String title, snippet;
    private boolean visible = true, infoWindowShown;
    private View infoWindow;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    // Drawing order only: not kept.
    public void setZIndex(float zIndex) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Builds the view from the map's InfoWindowAdapter and keeps it; the map shows one info window
     * at a time.
     */
    public void showInfoWindow() {
        for (Marker m : map.getMapScreenMarkers()) {
            if (m != this) {
                m.hideInfoWindow();
            }
        }
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * The animation is dropped. In AMap, a TranslateAnimation started by startAnimation moves the
     * marker to its target, which never happens with this stub.
     */
    public void setAnimation(Animation animation) {
    }

    // A jump ends where it began, so the marker stays where it is.
    public void startAnimation() {
    }

    public void remove() {
        hideInfoWindow();
        map.getMapScreenMarkers().remove(this);
    }
}
