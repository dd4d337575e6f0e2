// Stand-in for the AMap SDK's TranslateAnimation: part of the renderer, not served here.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation extends Animation {
    /**
     * The target is not kept, so a marker given this animation never moves, unlike in AMap.
     */
    public TranslateAnimation(LatLng target) {
    }
}
