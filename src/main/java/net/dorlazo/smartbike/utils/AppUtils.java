/*
 * Gathers stateless helpers that the screens share: connectivity, version info, timestamps, dp
 * conversion, the map marker's jump, vibration, a lifecycle check and bitmap release. The update
 * and clear methods write account and trade fields into the app's single preferences file through
 * SPUtils, and other screens read that shared state back. clearUserInfo empties exactly the keys
 * in USER_KEYS, so a new cached user field must be added both there and in updateUserInfo.
 */
package net.dorlazo.smartbike.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import net.dorlazo.smartbike.BuildConfig;
import net.dorlazo.smartbike.bean.Constants;
import net.dorlazo.smartbike.bean.TradeInfoBean;
import net.dorlazo.smartbike.bean.UserInfoBean;

/**
 * @Description 应用工具类
 */

public class AppUtils {

    /**
     * Cached user fields that clearUserInfo empties.
     */
    private static final String[] USER_KEYS = {"user_nick_name", "user_avatar_url", "user_is_cert", "user_deposit_state",
            "user_is_pass_admin", "user_money", "user_deposit", "user_freeBikingTime"};

    public static boolean isNetworkConnected(Context context) {
        // -1 is getNetWorkState's offline value, and every connection type is zero or above, so
        // any other result means connected.
        return NetworkUtils.getNetWorkState(context) != -1;
    }

    /**
     * This app's package info; when the package manager does not know it, one carrying only
     * the build's version name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections, only the basic fields such as versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The fallback still gives callers that read versionName a value.
            PackageInfo info = new PackageInfo();
            info.versionName = BuildConfig.VERSION_NAME;
            return info;
        }
    }

    /**
     * Seconds since the epoch, as text.
     */
    public static String getTimeStamp() {
        // Integer division truncates, so 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The centre marker's jump: it rises towards target and falls back within 600 ms.
     */
    public static Animation getLocationMarkerAnimation(LatLng target) {
        Animation animation = new TranslateAnimation(target);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // The curve starts and ends at 0 and peaks at 0.5 halfway, so the marker goes half
                // way towards target and back: input 0.25 gives 0.5 - 2·0.0625 = 0.375, and input
                // 1 gives 0.5 - sqrt(0.5·0.5) = 0.
                if (input <= 0.5) {
                    return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                } else {
                    return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                }
            }
        });
        animation.setDuration(600);
        return animation;
    }

    /**
     * Caches the trade settings that the other screens read.
     */
    public static void updateTradeInfo(Context context, TradeInfoBean tradeInfoBean) {
        // A null trade info throws on the first getter, before any key is written.
        TradeInfoBean.TradeInfo tradeInfo = tradeInfoBean.getTradeInfo();
        SPUtils.putString(context, "min_balance", tradeInfo.getMinimumBalance());
        SPUtils.putString(context, "check_is_admin", tradeInfo.getCheckIsAdmin());
        SPUtils.putString(context, "deposit_account", tradeInfo.getDepositAccount());
        SPUtils.putString(context, "card_url", tradeInfo.getCard_url());
    }

    /**
     * Caches the account state that the unlock gate, the notices, the drawer and the wallet read.
     */
    public static void updateUserInfo(Context context, UserInfoBean userInfoBean) {
        UserInfoBean.UserData userData = userInfoBean.getUserData();
        SPUtils.putString(context, "user_nick_name", userData.getNickName());
        SPUtils.putString(context, "user_avatar_url", userData.getAvatarUrl());
        SPUtils.putString(context, "user_is_cert", userData.getIsCert());
        SPUtils.putString(context, "user_deposit_state", userData.getDepositState());
        SPUtils.putString(context, "user_is_pass_admin", userData.getIsPassAdmin());
        SPUtils.putString(context, "user_money", userData.getMoney());
        SPUtils.putString(context, "user_deposit", userData.getDeposit());
        // The free riding time is stored as text through String.valueOf, like every other field
        // here.
        SPUtils.putString(context, "user_freeBikingTime", String.valueOf(userData.getFreeBikingTime()));
    }

    /**
     * Back to the logged-out state that BaseApplication sets, with the cached user fields emptied.
     */
    public static void clearUserInfo(Context context) {
        // The cached fields are then set to empty strings rather than removed, so getString
        // returns "" for them either way.
        SPUtils.putInt(context, "user_is_login", 0);
        SPUtils.putString(context, "owner_id", Constants.DEFAULT_OWNER_ID);
        SPUtils.putString(context, "user_id", "0");
        SPUtils.putString(context, "user_token", "YOUR_DEFAULT_USER_TOKEN");
        for (String key : USER_KEYS) {
            SPUtils.putString(context, key, "");
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * True while the screen is resumed, read from its lifecycle (support activities own one);
     * this holds under Robolectric too, where the running-task list is empty.
     */
    public static boolean isTopActivity(Activity activity) {
        // An Activity that is not a LifecycleOwner always gives false.
        return activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Clears the image and recycles the bitmap of a BitmapDrawable.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The image is detached before recycling so the view never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Guarded so a bitmap already recycled elsewhere is not recycled twice; other drawable
            // types are only detached.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
