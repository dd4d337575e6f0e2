/*
 * Checks the invite flow and a result screen with Robolectric. invite() signs in as owner 9, sets
 * a canned share answer and opens InviteActivity. The tests then check the MD5-signed share
 * request and the chooser link, the WeChat session and timeline requests caught by a recording
 * proxy, the details web page, and the recharge result texts. invite() must run before each invite
 * check, because the activity reads its preferences and the share answer when it is set up.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dorlazo.smartbike.app.BaseApplication;
import net.dorlazo.smartbike.ui.activity.InviteActivity;
import net.dorlazo.smartbike.ui.activity.NotificationActivity;
import net.dorlazo.smartbike.ui.activity.RechargeActivity;
import net.dorlazo.smartbike.ui.activity.WebViewActivity;
import net.dorlazo.smartbike.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InviteTest extends AppTestBase {
    /**
     * The expected shared link: the answered share_url with the stored owner id appended as the
     * ownerid query.
     */
    private static final String URL = "http://s.example/i?ownerid=9";

    private InviteActivity invite() {
        signIn("1");
        SPUtils.putString(app, "owner_id", "9");
        answer("share", "{\"status\":\"1\",\"data\":{\"share_url\":\"http://s.example/i\",\"share_title\":\"T\",\"share_description\":\"D\"}}");
        return Robolectric.buildActivity(InviteActivity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Builds the activity through setup, so it has been created, started and resumed before
        // the test reads its views.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String title(Activity a, int id) {
        return ((Toolbar) a.findViewById(id)).getTitle().toString();
    }

    /** The MD5 sign rule: the signed share request, then the link through the system chooser. */
    @Test
    public void sharesLinkThroughChooserWithSignedRequest() throws Exception {
        InviteActivity a = invite();
        a.findViewById(R.id.ll_share_with_link).performClick();
        // Fields of the share request, read after the click that sends it.
        Map<String, String> f = form("share");
        StringBuilder md5 = new StringBuilder();
        // Recomputes the sign as MD5 of user_id, timestamp, token and owner_id joined by '|' in
        // that order. The timestamp is taken from the request itself, so only the rule can differ.
        for (byte b : MessageDigest.getInstance("MD5").digest(("user_id=7|timestamp=" + f.get("timestamp") + "|token=K|owner_id=9").getBytes("UTF-8"))) {
            // %02x pads each byte to two lower-case hex digits, for example 0x0a becomes "0a",
            // giving 32 characters in all.
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), f.get("sign"));
        assertEquals("7", f.get("user_id"));
        // The timestamp is in seconds and must be within 60 seconds of now.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(f.get("timestamp")), 60);
        // One-element array, so the lambda can keep the intent it found.
        Intent[] c = new Intent[1];
        waitUntil(() -> (c[0] = nextStarted(a)) != null);
        assertEquals(Intent.ACTION_CHOOSER, c[0].getAction());
        Intent send = c[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the ending is checked: the share text ends in " : " followed by the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : " + URL));
    }

    /** Chat and Moments each get the page through the WeChat SDK (not installed: nothing opens). */
    @Test
    public void sharesToWeChatChatAndMoments() throws Exception {
        InviteActivity a = invite();
        IWXAPI real = BaseApplication.wxApi;
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy records each sendReq argument, then forwards every call to the real API, so
        // the behaviour without WeChat installed is unchanged.
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, x) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) x[0]);
            return m.invoke(real, x);
        });
        a.findViewById(R.id.ll_share_to_wechat_friend).performClick();
        waitUntil(() -> sent.size() == 1);
        a.findViewById(R.id.ll_share_to_wechat_friend_circle).performClick();
        waitUntil(() -> sent.size() == 2);
        // The first click shares to a chat session, the second to Moments (timeline), and only the
        // second request's link and title are compared.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        assertEquals(URL, ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
        assertEquals("T", sent.get(1).message.title);
        // Without WeChat installed, no dialog is left showing and no activity is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(a));
    }

    /** The details link opens the web page screen, which titles and loads it. */
    @Test
    public void detailsOpenWebPage() {
        InviteActivity a = invite();
        a.findViewById(R.id.tv_invite_detail).performClick();
        // The intent started by the details link is used as-is to build the web page screen.
        WebViewActivity w = open(WebViewActivity.class, nextStarted(a));
        assertEquals("活动说明", title(w, R.id.toolbar_web_view));
        assertEquals("http://www.bikeshare.example/share/app/invite?ownerid=9",
                shadowOf((WebView) w.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
    }

    /** The result screen shows what the recharge screen fills in. */
    @Test
    public void resultScreenShowsCallersText() {
        RechargeActivity r = open(RechargeActivity.class, new Intent());
        // Called directly, not through a recharge, so only the texts this method puts into the
        // intent are checked.
        r.jumpToNotificationActivity();
        NotificationActivity n = open(NotificationActivity.class, nextStarted(r));
        assertEquals("充值结果", title(n, R.id.toolbar_notification));
        assertEquals("充值成功", ((TextView) n.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("200.0元", ((TextView) n.findViewById(R.id.tv_notification_sum)).getText().toString());
    }
}
