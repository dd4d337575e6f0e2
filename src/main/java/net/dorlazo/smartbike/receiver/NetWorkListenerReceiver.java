/*
 * Turns every broadcast it receives into a FourComponentsEvent for MainActivity on the default
 * EventBus. The event carries the current network state from NetworkUtils in a Bundle under the
 * key netMobile. The receiver only relays; the home screen decides what a change means.
 */
package net.dorlazo.smartbike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dorlazo.smartbike.event.FourComponentsEvent;
import net.dorlazo.smartbike.ui.activity.MainActivity;
import net.dorlazo.smartbike.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 网络变化监听, 以FourComponentsEvent通知首页 (netMobile: -1 无网络, 否则为网络类型)
 */
public class NetWorkListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        // The state is read fresh on each broadcast rather than taken from the intent.
        bundle.putInt("netMobile", NetworkUtils.getNetWorkState(context));
        EventBus.getDefault().post(new FourComponentsEvent(MainActivity.EVENT_NETCHANGED, bundle, "MainActivity"));
    }
}
