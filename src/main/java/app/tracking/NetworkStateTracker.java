/*
 * Builds a NetworkState from the connectivity service on each event and hands it to setState,
 * which drops states equal to the last. Tracking registers either a default network callback (API
 * 24 and up) or a connectivity broadcast receiver, and stopTracking unregisters whichever is set,
 * clearing it so a later start begins fresh.
 */
package app.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.net.ConnectivityManagerCompat;

import app.constraints.NetworkState;
import app.executor.TaskExecutor;

/**
 * Tracks the active network: connected, validated, metered and not roaming. From API 24 it
 * follows the default network callback, before that the connectivity broadcast.
 */
class NetworkStateTracker extends ConstraintTracker<NetworkState> {

    private final ConnectivityManager mConnectivityManager;
    /**
     * Only one of these is non-null while tracking, chosen by API level.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private BroadcastReceiver mReceiver;

    NetworkStateTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        mConnectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    NetworkState getInitialState() {
        return getActiveNetworkState();
    }

    @Override
    void startTracking() {
        if (Build.VERSION.SDK_INT >= 24) {
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    // The given capabilities are not read; each event queries the active network
                    // again, so the state describes the active network at that moment.
                    setState(getActiveNetworkState());
                }

                @Override
                public void onLost(Network network) {
                    setState(getActiveNetworkState());
                }
            };
            mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
        } else {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setState(getActiveNetworkState());
                }
            };
            mAppContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    void stopTracking() {
        // The null checks let stopTracking undo whichever path startTracking took.
        if (mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
        if (mReceiver != null) {
            mAppContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    NetworkState getActiveNetworkState() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives connected false and notRoaming false.
        boolean connected = info != null && info.isConnected();
        boolean validated = false;
        // Validation needs getActiveNetwork, from API 23; below that validated stays false.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities =
                    mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
            validated = capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Metered comes from the compat helper on every API level.
        boolean metered = ConnectivityManagerCompat.isActiveNetworkMetered(mConnectivityManager);
        boolean notRoaming = info != null && !info.isRoaming();
        return new NetworkState(connected, validated, metered, notRoaming);
    }
}
