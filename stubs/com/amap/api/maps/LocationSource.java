// Stand-in for the AMap SDK's LocationSource: the map's hook for a location provider (the map is a
// renderer, not served here).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);
    void deactivate();
}
