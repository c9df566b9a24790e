/*
 * Selects work requiring a NOT_ROAMING network and judges the shared network-state value. Before
 * API 24 it logs and reads only the connected flag.
 */
package app.constraints2;

import android.content.Context;
import android.os.Build;

import app.constraints.NetworkState;
import app.executor.TaskExecutor;
import app.system.Logger;
import app.system.NetworkType;
import app.tracking.Trackers;
import app.work.WorkSpec;

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstraintMet(NetworkState networkState) {
        // Below API 24 roaming is not examined and each call logs a debug line. From API 24 the
        // result is true when the network is disconnected or roaming, so only a connected,
        // non-roaming network gives false.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !networkState.isConnected();
        } else {
            return !networkState.isConnected() || !networkState.isNotRoaming();
        }
    }
}
