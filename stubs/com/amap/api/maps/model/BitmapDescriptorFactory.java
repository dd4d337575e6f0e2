// Stand-in for the AMap SDK's BitmapDescriptorFactory: part of the renderer, not served here.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    /**
     * The resource id is dropped. AMap decodes that drawable into the descriptor.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
