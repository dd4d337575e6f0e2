// Stand-in for the FcPermission library's base activity (not served by any registry here): a small
// working replacement that asks Android for runtime permissions and reports the answer to its hooks.
package com.lypeer.fcpermission.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class FcPermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode, List<String> perms);

    public abstract void onPermissionDenied(int requestCode, List<String> perms);

    /** Message shown when a denied permission can no longer be asked for; null shows nothing. */
    protected abstract String getRationale4NeverAskAgain();

    /** Reports at once when all are granted, else asks Android; the rationale text is not shown here. */
    public void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        List<String> granted = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            }
        }
        if (granted.size() == perms.length) {
            onPermissionsGranted(requestCode, granted);
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionDenied(requestCode, denied);
            String message = neverAskAgain ? getRationale4NeverAskAgain() : null;
            if (message != null) {
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }
}
