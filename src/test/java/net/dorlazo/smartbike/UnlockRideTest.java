/*
 * Covers unlocking and riding from the home screen. This includes the gate checks before the
 * scanner opens, the scanner and manual-input screens with their torch, the unlock answers,
 * ride-state polling, returning a bike with the finish page, and the lock-code screen. ready()
 * signs in, caches the trade settings, launches main and clears the intents started during launch.
 * poll() rewrites the biking state in the current user/info answer, sets the ride state and
 * resumes main so it polls again. started() keeps what it finds in got. cam is set only by
 * flash(), and lit() reports the torch only after that.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mylhyl.zxing.scanner.ScannerView;

import java.util.Map;

import net.dorlazo.smartbike.event.ManualUnlockEvent;
import net.dorlazo.smartbike.ui.activity.LockCodeActivity;
import net.dorlazo.smartbike.ui.activity.MainActivity;
import net.dorlazo.smartbike.ui.activity.ManualInputActivity;
import net.dorlazo.smartbike.ui.activity.UnlockActivity;
import net.dorlazo.smartbike.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UnlockRideTest extends AppTestBase {
    /**
     * AT is the "|lon|lat" suffix expected after a bike number in unlock and return forms, with
     * longitude first. CERT and DEP are the gate toasts.
     */
    private static final String AT = "|" + LON + "|" + LAT, CERT = "您还未完成实名认证, 点击前往认证", DEP = "您还未缴纳押金, 点击前往缴纳";
    private MainActivity m;
    /**
     * One-element array, so the method reference started can store the intent it finds for later
     * assertions.
     */
    private final Intent[] got = new Intent[1];
    private CameraManager cam;

    /** Signed-in idle user with trade settings cached and the location fix taken. */
    private void ready() throws Exception {
        signIn("20.00");
        answer("trade/info", "{\"status\":\"1\",\"data\":{\"deposit\":\"99.00\",\"balance\":\"2.00\",\"check_admin\":\"0\",\"down_url\":\"\",\"push_show\":\"0\"}}");
        m = launchMain();
        // All three conditions must hold before a test starts: a search was made, the minimum
        // balance is cached, and the money is stored.
        waitUntil(() -> count("bike/search") > 0 && "2.00".equals(SPUtils.getString(app, "min_balance")) && "20.00".equals(SPUtils.getString(app, "user_money")));
        // Clears intents started during launch, so later nextStarted calls see only what the test
        // caused.
        shadowOf(m).clearNextStartedActivities();
    }

    /** Back on the home screen with the server reporting that biking state and that ride state. */
    private void poll(String biking, String lock, String status) {
        // Replaces the single digit after biking_state in the current answer and keeps every other
        // field. For example, "biking_state":"0" becomes "biking_state":"1". A missing or
        // multi-digit value would not be rewritten correctly.
        answer("user/info", answers.get("user/info").replaceAll("biking_state\":\"\\d", "biking_state\":\"" + biking));
        state(lock, status);
        mainController.pause().resume();
    }

    private void state(String lock, String status) {
        // Fixed ride values: fee 1.00, total time 9, remaining 19.00, used free time 1 and left
        // free time 3. The finish-page check reads these back as "1.00 9 19.00 3 1".
        answer("bike/state", "{\"status\":\"1\",\"data\":{\"lock_type\":\"" + lock + "\",\"ride_status\":\"" + status + "\",\"bike_number\":\"10001\","
                + "\"ride_time\":\"5\",\"order_money\":\"1.00\",\"end_total_time\":\"9\",\"remain_money\":\"19.00\",\"used_free_time\":1,\"left_free_time\":3}}");
    }

    /**
     * kv holds key/value pairs stored before the click. Stored values persist between calls, so
     * each gate call in a test changes only what differs from the call before.
     */
    private String gate(String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            SPUtils.putString(app, kv[i], kv[i + 1]);
        }
        ShadowToast.reset();
        m.findViewById(R.id.iv_action_unlock).performClick();
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        // Joins the toast and the started screen's short name with its request code. A null toast
        // shows as "null", and an activity started without a result request shows code -1.
        return toast() + "|" + (r == null ? "" : name(r.intent) + r.requestCode);
    }

    private void unlock(String answer) throws Exception {
        int n = count("bike/unlock");
        if (answer != null) {
            answer("bike/unlock", answer);
        }
        // Posts the same event the typed-number path uses, skipping the input screen. Bike 10001
        // is unlocked.
        EventBus.getDefault().post(new ManualUnlockEvent(false, "10001"));
        // n was taken before posting, so the wait needs a new unlock request.
        waitUntil(() -> count("bike/unlock") > n);
    }

    private boolean started() {
        return (got[0] = nextStarted(m)) != null;
    }

    private static String name(Intent i) {
        // The greedy ".*\\." removes everything up to the last dot, leaving the simple class name.
        return i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String shown() {
        // Empty when no dialog has been shown since the last reset.
        return dialog() == null ? "" : dialog().getContentView().getText().toString();
    }

    private void flash() {
        // Registers camera "0" with a flash unit. Until this runs cam is null, and lit() adds
        // nothing to torch labels.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cam = app.getSystemService(CameraManager.class)).addCamera("0", c);
    }

    /**
     * Clicks the torch button twice and returns the label (and torch mode) after each click, as
     * "after first|after second".
     */
    private String torch(Activity a, int button, int label) {
        a.findViewById(button).performClick();
        String on = text(a, label) + lit();
        a.findViewById(button).performClick();
        return on + "|" + text(a, label) + lit();
    }

    private String lit() {
        return cam == null ? "" : " " + shadowOf(cam).getTorchMode("0");
    }

    private View panel() {
        // The ride panel is found through its bike-number view in the header, and this returns
        // null when no ride panel is shown.
        return ((ViewGroup) m.findViewById(R.id.fl_index_header_content_fragment)).findViewById(R.id.tv_biking_bike_number);
    }

    private int unlockButton() {
        return m.findViewById(R.id.iv_action_unlock).getVisibility();
    }

    private static String extras(Intent i) {
        // Order: fee, total time, wallet remainder, free card count, then used count.
        return name(i) + " " + i.getStringExtra("finish_biking_fee") + " " + i.getStringExtra("finish_total_time") + " " + i.getStringExtra("finish_wallet_remain")
                + " " + i.getStringExtra("finish_wallet_free_card_count") + " " + i.getStringExtra("finish_wallet_free_card_used_count");
    }

    /** A ready user's unlock button opens the scanner for a result; the scanned number is unlocked at the fix. */
    @Test
    public void scannedNumberIsUnlockedAtTheFix() throws Exception {
        ready();
        m.findViewById(R.id.iv_action_unlock).performClick();
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        // The scanner is started for a result with MainActivity.REQUEST_CODE, which the gate
        // strings expect to be 1001.
        assertEquals("UnlockActivity" + MainActivity.REQUEST_CODE, name(r.intent) + r.requestCode);
        UnlockActivity u = Robolectric.buildActivity(UnlockActivity.class, r.intent).setup().get();
        ((ScannerView) u.findViewById(R.id.scanner_view)).onDecoded("10001");
        assertTrue(u.isFinishing());
        // Hands the scanner's result back to main, which then sends the unlock with the current
        // fix.
        shadowOf(m).receiveResult(r.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        Map<String, String> f = form("bike/unlock");
        assertEquals("10001" + AT, f.get("bike_number") + "|" + f.get("lon") + "|" + f.get("lat"));
    }

    /** The unlock gate's branches in their order. */
    @Test
    public void unlockGateBranches() throws Exception {
        ready();
        // Admin check on and not certified: certification is asked for first.
        assertEquals(CERT + "|VerificationActivity-1", gate("check_is_admin", "1", "user_is_cert", "0"));
        // Certified but not passed as staff: only a toast, nothing starts.
        assertEquals("您还未通过员工认证，请联系相关负责人|", gate("user_is_cert", "1"));
        assertEquals(DEP + "|VerificationActivity-1", gate("user_is_pass_admin", "1", "user_deposit_state", "0"));
        // A 0.00 deposit lets an admin-checked user through to the scanner even though the deposit
        // is unpaid.
        assertEquals("null|UnlockActivity1001", gate("deposit_account", "0.00"));
        // With the admin check off, the deposit comes before certification.
        assertEquals(DEP + "|VerificationActivity-1", gate("check_is_admin", "0", "user_is_cert", "0"));
        assertEquals(CERT + "|VerificationActivity-1", gate("user_deposit_state", "1"));
        // 1.99 is below the cached minimum balance of 2.00, so the recharge screen opens. 2.00
        // itself passes on the next line.
        assertEquals("余额不足，请先充值|RechargeActivity-1", gate("user_is_cert", "1", "user_money", "1.99"));
        assertEquals("null|UnlockActivity1001", gate("user_money", "2.00"));
        // Offline is refused with a toast before any other branch is reached.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("无网络连接, 请检查网络设置|", gate());
    }

    /** Torch labels, switching between scanning and typing, an empty number refused. */
    @Test
    public void inputScreensTorchAndSwitch() {
        UnlockActivity u = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // No camera is registered yet, so only the labels change.
        assertEquals("手电筒 关|手电筒 开", torch(u, R.id.ll_flash, R.id.tv_scan_flash_light_text));
        u.findViewById(R.id.ll_manual_input).performClick();
        // Switching to manual input finishes the scanner, so only one of the two screens stays
        // open.
        assertEquals("ManualInputActivity true", name(nextStarted(u)) + " " + u.isFinishing());
        flash();
        ManualInputActivity i = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
        // With the flash camera, the first click turns the torch on (true) and the second turns it
        // off (false).
        assertEquals("手电筒 关 true|手电筒 开 false", torch(i, R.id.ll_manual_input_flash, R.id.tv_manual_input_text));
        i.findViewById(R.id.btn_manual_input_submit).performClick();
        // An empty number only toasts, and the screen stays open.
        assertEquals("请输入完整的车牌号码 false", toast() + " " + i.isFinishing());
        i.findViewById(R.id.ll_scan_qrcode).performClick();
        assertEquals("UnlockActivity true", name(nextStarted(i)) + " " + i.isFinishing());
    }

    /** The typed number reaches the home screen, which unlocks it at the fix; switching back to scanning keeps the home screen's request. */
    @Test
    public void typedNumberIsUnlockedByTheHomeScreen() throws Exception {
        ready();
        ManualInputActivity i = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
        ((EditText) i.findViewById(R.id.manual_input_view)).setText("10002");
        // The typed number goes to the already launched main, which sends the unlock with the fix.
        i.findViewById(R.id.btn_manual_input_submit).performClick();
        assertTrue(i.isFinishing());
        Map<String, String> f = form("bike/unlock");
        assertEquals("10002" + AT, f.get("bike_number") + "|" + f.get("lon") + "|" + f.get("lat"));
        m.findViewById(R.id.iv_action_unlock).performClick();
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        Activity a = Robolectric.buildActivity(UnlockActivity.class, r.intent).setup().get();
        // Switches scanner to manual input and back. Each hop must carry
        // FLAG_ACTIVITY_FORWARD_RESULT, so the last scanner answers main's original request.
        for (int id : new int[]{R.id.ll_manual_input, R.id.ll_scan_qrcode}) {
            a.findViewById(id).performClick();
            Intent next = nextStarted(a);
            assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // Each next screen is built from the class named in the intent it received.
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        ((ScannerView) a.findViewById(R.id.scanner_view)).onDecoded("10001");
        int n = count("bike/unlock");
        // The result is delivered against main's first intent, proving the request survived both
        // switches.
        shadowOf(m).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitUntil(() -> count("bike/unlock") > n);
        assertEquals("10001", form("bike/unlock").get("bike_number"));
    }

    /** The unlock answer: onUnlockSuccess's branches; the unlock error toast. */
    @Test
    public void unlockAnswers() throws Exception {
        ready();
        // No unlock answer set: only the network-failure toast appears.
        unlock(null);
        waitUntil(() -> "开锁失败, 请检查网络或重试".equals(toast()));
        // Status 0 with a message shows that message in a dialog.
        unlock("{\"status\":\"0\",\"msg\":\"车辆使用中\"}");
        waitUntil(() -> "开锁失败（车辆使用中)".equals(shown()));
        // Status 0 with data only closes the dialog and starts nothing.
        unlock("{\"status\":\"0\",\"data\":{\"bike_pswd\":\"1234\",\"bike_number\":\"10001\"}}");
        waitUntil(() -> !dialog().isShowing());
        assertNull(nextStarted(m));
        // Status 1 with a password opens the lock-code screen with that code and number.
        unlock("{\"status\":\"1\",\"data\":{\"bike_pswd\":\"1234\",\"bike_number\":\"10001\"}}");
        waitUntil(this::started);
        assertEquals("LockCodeActivity 1234 10001", name(got[0]) + " " + got[0].getStringExtra("lock_code") + " " + got[0].getStringExtra("bike_number"));
        // The ride state is set first, so the polling after a smart-lock unlock reports riding.
        state("1", "1");
        // An empty password means a smart lock: the progress dialog shows, and it is closed once
        // the ride panel appears.
        unlock("{\"status\":\"1\",\"data\":{\"bike_pswd\":\"\",\"bike_number\":\"10001\"}}");
        waitUntil(() -> panel() != null);
        assertEquals("正在开锁，若车锁已打开即可骑行", shown());
        assertFalse(dialog().isShowing());
    }

    /** Riding shows the ride panel in the header; status 2 ends the ride and opens the finish page. */
    @Test
    public void rideShowsPanelThenFinishPage() throws Exception {
        ready();
        // Riding, smart lock (type 1), ride status 1.
        poll("1", "1", "1");
        waitUntil(() -> panel() != null);
        assertEquals("车号: 10001 " + View.INVISIBLE, ((TextView) panel()).getText() + " " + unlockButton());
        // The return button stays hidden for lock type 1. Type 0 shows it.
        assertEquals(View.GONE, m.findViewById(R.id.btn_biking_return_bike).getVisibility());
        poll("1", "1", "2");
        waitUntil(this::started);
        // Status 2 ends the ride, and the finish page receives the values set in state().
        assertEquals("FinishBikingActivity 1.00 9 19.00 3 1", extras(got[0]));
        // After the ride, the panel is removed and the unlock button comes back.
        waitUntil(() -> panel() == null && unlockButton() == View.VISIBLE);
    }

    /** onGetStateSuccess: status 2 while not riding opens nothing; status 3 shows the broken-lock dialog and ends the unlock progress. */
    @Test
    public void rideStateRules() throws Exception {
        ready();
        // Biking state 2 means not riding, so ride status 2 opens nothing.
        poll("2", "1", "2");
        waitUntil(() -> count("bike/state") > 0);
        poll("2", "1", "3");
        waitUntil(() -> "车锁已损坏，开锁失败".equals(shown()));
        assertEquals(View.VISIBLE, unlockButton());
        assertNull(nextStarted(m));
        // A smart lock found broken while the unlock progress runs: its ticker ends with its own dialog.
        ShadowDialog.reset();
        unlock("{\"status\":\"1\",\"data\":{\"bike_pswd\":\"\",\"bike_number\":\"10001\"}}");
        waitUntil(() -> "车锁已损坏，开锁失败".equals(shown()));
        // After 1.5 s of real time and a looper run, nothing may be logged under the
        // MaterialDialog tag, so the finished ticker does no further dialog work.
        ShadowLog.clear();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowLog.getLogsForTag("MaterialDialog").size());
    }

    /** Before the first fix, the ride panel shows with no location and goes when the ride ends. */
    @Test
    public void rideReportedBeforeTheFix() throws Exception {
        signIn("20.00");
        // Sets riding by replacing "0", which assumes the signed-in answer currently says not
        // riding.
        answer("user/info", answers.get("user/info").replace("biking_state\":\"0", "biking_state\":\"1"));
        state("1", "1");
        // Built directly instead of through launchMain, so no fix is taken. The controller is
        // stored so poll can pause and resume it.
        m = (mainController = Robolectric.buildActivity(MainActivity.class).setup()).get();
        waitUntil(() -> panel() != null);
        shadowOf(m).clearNextStartedActivities();
        poll("1", "1", "2");
        waitUntil(this::started);
        assertEquals("FinishBikingActivity", name(got[0]));
        assertNull(panel());
    }

    /** Destroyed during a ride after saving its state, the home screen closes without another bike search. */
    @Test
    public void destroyedDuringRide() throws Exception {
        ready();
        poll("1", "1", "1");
        waitUntil(() -> panel() != null);
        int n = count("bike/search");
        // State is saved before destroy, as the system would do, during an active ride.
        mainController.pause().stop().saveInstanceState(new Bundle()).destroy();
        // Leaves 300 ms of real time for any late search, then requires the count to be unchanged.
        Thread.sleep(300);
        assertEquals(n, count("bike/search"));
    }

    /** A password-lock ride is returned from the panel and the finish page shows the return's fee. */
    @Test
    public void passwordLockRideReturnedFromPanel() throws Exception {
        ready();
        // Lock type 0 is a password lock, which shows the return button.
        poll("1", "0", "1");
        waitUntil(() -> panel() != null);
        answer("bike/return", "{\"status\":\"1\",\"data\":{\"order_money\":\"2.50\",\"end_total_time\":\"30\",\"remain_money\":\"17.50\",\"used_free_time\":0,\"left_free_time\":2}}");
        View b = m.findViewById(R.id.btn_biking_return_bike);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        Map<String, String> f = form("bike/return");
        // The return form carries the ride's bike number and the fix.
        assertEquals("10001" + AT, f.get("bike_number") + "|" + f.get("lon") + "|" + f.get("lat"));
        waitUntil(this::started);
        assertEquals("FinishBikingActivity 2.50 30 17.50 2 0", extras(got[0]));
        assertEquals(View.VISIBLE, unlockButton());
    }

    /** Code and bike number, torch, insurance link, leave-confirm dialog. */
    @Test
    public void lockCodeScreen() {
        Intent in = new Intent(app, LockCodeActivity.class).putExtra("lock_code", "1234").putExtra("bike_number", "10001");
        // The camera must exist before the screen is built, so it can find the flash.
        flash();
        ActivityController<LockCodeActivity> c = Robolectric.buildActivity(LockCodeActivity.class, in).setup();
        LockCodeActivity a = c.get();
        assertEquals("1234 10001", text(a, R.id.tv_lock_code) + " " + text(a, R.id.tv_lock_code_bike_number));
        assertEquals("手电筒 关 true|手电筒 开 false", torch(a, R.id.ll_lock_code_flash, R.id.tv_lock_code_flash_light_text));
        TextView t = a.findViewById(R.id.tv_lock_code_insurance);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        Intent w = nextStarted(a);
        assertEquals("WebViewActivity 保险详情 true", name(w) + " " + w.getStringExtra("tool_bar_title") + " " + w.getStringExtra("web_url").contains("baoxian"));
        a.findViewById(R.id.btn_lock_code_yes).performClick();
        assertEquals("确定已开锁并离开此页面吗?", shown());
        // Cancelling keeps the screen open.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        // The torch is turned on again before leaving, so the final check sees it switched off by
        // the screen's teardown.
        a.findViewById(R.id.ll_lock_code_flash).performClick();
        a.findViewById(R.id.btn_lock_code_yes).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // After destroy, the torch mode is false.
        assertEquals(" false", lit());
    }
}
