/*
 * Tells the job queue whether the network can be used and pushes connectivity changes to its
 * listener. A wifi-only setting in AppSettings can narrow "connected" to Wi-Fi. The constructor
 * registers a receiver for connectivity broadcasts on the application context. Each broadcast runs
 * isConnected again and passes the result to the listener.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.path.android.jobqueue.network.NetworkEventProvider;
import com.path.android.jobqueue.network.NetworkUtil;

public class WifiNetworkUtil implements NetworkUtil, NetworkEventProvider {

    private Listener listener;


    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // isWifi stays true unless wifi-only is on and the active network is not TYPE_WIFI. With
        // no active network the result is false through the null check.
        boolean isWifiRequired = AppSettings.shouldAutoSendOnWifiOnly();
        boolean isWifi = true;
        if (isWifiRequired && netInfo != null) {
            if ( netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }else {
                isWifi = false;
            }
        }

        return (netInfo != null && netInfo.isConnectedOrConnecting() && isWifi);
    }

    public WifiNetworkUtil(Context context){
        // The receiver is registered before any listener is set, so the null check drops
        // broadcasts that arrive before setListener.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(listener != null) {
                    listener.onNetworkChange(isConnected(context));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
