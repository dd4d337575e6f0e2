// Stand-in for the AMap SDK's map: a renderer, not served here. It draws nothing; it keeps the
// markers, polylines, listeners and camera so callers and tests can read them.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    // Beijing at zoom 10 until the first camera move.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;

    AMap(MapView view) {
        this.view = view;
    }

    // The view's size in pixels; an unmeasured view counts as a 1080x1920 screen.
    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 1920;
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        setMyLocationEnabled(false);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // Sets the camera at once and reports the change to the camera listener from the main looper.
    public void animateCamera(CameraUpdate update) {
        camera = update.bounds == null ? update.position : fit(update.bounds, update.padding);
        final CameraPosition c = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    // Each method runs once per move here, while the real map calls onCameraChange
                    // repeatedly as the camera animates.
                    cameraListener.onCameraChange(c);
                    cameraListener.onCameraChangeFinish(c);
                }
            }
        });
    }

    // The camera centred on the bounds at the highest zoom (3 to 19) that shows them inside the padding.
    private CameraPosition fit(LatLngBounds b, int padding) {
        double[] sw = Projection.toWorld(b.southwest, 0), ne = Projection.toWorld(b.northeast, 0);
        int w = width() > 2 * padding ? width() - 2 * padding : width();
        int h = height() > 2 * padding ? height() - 2 * padding : height();
        double scale = Math.min(w / (ne[0] - sw[0]), h / (sw[1] - ne[1]));
        float zoom = (float) Math.max(3, Math.min(19, Math.log(scale) / Math.log(2)));
        return new CameraPosition(Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0), zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    // The live list of markers on the map (Marker.remove takes a marker out of it).
    public List<Marker> getMapScreenMarkers() {
        // The real map lists only markers inside the visible screen area; this returns every added
        // marker whatever the camera shows.
        return markers;
    }

    // Stand-in only: the live list of polylines on the map (Polyline.remove takes one out of it).
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // This map has nothing to load, so the listener is never called.
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
    }

    // Stand-in only: lets a test fire a map tap.
    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    // Stand-in only: lets a test fire a marker tap.
    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Stand-in only: Marker.showInfoWindow asks this adapter for its view.
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    // True activates the location source, whose fixes become the blue dot; false deactivates it.
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The blue dot is the renderer's business: nothing is drawn.
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    // The blue dot's look is the renderer's business: nothing is kept.
    public void setMyLocationStyle(MyLocationStyle style) {
    }
}
