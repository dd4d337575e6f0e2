// Stand-in for the AMap search SDK's RouteSearch: a route server, not served here. A walking
// query is answered from the main looper with code 1000 and one path along the straight segment
// (great-circle metres, walking at 1.2 m/s), or code 3003 beyond 100 km.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);
        void onDriveRouteSearched(DriveRouteResult result, int errorCode);
        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * The mode is dropped, so every walking query is answered the same way. AMap's query keeps
         * it, but this one does not.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private static final double EARTH_RADIUS = 6371000;  // mean radius, metres
    private static final double MAX_WALK = 100000;       // metres
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom(), to = query.getFromAndTo().getTo();
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.getLatitude()))
                * Math.cos(Math.toRadians(to.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        final double metres = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (metres > MAX_WALK) {
                    listener.onWalkRouteSearched(null, 3003);
                    return;
                }
                // AMap's route search returns paths along streets, split into steps with
                // instructions. Here the single step is the straight from-to segment, and the
                // duration is metres divided by 1.2, rounded; for example, 600 m gives 500 s.
                WalkPath path = new WalkPath((float) metres, Math.round(metres / 1.2),
                        Collections.singletonList(new WalkStep(Arrays.asList(from, to))));
                listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), from, to), 1000);
            }
        });
    }
}
