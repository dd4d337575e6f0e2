/*
 * Starts a real server process on a free local port, points the app at it through a system
 * property, and checks the home map once markers appear. The camera must sit at zoom 17 on the fix
 * latitude, every marker must lie inside the screen's map bounds, and exactly one marker may sit
 * at the converted GPS position. The server process is destroyed in the finally block, so a failed
 * assertion does not leave it running.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.net.ServerSocket;

import net.dorlazo.smartbike.start.StartApp;
import net.dorlazo.smartbike.ui.activity.MainActivity;

import org.junit.Test;

public class HomeMapTest extends AppTestBase {

    /**
     * Against the server stand-in: the fix centres the map at zoom 17, the centre marker shows, and the bikes
     * answered for the visible box are drawn inside it. Of the GPS bikes, 10002 (stored inside the box, converted
     * outside) is not answered, and 10006 (stored outside, converted inside) is.
     */
    @Test
    public void fixCentresMapAndDrawsBikesOfTheVisibleBox() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port. The socket is closed again before the
        // server starts, so that process can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process stand = StartApp.runServer(ProcessBuilder.Redirect.DISCARD, port);
        try {
            // Set before the activity is launched, so anything that reads it during startup
            // already sees the port chosen above.
            System.setProperty("smartbike.server", "http://127.0.0.1:" + port + "/");
            MainActivity main = launchMain();
            View view = main.findViewById(R.id.map_view_main);
            AMap map = ((MapView) view).getMap();
            // The camera and markers are read only after all five markers are on screen, because
            // the search answer arrives asynchronously.
            waitUntil(() -> map.getMapScreenMarkers().size() == 5);
            assertEquals(17f, map.getCameraPosition().zoom, 0f);
            assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
            // Screen (0,0) is the top-left corner, so it maps to north-west, and the bottom-right
            // corner maps to south-east. The box check below relies on north having the larger
            // latitude and east the larger longitude.
            LatLng nw = map.getProjection().fromScreenLocation(new Point(0, 0));
            LatLng se = map.getProjection().fromScreenLocation(new Point(view.getWidth(), view.getHeight()));
            int converted = 0;
            for (Marker m : map.getMapScreenMarkers()) {
                LatLng p = m.getPosition();
                assertTrue(nw.longitude <= p.longitude && p.longitude <= se.longitude && se.latitude <= p.latitude && p.latitude <= nw.latitude);
                // Counts markers within 1e-4 degrees (about 11 m) of the converted position, so
                // rounding in the projection cannot make the count miss.
                converted += Math.abs(p.latitude - 30.27468) < 1e-4 && Math.abs(p.longitude - 120.15461) < 1e-4 ? 1 : 0;
            }
            assertEquals(1, converted);
        } finally {
            stand.destroy();
        }
    }
}
