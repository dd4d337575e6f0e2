/*
 * Drives MainActivity and the screens it opens with Robolectric against canned server answers. It
 * checks stored preferences, map markers and routes, header notices, drawer navigation,
 * connectivity handling and the back key. The helpers read state back: prefs joins stored strings,
 * banner reads the header notice, and bike and tap find and click markers by latitude. info
 * answers user/info with a fresh nickname, then launches or resumes main and waits until that
 * nickname is stored. main stays null until a test launches it, and info uses that to choose
 * between launching and a pause/resume.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;

import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.bean.Constants;
import net.dorlazo.smartbike.ui.activity.*;
import net.dorlazo.smartbike.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTestBase {
    /**
     * NEAR is 0.0027 degrees of latitude north of the fix, about 0.0027 × 111 km ≈ 300 m, which
     * matches the route distance asserted later. FAR is a whole degree away, far enough for route
     * planning to refuse it.
     */
    private static final double NEAR = LAT + 0.0027, FAR = LAT + 1;
    private MainActivity main;
    /**
     * Counter behind the nicknames N1, N2 and so on. Each info call gets a name no earlier answer
     * carried, so its wait cannot be satisfied by a stale value.
     */
    private int k;

    private AMap map() {
        return ((MapView) main.findViewById(R.id.map_view_main)).getMap();
    }

    /**
     * Appends each key's stored string followed by '|', so three keys give "a|b|c|". That is why
     * every expected string ends with a bar.
     */
    private String prefs(String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            s.append(SPUtils.getString(app, key)).append('|');
        }
        return s.toString();
    }

    private String started() {
        return nextStarted(main).getComponent().getClassName();
    }

    private View head(int id) {
        // The nickname and avatar views live in the drawer's first header view, not in the
        // activity layout.
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(id);
    }

    private String banner() {
        TextView t = ((FrameLayout) main.findViewById(R.id.fl_index_header_content_fragment)).findViewById(R.id.tv_index_notification_text);
        // Returns null when the header container holds no notice text view. Tests use the null to
        // assert that no notice is shown.
        return t == null ? null : t.getText().toString();
    }

    /**
     * Builds one bike entry per latitude, all at LON with coords_type "0" and the same bike
     * number. A comma is added only before the second and later entries, so bikes(NEAR, FAR)
     * answers a two-entry list.
     */
    private void bikes(double... lats) {
        String s = "";
        for (double l : lats) {
            s += (s.isEmpty() ? "" : ",") + "{\"lat\":" + l + ",\"lon\":" + LON + ",\"coords_type\":\"0\",\"bike_number\":\"1\"}";
        }
        answer("bike/search", "{\"status\":\"1\",\"data\":{\"bike_list\":[" + s + "]}}");
    }

    private Marker bike(double lat) {
        for (Marker m : map().getMapScreenMarkers()) {
            // Matching on latitude alone is enough here, because NEAR and FAR are a degree apart
            // while the tolerance is 1e-4.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-4) {
                return m;
            }
        }
        return null;
    }

    private Marker tap(double lat) throws Exception {
        // Markers appear only after the asynchronous search answer, so the code waits before
        // looking the marker up.
        waitUntil(() -> bike(lat) != null);
        Marker m = bike(lat);
        // Calls the map's registered marker listener directly, as a real tap would, and returns
        // the marker so callers can inspect its title and info window.
        map().getOnMarkerClickListener().onMarkerClick(m);
        return m;
    }

    private void info(String dep, String cert, String ride) throws Exception {
        String nick = "N" + (++k);
        answer("user/info", "{\"status\":\"1\",\"data\":{\"nick_name\":\"" + nick + "\",\"is_cert\":\"" + cert
                + "\",\"deposit_state\":\"" + dep + "\",\"money\":\"5.00\",\"biking_state\":\"" + ride + "\"}}");
        if (main == null) {
            main = launchMain();
        } else {
            // Resuming an already launched main makes it request user/info again. Relaunching
            // would create a second activity instead.
            mainController.pause().resume();
        }
        // Only the answer set on the line above carries this nickname, so this wait proves that
        // answer has been stored.
        waitUntil(() -> nick.equals(SPUtils.getString(app, "user_nick_name")));
    }

    /** Logged-out defaults, the WeChat API made online; the launcher's splash, with no push, hands on to MainActivity at once. */
    @Test
    public void startDefaultsAndLauncher() {
        // The four values are the logged-out state: the default owner, user 0, the default token
        // and no update asked yet.
        assertEquals(Constants.DEFAULT_OWNER_ID + "|0|YOUR_DEFAULT_USER_TOKEN|0|", prefs("owner_id", "user_id", "user_token", "is_this_ask_update"));
        assertNotNull(BaseApplication.wxApi);
        // Limiting the launcher intent to this package makes the resolve check find this app's
        // entry activity and nothing else.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The started class and the finishing flag are joined into one string, so a single
        // assertion reports both.
        assertEquals(MainActivity.class.getName() + " true", nextStarted(splash).getComponent().getClassName() + " " + splash.isFinishing());
    }

    /** A tapped bike gets the walking route, its time and distance; a map tap clears it. */
    @Test
    public void tappedBikeGetsWalkingRoute() throws Exception {
        // The bike answer is set before launch, so the very first search already returns NEAR.
        bikes(NEAR);
        main = launchMain();
        Marker m = tap(NEAR);
        waitUntil(() -> !map().getPolylines().isEmpty());
        // The title is the walking time and the snippet the distance. The 300 m follows from
        // NEAR's offset.
        assertEquals("4分钟|300米|true", m.getTitle() + "|" + m.getSnippet() + "|" + m.isInfoWindowShown());
        map().getOnMapClickListener().onMapClick(new LatLng(LAT, LON));
        assertTrue(map().getPolylines().isEmpty());
        assertFalse(m.isInfoWindowShown());
    }

    /** Relocate recentres at zoom 17 on where the device is now, clears the route and searches again. */
    @Test
    public void relocateRecentresClearsRouteAndSearches() throws Exception {
        bikes(NEAR);
        main = launchMain();
        Marker m = tap(NEAR);
        waitUntil(() -> !map().getPolylines().isEmpty());
        // Moves the device 0.0024 degrees in both axes, then runs main-looper work queued for the
        // next 3 seconds so the new fix is handled before the click.
        fix(LAT + 0.0024, LON + 0.0024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Snapshot of the search count, so the wait below detects a search caused by the relocate
        // click and not an earlier one.
        int n = count("bike/search");
        main.findViewById(R.id.iv_action_relocation).performClick();
        waitUntil(() -> count("bike/search") > n);
        assertTrue(map().getPolylines().isEmpty());
        assertFalse(m.isInfoWindowShown());
        assertEquals(LAT + 0.0024, map().getCameraPosition().target.latitude, 1e-6);
        assertEquals(LON + 0.0024, map().getCameraPosition().target.longitude, 1e-6);
        assertEquals(17f, map().getCameraPosition().zoom, 0f);
    }

    /** A failed search hides the loading notice; route code 1000 draws, 3003 (far bike) clears and toasts. */
    @Test
    public void searchErrorAndRouteCodes() throws Exception {
        main = launchMain();
        View oval = main.findViewById(R.id.oval_dialog);
        // No bike/search answer is set yet. The wait covers both the request and the oval view
        // going away, because hiding happens only after the answer is handled.
        waitUntil(() -> count("bike/search") > 0 && oval.getVisibility() == View.GONE);
        bikes(NEAR, FAR);
        // Setting the answer alone does nothing. The relocate click forces a new search that
        // returns both bikes.
        main.findViewById(R.id.iv_action_relocation).performClick();
        tap(NEAR);
        waitUntil(() -> !map().getPolylines().isEmpty());
        // FAR is tapped while NEAR's route is drawn, so the empty polylines afterwards show that
        // the refused route also removed the old one.
        tap(FAR);
        waitUntil(() -> "距离过长，无法规划".equals(toast()));
        assertTrue(map().getPolylines().isEmpty());
        assertEquals(View.GONE, oval.getVisibility());
    }

    /** Resume caches the account, names the drawer, resumes ride polling; another status signs out. */
    @Test
    public void resumeRefreshesAccountOrSignsOut() throws Exception {
        signIn("20.00");
        // Deposit paid, certified and riding. The riding state is what makes the home screen start
        // polling bike/state, which the wait below checks.
        info("1", "1", "1");
        assertEquals("N1", ((TextView) head(R.id.tv_navigation_user_nick_name)).getText().toString());
        // The money comes from the user/info answer (5.00), replacing the 20.00 passed to signIn.
        assertEquals("5.00|1|1|", prefs("user_money", "user_is_cert", "user_deposit_state"));
        waitUntil(() -> count("bike/state") > 0);
        // A non-1 status on the next resume signs the user out: the login flag is cleared, user_id
        // is reset to "0", main finishes and phone verification opens.
        answer("user/info", "{\"status\":\"0\"}");
        mainController.pause().resume();
        waitUntil(() -> SPUtils.getInt(app, "user_is_login") == 0);
        assertTrue(main.isFinishing());
        assertEquals("0|", prefs("user_id"));
        assertEquals(PhoneVerifyActivity.class.getName(), started());
    }

    /** Trade info caches settings and splash push and offers the update once, not again after a restart. */
    @Test
    public void tradeInfoCachedAndUpdateOfferedOnce() throws Exception {
        // The JSON is left open inside the card_url value. Each use appends a different suffix
        // ("1", then "2"), so each wait can tell which answer has been stored.
        String trade = "{\"status\":\"1\",\"data\":{\"balance\":\"2.00\",\"check_admin\":\"1\",\"deposit\":\"99.00\",\"down_url\":\"http://dl.example/a.apk\","
                + "\"push_show\":\"1\",\"push_title\":\"T\",\"push_img\":\"I\",\"push_url\":\"U\",\"card_url\":\"C";
        answer("trade/info", trade + "1\"}}");
        main = launchMain();
        waitUntil(() -> "C1".equals(SPUtils.getString(app, "card_url")));
        // is_this_ask_update reads "1" once the update dialog has been offered. The relaunch below
        // relies on it.
        assertEquals("2.00|1|99.00|T|I|U|1|", prefs("min_balance", "check_is_admin", "deposit_account",
                "push_splash_title", "push_splash_image_url", "push_splash_detail_url", "is_this_ask_update"));
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts an intent whose data is the download URL from the answer.
        assertEquals("http://dl.example/a.apk", nextStarted(main).getDataString());
        // A full destroy and a new launch stand for an app restart. The stored preferences carry
        // over between the two.
        mainController.pause().stop().destroy();
        answer("trade/info", trade + "2\"}}");
        main = launchMain();
        waitUntil(() -> "C2".equals(SPUtils.getString(app, "card_url")));
        // The dialog count still includes only the first dialog, so the second start offered no
        // update.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** After the trade info's push is cached, the next start shows its image; a tap makes the home screen open its page once, a start left alone opens none. */
    @Test
    public void splashPushShownAndItsTapOpensThePageOnce() throws Exception {
        // The push image URL points at the test server, so the splash's image request can be
        // counted.
        answer("trade/info", "{\"status\":\"1\",\"data\":{\"balance\":\"2.00\",\"check_admin\":\"0\",\"deposit\":\"99.00\",\"down_url\":\"\","
                + "\"push_show\":\"1\",\"push_title\":\"春季骑行周\",\"push_img\":\"" + server.url("/splash.png") + "\",\"push_url\":\"http://p.example/spring\"}}");
        main = launchMain();
        // The push is cached once have_push_splash_content reads "1". Only after that does a fresh
        // splash show it.
        waitUntil(() -> "1".equals(SPUtils.getString(app, "have_push_splash_content")));
        // The first round taps the image and the second leaves it alone. Each round destroys main
        // and builds a fresh splash.
        for (boolean tapped : new boolean[]{true, false}) {
            mainController.pause().stop().destroy();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            if (tapped) {
                // The click is sent only after the splash has requested the image.
                waitUntil(() -> count("splash.png") > 0);
                splash.findViewById(R.id.iv_splash_image).performClick();
            } else {
                // Runs 3 seconds of main-looper time, so the untouched splash hands on to
                // MainActivity by itself.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            assertEquals(MainActivity.class.getName() + " true", nextStarted(splash).getComponent().getClassName() + " " + splash.isFinishing());
            main = launchMain();
            String pages = "";
            // Drains every intent the new main started and keeps only those carrying web_url, so
            // other starts cannot disturb the comparison.
            for (Intent i; (i = nextStarted(main)) != null; ) {
                pages += i.hasExtra("web_url") ? i.getComponent().getClassName() + " " + i.getStringExtra("tool_bar_title") + " " + i.getStringExtra("web_url") : "";
            }
            // The tapped round expects exactly one page with the push title and URL. The untouched
            // round runs after it and expects none, so the page is opened only once.
            assertEquals(tapped ? WebViewActivity.class.getName() + " 春季骑行周 http://p.example/spring" : "", pages);
        }
    }

    /** The deposit notice in the header; its tap opens phone verification, or verification when signed in. */
    @Test
    public void noticeBannerAndItsTap() throws Exception {
        // No deposit, not certified, not riding.
        info("0", "0", "0");
        assertEquals(app.getString(R.string.text_index_notification_need_deposit), banner());
        // The notice is the first child of the header container. The same view is clicked twice,
        // before and after the login flag changes.
        View notice = ((FrameLayout) main.findViewById(R.id.fl_index_header_content_fragment)).getChildAt(0);
        notice.performClick();
        assertEquals(PhoneVerifyActivity.class.getName(), started());
        // Setting the login flag directly in preferences changes where the same notice leads,
        // without a real login.
        SPUtils.putInt(app, "user_is_login", 1);
        notice.performClick();
        assertEquals(VerificationActivity.class.getName(), started());
    }

    /** Notice order (site user with deposit 0.00: certification only; else deposit first) and its return after a clear. */
    @Test
    public void noticeOrderAndReturnAfterClear() throws Exception {
        String cert = app.getString(R.string.text_index_notification_need_certification);
        // Admin check on with a 0.00 deposit: only certification is asked for.
        SPUtils.putString(app, "check_is_admin", "1");
        SPUtils.putString(app, "deposit_account", "0.00");
        // Each info call resumes main, so the banner is worked out again from the new answer and
        // the stored settings.
        info("0", "0", "0");
        assertEquals(cert, banner());
        info("0", "1", "0");
        assertNull(banner());
        // With the admin check off, the deposit notice wins even though the user is also
        // uncertified.
        SPUtils.putString(app, "check_is_admin", "0");
        info("0", "0", "0");
        assertEquals(app.getString(R.string.text_index_notification_need_deposit), banner());
        info("1", "1", "0");
        assertNull(banner());
        // Deposit paid but certification dropped brings the certification notice back after it had
        // been cleared.
        info("1", "0", "0");
        assertEquals(cert, banner());
    }

    /** Each drawer item, the toolbar guide and the avatar open their screens; the default avatar shows in the drawer and on the user info screen. */
    @Test
    public void drawerAndToolbarOpenTheirScreens() throws Exception {
        main = launchMain();
        // Compares the resource the avatar drawable was created from, not the pixels.
        assertEquals(R.mipmap.ic_default_avatar, shadowOf(((ImageView) head(R.id.iv_user_avatar)).getDrawable()).getCreatedFromResId());
        Menu nav = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // ids and to are parallel arrays: ids[i] must open to[i], so the two orders must be edited
        // together.
        int[] ids = {R.id.menu_nav_wallet, R.id.menu_nav_credit, R.id.menu_nav_journey, R.id.menu_nav_guiding, R.id.menu_nav_invite, R.id.menu_nav_setting};
        Class<?>[] to = {WalletActivity.class, CreditActivity.class, BikingRecordActivity.class, WebViewActivity.class, InviteActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            nav.performIdentifierAction(ids[i], 0);
            assertEquals(to[i].getName(), started());
        }
        ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().performIdentifierAction(R.id.action_guiding, 0);
        Intent web = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the URL's content is checked, by the word "guide".
        assertTrue(web.getStringExtra("web_url").contains("guide"));
        head(R.id.iv_user_avatar).performClick();
        assertEquals(PhoneVerifyActivity.class.getName(), started());
        // The avatar routes by the stored login flag: phone verification when logged out, the user
        // info screen when logged in.
        SPUtils.putInt(app, "user_is_login", 1);
        head(R.id.iv_user_avatar).performClick();
        assertEquals(UserInfoActivity.class.getName(), started());
        // UserInfoActivity is built on its own, because only the started intent's class was
        // checked above.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(R.mipmap.ic_default_avatar, shadowOf(((ImageView) info.findViewById(R.id.iv_user_info_avatar)).getDrawable()).getCreatedFromResId());
    }

    /** The connectivity broadcast hides the unlock button offline; online it refreshes user info. */
    @Test
    public void networkChangeHidesUnlockOrRefreshes() throws Exception {
        signIn("20.00");
        main = launchMain();
        // Waits until the signed-in money is stored, so the launch's own user/info refresh has
        // finished before the network changes.
        waitUntil(() -> "20.00".equals(SPUtils.getString(app, "user_money")));
        View unlock = main.findViewById(R.id.iv_action_unlock);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline for the broadcast receiver.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> unlock.getVisibility() == View.INVISIBLE);
        assertEquals("无网络连接, 请检查网络设置", toast());
        // Snapshot before going online, so the wait below needs a fresh user/info request.
        int n = count("user/info");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> count("user/info") > n && unlock.getVisibility() == View.VISIBLE);
    }

    /** The first back press toasts and keeps the screen, and the flag resets after 2 s (a second press calls System.exit). */
    @Test
    public void firstBackPressToastsAndResets() throws Exception {
        main = launchMain();
        // Reads the static isExit field by reflection; get(null) works only because the field is
        // static.
        Field exit = MainActivity.class.getDeclaredField("isExit");
        exit.setAccessible(true);
        // Two rounds: the second waits for the flag to reset, so its press is again a first press
        // and does not reach System.exit.
        for (int i = 0; i < 2; i++) {
            waitUntil(() -> !(Boolean) exit.get(null));
            // Toasts are cleared, so toast() reads this press's message and not the previous one.
            ShadowToast.reset();
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(app.getString(R.string.text_click_again_exit), toast());
            assertFalse(main.isFinishing());
        }
    }
}
