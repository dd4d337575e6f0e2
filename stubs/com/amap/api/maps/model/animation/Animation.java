// Stand-in for the AMap SDK's marker Animation: part of the renderer, not served here. Nothing is
// animated, so duration and interpolator are not kept.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    public void setDuration(long duration) {
    }

    public void setInterpolator(Interpolator interpolator) {
    }
}
