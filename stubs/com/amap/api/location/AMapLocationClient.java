// Stand-in for the AMap SDK's AMapLocationClient: a location device, not served here. startLocation
// reports, from the main looper, the last fix Android's LocationManager holds (GPS, then network)
// with error code 0; code 12 without ACCESS_FINE_LOCATION, code 4 without a fix. Unless the option
// asks for one fix, it reports again every 2 s (the device's default interval) until stopLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean once;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (!once) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        // Only the once flag is read; the real client also honours the option's interval, mode and
        // cache settings.
        once = option.onceLocation;
    }

    // A start while reporting begins the reports again rather than adding a second series.
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    private AMapLocation locate() {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(null, 12, "location permission missing");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return fix != null ? new AMapLocation(fix, 0, "success") : new AMapLocation(null, 4, "no location fix");
    }

    // Drops the reports not yet delivered.
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
