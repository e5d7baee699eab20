package org.renvitix.pendo.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播接收器. On each CONNECTIVITY_ACTION broadcast it reports the active network to the
 * listener: -1 = no connected network, 0 = mobile data, 2 = wifi or any other connected network
 * (e.g. ethernet). Register it for ConnectivityManager.CONNECTIVITY_ACTION after
 * setNetChangeListener.
 */
public class NetChangeReceiver extends BroadcastReceiver {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 2;

    private NetChangeListener mListener;

    public interface NetChangeListener {
        void onChangeListener(int status);
    }

    public NetChangeReceiver() {
    }

    public void setNetChangeListener(NetChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            mListener.onChangeListener(getNetStatus(context));
        }
    }

    private static int getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_WIFI;
    }
}
