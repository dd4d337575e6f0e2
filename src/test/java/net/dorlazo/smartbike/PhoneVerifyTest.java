/*
 * Takes PhoneVerifyActivity through three clicks: an empty number that toasts without sending a
 * request, a typed number with no login answer set yet, which ends in the failure toast, and the
 * same number once a login answer exists. After that third click the activity must finish, and the
 * request's phone, the login flag, the user id and the token must all be stored.
 */
package net.dorlazo.smartbike;

import static org.junit.Assert.*;

import android.widget.EditText;

import net.dorlazo.smartbike.ui.activity.PhoneVerifyActivity;
import net.dorlazo.smartbike.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PhoneVerifyTest extends AppTestBase {

    /** Empty number refused, a failed login told, then the typed number signs in and is stored. */
    @Test
    public void signsInWithTypedNumber() throws Exception {
        PhoneVerifyActivity a = Robolectric.buildActivity(PhoneVerifyActivity.class).setup().get();
        a.findViewById(R.id.btn_phone_verify).performClick();
        assertEquals("请输入手机号", toast());
        // The empty number is refused locally, so no login request is sent at all.
        assertEquals(0, count("login"));
        ((EditText) a.findViewById(R.id.et_phone_number)).setText("13800000000");
        a.findViewById(R.id.btn_phone_verify).performClick();
        waitUntil(() -> "登录失败,请重试".equals(toast()));
        // The answer is set only now, so the previous click met no answer and produced the failure
        // toast.
        answer("login", "{\"status\":\"1\",\"data\":{\"user_id\":\"42\",\"token\":\"T9\"}}");
        a.findViewById(R.id.btn_phone_verify).performClick();
        // Finishing is the sign of success, so the stored values are checked only after it.
        waitUntil(a::isFinishing);
        assertEquals("13800000000", form("login").get("phone"));
        // The login flag is stored as an int, while user_id and token keep the strings from the
        // answer.
        assertEquals(1, SPUtils.getInt(app, "user_is_login"));
        assertEquals("42", SPUtils.getString(app, "user_id"));
        assertEquals("T9", SPUtils.getString(app, "user_token"));
    }
}
