/*
 * Gives each test a fresh MockWebServer on a free local port, wired in through the
 * smartbike.server property before any screen is built, plus helpers to script and inspect it.
 * Tests call answer to map a path to a JSON body, drive the screens, then use waitUntil, form,
 * last and count to wait for and read the recorded requests. signIn and launchMain seed a
 * logged-in user and start the home screen. stopServer destroys that screen before shutting the
 * server down, so no callback outlives it.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dorlazo.smartbike.ui.activity.MainActivity;
import net.dorlazo.smartbike.utils.SPUtils;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The server answered by MockWebServer on 127.0.0.1 through the smartbike.server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The fix that launchMain places, which the feedback test expects back as lat and lon.
     */
    protected static final double LAT = 30.2741, LON = 120.1551;
    protected MockWebServer server;
    /**
     * Maps a path, without its leading slash or query, to the body to return. It is concurrent
     * because the dispatcher reads it on the server's threads while tests write it.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds every request in arrival order; copy-on-write lets last and count iterate while the
     * server thread appends.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected Application app;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                requests.add(r);
                String body = answers.get(path(r));
                // A path with no scripted answer gets a 404 with no body.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Port 0 lets the system pick a free port, so runs do not collide.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // url("/") gives the base address ending in a slash.
        System.setProperty("smartbike.server", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        // Destroying the home screen unregisters it from EventBus and stops its ride polling.
        if (mainController != null && !mainController.get().isDestroyed()) {
            // Skipped when the test has already destroyed the screen.
            mainController.pause().stop().destroy();
        }
        server.shutdown();
    }

    static String path(RecordedRequest r) {
        // "/user/info?a=1" becomes "user/info"; the ? is escaped because split takes a regex.
        return r.getPath().substring(1).split("\\?")[0];
    }

    /** A signed-in user with deposit and certification, idle, with the given balance. */
    protected void signIn(String money) {
        // The login flag, id and token go straight into preferences. The user/info answer carries
        // certification and deposit as set, biking_state 0 for an idle user, and the given money.
        SPUtils.putInt(app, "user_is_login", 1);
        SPUtils.putString(app, "user_id", "7");
        SPUtils.putString(app, "user_token", "K");
        answer("user/info", "{\"status\":\"1\",\"data\":{\"nick_name\":\"林一\",\"is_cert\":\"1\",\"deposit_state\":\"1\","
                + "\"is_pass_admin\":\"0\",\"money\":\"" + money + "\",\"deposit\":\"99.00\",\"biking_state\":\"0\",\"free_biking_time\":1}}");
    }

    protected void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Runs the main looper until the condition holds: answers come back from OkHttp's threads. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 8 s of wall time and fails the test.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers the callbacks that network threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Waits for the request to that path and returns its form fields. */
    protected Map<String, String> form(final String path) throws Exception {
        waitUntil(() -> last(path) != null);
        Map<String, String> fields = new HashMap<>();
        // readUtf8 consumes the recorded body buffer, so each request's body can be read only
        // once.
        for (String pair : last(path).getBody().readUtf8().split("&")) {
            // Limit 2 keeps any '=' inside a value, and a bare key gets "": "a=1&b=x%3Dy&c" yields
            // a=1, b=x=y and c="".
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    protected RecordedRequest last(String path) {
        RecordedRequest found = null;
        // Scans every request and keeps the latest match, so a retry's request replaces the first.
        for (RecordedRequest r : requests) {
            if (path(r).equals(path)) {
                found = r;
            }
        }
        return found;
    }

    protected int count(String path) {
        int n = 0;
        for (RecordedRequest r : requests) {
            n += path(r).equals(path) ? 1 : 0;
        }
        return n;
    }

    protected static String toast() {
        // null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sets the fix that the device's GPS reports. */
    protected void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Sets the device's fix and starts the home screen as the splash hands on to it, permissions granted at the prompt. */
    protected MainActivity launchMain() throws Exception {
        fix(LAT, LON);
        // setup runs create, start and resume; the permission answer then follows, as when the
        // user accepts the prompt.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        shadowOf(app).grantPermissions(perms);
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return main;
    }
}
