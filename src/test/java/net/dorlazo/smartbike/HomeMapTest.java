package net.dorlazo.smartbike;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import net.dorlazo.smartbike.ui.activity.MainActivity;

import java.util.Map;

import org.junit.Test;

public class HomeMapTest extends AppTestBase {

    private static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map_view_main)).getMap();
    }

    /** Job 2: the fix centres the map at zoom 17, the centre marker shows and bikes in the box are drawn. */
    @Test
    public void fixCentresMapAndDrawsBikesOfTheVisibleBox() throws Exception {
        answer("bike/search", "{\"status\":\"1\",\"data\":{\"bike_list\":["
                + "{\"lat\":30.2745,\"lon\":120.1555,\"coords_type\":\"0\",\"bike_number\":\"10001\"},"
                + "{\"lat\":30.2750,\"lon\":120.1540,\"coords_type\":\"1\",\"bike_number\":\"10002\"}]}}");
        final MainActivity main = launchMain();
        Map<String, String> box = form("bike/search");
        final AMap map = map(main);
        waitUntil(() -> map.getMapScreenMarkers().size() == 3);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        double lon1 = Double.parseDouble(box.get("lon1")), lat1 = Double.parseDouble(box.get("lat1"));
        double lon2 = Double.parseDouble(box.get("lon2")), lat2 = Double.parseDouble(box.get("lat2"));
        assertEquals(true, lon1 < LON && LON < lon2 && lat2 < LAT && LAT < lat1);
    }
}
