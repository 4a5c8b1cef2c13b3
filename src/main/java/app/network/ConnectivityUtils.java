/*
 * Tracks connectivity changes and answers connection queries from the system ConnectivityManager.
 * Once registered, the static receiver calls onConnectionChanged on each connectivity broadcast.
 * That method posts a NetworkChangedEvent, notifies cloud storage when logged in, stores the
 * connection type in DeviceRoster and, when connected, resends queued GCM messages.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvilia.base.WelviLiaApp;
import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.storage.CloudStorageManager;

import app.welvilia.util.AppLog;

import app.model.EventBus;
import app.model.NetworkChangedEvent;

public class ConnectivityUtils {
    static BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                ConnectivityUtils.onConnectionChanged();
            }
        }
    };

    public static int getConnectionType() {
        // 0 means no network, 1 means Wi-Fi and 2 means any other type; a Wi-Fi link that is still
        // connecting counts as connected but not as Wi-Fi, so it yields 2.
        return !isNetworkConnected() ? 0 : isWifiConnected() ? 1 : 2;
    }

    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) WelviLiaApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static int getActiveNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        // -1 when there is no active network or it is not fully connected.
        return -1;
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null) {
            return info.isConnectedOrConnecting();
        }
        return false;
    }

    public static void onConnectionChanged() {
        NetworkInfo info = getActiveNetworkInfo();
        AppLog.info("_connectionReceiver: " + info);
        EventBus.post(new NetworkChangedEvent(isNetworkConnected()));

        if (AppPreferences.isLoggedIn()) {
            // Passes true on every change, whether or not the network is up.
            CloudStorageManager.onNetworkChanged(true);
        }
        DeviceRoster.getInstance().setNetworkType(getConnectionType());
        if (isNetworkConnected()) {
            RequestSender.resendPendingRequests();
        }
    }

    /**
     * The receiver does nothing until this is called with a context.
     */
    public static void registerConnectionReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ctx.registerReceiver(connectionReceiver, filter);
    }
}
