/*
 * Checks the feedback screen against the scripted server. Each test opens the screen, taps tags,
 * types fields, may pick a photo through a faked picker result, submits, and reads the multipart
 * body the screen posts to feedback. The helpers share the AppTestBase request log. pick waits on
 * the screen's own tempImageFile field through reflection, and part pulls one field's value out of
 * the raw body.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorlazo.smartbike.ui.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedBackTest extends AppTestBase {

    private FeedBackActivity open(Intent i) {
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, i).setup().get();
        // Idling runs whatever the screen posted during setup before the test starts tapping.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Each tap on a tag toggles its selection, which checksInTheirOrder relies on.
     */
    private static void tag(Activity a, int pos) {
        ((RecyclerView) a.findViewById(R.id.rv_feedback_tags)).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private void pick(FeedBackActivity a) throws Exception {
        File f = new File(a.getCacheDir(), "pick.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // A 1600×1200 JPEG gives the screen a real file to work on.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        tap(a, R.id.rl_pick_images);
        // The intent started by the picker tap is answered with RESULT_OK and a file Uri, as a
        // gallery would answer it.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Field t = FeedBackActivity.class.getDeclaredField("tempImageFile");
        t.setAccessible(true);
        // The screen fills tempImageFile only later, so the test waits on the field itself.
        waitUntil(() -> t.get(a) != null);
    }

    private String send(Activity a) throws Exception {
        tap(a, R.id.btn_feedback_submit);
        waitUntil(() -> last("feedback") != null);
        return last("feedback").getBody().readUtf8();
    }

    private static String part(String body, String name) {
        // Matches a part header name="x", skips the part's other header lines up to the blank
        // line, and captures the first value line; for bike_number that is "10001". The photo
        // part's header has "; filename" after the name, so it never matches here and is checked
        // with contains instead.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** Tags, bike number, "0" remarks, the compressed photo and the home screen's location are sent. */
    @Test
    public void sendsTagsNumberPhotoAndLocation() throws Exception {
        // Balance "1"; user_id 7 also comes from signIn.
        signIn("1");
        answer("feedback", "{\"status\":\"1\"}");
        Activity m = launchMain();
        shadowOf(Looper.getMainLooper()).idle();
        tap(m, R.id.iv_action_feedback);
        FeedBackActivity a = open(nextStarted(m));
        tag(a, 0);
        tag(a, 3);
        type(a, R.id.et_feedback_bike_number, "10001");
        pick(a);
        String b = send(a);
        // Tags 0 and 3 are joined with |.
        assertEquals("车锁坏了|链条掉了", part(b, "ids"));
        assertEquals("10001", part(b, "bike_number"));
        assertEquals("0", part(b, "wrong_info"));
        assertEquals("7", part(b, "user_id"));
        // The location is the fix that launchMain placed, passed along from the home screen.
        assertEquals(LAT + "|" + LON, part(b, "lat") + "|" + part(b, "lon"));
        // The photo part's filename starts with luban_, not pick.jpg, so the file sent is not the
        // one picked.
        assertTrue(b.contains("name=\"wrong_img\"; filename=\"luban_"));
        waitUntil(a::isFinishing);
        assertEquals("反馈成功!", toast());
    }

    /** The delete-photo dialog removes the photo; the next form goes without it. */
    @Test
    public void deletedPhotoIsNotSent() throws Exception {
        // Opened with an empty intent, so no location reaches the form and lat is absent.
        FeedBackActivity a = open(new Intent());
        pick(a);
        tap(a, R.id.iv_feed_picked_image);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.text_dialog_confirm_delete_pic), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iv_feed_picked_image).getVisibility());
        // After deletion the picker row is clickable again, so a new photo can be chosen.
        assertTrue(a.findViewById(R.id.rl_pick_images).isClickable());
        tag(a, 1);
        type(a, R.id.et_feedback_bike_number, "10002");
        type(a, R.id.et_feedback_bike_remarks, "响");
        String b = send(a);
        assertEquals("响", part(b, "wrong_info"));
        assertNull(part(b, "lat"));
        assertFalse(b.contains("wrong_img"));
    }

    /** Checks in order: nothing filled, bike number, a tag; then the error message; a retry sends each part once. */
    @Test
    public void checksInTheirOrder() throws Exception {
        FeedBackActivity a = open(new Intent());
        // Each failed check shows one toast and sends nothing.
        tap(a, R.id.btn_feedback_submit);
        assertEquals("请完善反馈信息后提交", toast());
        tag(a, 0);
        tap(a, R.id.btn_feedback_submit);
        assertEquals("请填写车牌号码(必填)", toast());
        // Tapping tag 0 again deselects it, so the next check to fail is the tag check.
        tag(a, 0);
        type(a, R.id.et_feedback_bike_number, "10001");
        tap(a, R.id.btn_feedback_submit);
        assertEquals("请选择反馈信息(必选)", toast());
        assertEquals(0, count("feedback"));
        tag(a, 0);
        // feedback has no scripted answer, so the server returns 404 and the screen shows its
        // failure toast.
        tap(a, R.id.btn_feedback_submit);
        waitUntil(() -> "反馈失败,请重试".equals(toast()));
        // Clearing the log makes send wait for the retry's own request.
        requests.clear();
        // A single wrong_info header splits the body into two pieces, which shows the retry sent
        // each part once.
        assertEquals(2, send(a).split("name=\"wrong_info\"").length);
    }
}
