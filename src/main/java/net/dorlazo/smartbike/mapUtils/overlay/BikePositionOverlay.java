/*
 * Adds a bike marker for every entry in the list at the entry's latitude and longitude. It keeps
 * the returned markers so that removeFromMap takes off exactly these and then empties the list.
 * Calling addToMap twice without a removal in between puts a second set on the map, and both sets
 * are tracked.
 */
package net.dorlazo.smartbike.mapUtils.overlay;

import android.content.res.Resources;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.bean.BikeBean;

/**
 * One bike marker per entry of the search result, at the entry's (already converted) position.
 */
public class BikePositionOverlay {
    private final AMap aMap;
    private final List<BikeBean.BikeLatLonPointBean> bikes;
    private final List<Marker> markers = new ArrayList<>();

    public BikePositionOverlay(AMap aMap, List<BikeBean.BikeLatLonPointBean> bikes, Resources resources) {
        this.aMap = aMap;
        this.bikes = bikes;
    }

    public void addToMap() {
        for (BikeBean.BikeLatLonPointBean bike : bikes) {
            // The Float coordinates unbox to double here; a null lat or lon throws
            // NullPointerException.
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(bike.getLat(), bike.getLon()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_bike_marker))));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
