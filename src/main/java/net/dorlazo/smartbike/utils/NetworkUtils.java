/*
 * Provides the request-signing digest and the connectivity check. getSign builds a pipe-joined
 * string from the caller's user id and timestamp plus the token and owner id that SPUtils holds,
 * then hashes it with doMD5.
 */
package net.dorlazo.smartbike.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description 网络工具类
 */

public class NetworkUtils {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String doMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as two hex digits: byte -1 gives
                // 255, which prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("doMD5", "------------>" + e.getMessage());
            // An empty string comes back only when the platform has no MD5.
            return "";
        }
    }

    /**
     * The request sign: MD5 of "user_id=..|timestamp=..|token=..|owner_id=.." with the stored token and owner id,
     * the rule of MainActivity.getRequestData.
     */
    public static String getSign(Context context, String userId, String timeStamp) {
        // An unset token or owner id reads as "", giving "...|token=|owner_id=" rather than null.
        return doMD5("user_id=" + userId + "|timestamp=" + timeStamp + "|token=" + SPUtils.getString(context, "user_token")
                + "|owner_id=" + SPUtils.getString(context, "owner_id"));
    }

    /**
     * -1 when offline, otherwise the type of the active connection (ConnectivityManager.TYPE_*).
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as offline.
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }
}
