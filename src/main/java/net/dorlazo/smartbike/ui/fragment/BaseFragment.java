/*
 * Gives fragments the same signed request data as BaseActivity: initUserData reads the stored user
 * id and makes a timestamp and a matching sign, and the getters return them. Values stay null
 * until initUserData runs.
 */
package net.dorlazo.smartbike.ui.fragment;

import android.support.v4.app.Fragment;

import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.NetworkUtils;
import net.dorlazo.smartbike.utils.SPUtils;

/**
 * @Description 基类Fragment: signed request data, by the same rule as BaseActivity
 */

public class BaseFragment extends Fragment {

    private String userId, sign, timeStamp;

    /**
     * Reads through getActivity(), which is null before the fragment is attached and after it is
     * detached, so call this only while attached.
     */
    public void initUserData() {
        userId = SPUtils.getString(getActivity(), "user_id");
        timeStamp = AppUtils.getTimeStamp();
        sign = NetworkUtils.getSign(getActivity(), userId, timeStamp);
    }

    /**
     * Returns the id from the last initUserData, not a fresh read.
     */
    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
