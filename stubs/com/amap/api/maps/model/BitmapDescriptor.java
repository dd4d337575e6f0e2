// Stand-in for the AMap SDK's BitmapDescriptor: part of the renderer, not served here. Nothing is
// drawn, so it holds no image.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
