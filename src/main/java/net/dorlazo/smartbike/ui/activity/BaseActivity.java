/*
 * Shared base for the app's screens, providing three things. It sets up a toolbar with a back
 * arrow that closes the screen. It builds signed request data: initUserData reads the stored user
 * id and makes a timestamp and a sign from them, which the getters then return for a presenter
 * call. It also keeps one progress dialog, opened with showProgressDialog and closed with
 * disMissDialog, usually around a network request.
 */
package net.dorlazo.smartbike.ui.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.NetworkUtils;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * @Description 基类Activity: toolbar with a back arrow, signed request data and a progress dialog
 */

public class BaseActivity extends AppCompatActivity {

    /**
     * These stay null until initUserData runs. Each run replaces all three together, so read them
     * right after it.
     */
    private String userId, sign, timeStamp;
    /**
     * Holds only the dialog shown most recently; disMissDialog acts on this one.
     */
    private MaterialDialog dialog;

    /**
     * The toolbar becomes the action bar, so onCreateOptionsMenu fills it; a menu listener set
     * afterwards replaces the action bar's. The back arrow closes the screen.
     */
    public void initToolBarWithBackAction(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads the stored identity and makes a fresh timestamp and sign, by the same rule as
     * MainActivity.getRequestData.
     */
    public void initUserData() {
        userId = SPUtils.getString(this, "user_id");
        // The timestamp is made first because the sign is computed from it, and each call produces
        // a new pair.
        timeStamp = AppUtils.getTimeStamp();
        sign = NetworkUtils.getSign(this, userId, timeStamp);
    }

    /**
     * The user id read by initUserData, sent beside its sign and timestamp (Context has a getUserId of its own).
     */
    public String getRequestUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Read from the preferences on each call, so it is valid without initUserData.
     */
    public String getOwnerId() {
        return SPUtils.getString(this, "owner_id");
    }

    public void showProgressDialog(Activity context, String title, String content) {
        // The dialog is not cancelable and shows an indeterminate spinner, so it stays until
        // disMissDialog is called.
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .content(content)
                .progress(true, 0)
                .show();
    }

    /**
     * Does nothing when no progress dialog has been shown.
     */
    public void disMissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
