/*
 * Selects work requiring a METERED network and judges the shared network-state value. On older API
 * levels it logs and falls back to a test of the connected flag alone.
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

public class NetworkMeteredController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstraintMet(NetworkState networkState) {
        // Below API 26 the metered flag is ignored and a debug line is logged on every evaluation.
        // From API 26 the result is true when the network is disconnected or unmetered, so a
        // connected metered network gives false.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !networkState.isConnected();
        } else {
            return !networkState.isConnected() || !networkState.isMetered();
        }
    }
}
