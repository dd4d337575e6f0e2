/*
 * Holds one lazily created, process-wide instance that records activities as they are added.
 */
package net.dorlazo.smartbike.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description Activity 管理类 (单例)
 */

public class ActivityManagerUtils {

    /**
     * Created on the first getInstance call, which is synchronized so two threads cannot each
     * create one.
     */
    private static ActivityManagerUtils instance;
    /**
     * Weak references, so a finished screen is not kept alive by this list.
     */
    private final List<WeakReference<Activity>> activityList = new ArrayList<>();

    public static synchronized ActivityManagerUtils getInstance() {
        if (instance == null) {
            instance = new ActivityManagerUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<>(activity));
    }
}
