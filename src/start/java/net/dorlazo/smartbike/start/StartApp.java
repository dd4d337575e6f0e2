package net.dorlazo.smartbike.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the server stand-in from stubs/ and launches the app under Robolectric (its host here)
 * as a phone's launcher would, follows the splash screen to the home screen, then prints what the home screen shows
 * and writes target/home.png.
 * Run: mvn -q -Pstart test   (server port: -Dsmartbike.port=8090)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from -Dsmartbike.port, and is 8090 when that is unset.
        int port = Integer.getInteger("smartbike.port", 8090);
        Process server = runServer(ProcessBuilder.Redirect.INHERIT, port);
        try {
            System.setProperty("smartbike.server", "http://127.0.0.1:" + port + "/");
            Application app = RuntimeEnvironment.getApplication();
            // The device's fix, near the stand-in's bikes.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.2741);
            fix.setLongitude(120.1551);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

            // The launch intent names the activity that the manifest marks as launcher;
            // activityClass turns its component name into a class to build.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            // The splash hands on to the home screen: at once, or after showing a cached splash push.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent home = shadowOf(splash).getNextStartedActivity();
            MainActivity main = (MainActivity) Robolectric.buildActivity(activityClass(home), home).setup().get();
            // The user grants location and camera at the first prompt.
            String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(perms);
            int[] granted = new int[perms.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(MainActivity.REQUEST_CODE, perms, granted);

            AMap map = ((MapView) main.findViewById(R.id.map_view_main)).getMap();
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s of wall time, idling the looper each round so answers posted
            // from network threads are delivered. It stops once at least two markers exist: the
            // centre marker plus one bike.
            while (System.currentTimeMillis() < end && map.getMapScreenMarkers().size() < 2) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more idle flushes anything posted after the last check.
            shadowOf(Looper.getMainLooper()).idle();

            TextView banner = main.findViewById(R.id.tv_index_notification_text);
            TextView name = main.findViewById(R.id.tv_navigation_user_nick_name);
            System.out.println("Home screen");
            // The null check covers a layout without the banner view.
            System.out.println("  notice banner : " + (banner == null ? "(none)" : banner.getText()));
            System.out.println("  drawer user   : " + name.getText());
            // Every marker but the centre marker is a bike.
            System.out.println("  bike markers  : " + Math.max(0, map.getMapScreenMarkers().size() - 1));
            // The decor view covers the whole window.
            screenshot(main.getWindow().getDecorView(), new File("target/home.png"));
        } finally {
            server.destroy();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Class.forName loads the named activity, and asSubclass fails at once if it is not an
        // Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Runs the server stand-in from stubs/ on 127.0.0.1 at that port, its output to log, and waits until it answers. */
    public static Process runServer(ProcessBuilder.Redirect log, int port) throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/server/bikeserver.py", String.valueOf(port))
                .redirectOutput(log).redirectError(log).start();
        // Makes up to 100 connection attempts 100 ms apart, about 10 s. The first accepted
        // connection proves the server is listening, and try-with-resources closes that probe
        // socket.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return server;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        // On timeout the process is destroyed so it does not outlive the failed start.
        server.destroy();
        throw new IllegalStateException("server stand-in did not start on port " + port);
    }

    private static void screenshot(View root, File file) {
        try {
            // A window with zero width or height makes createBitmap throw, and the catch reports
            // that instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot    : " + file.getPath());
        } catch (Throwable e) {
            System.out.println("  screenshot    : not drawn here (" + e + ")");
        }
    }
}
