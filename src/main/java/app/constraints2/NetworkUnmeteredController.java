/*
 * Selects work requiring an UNMETERED network and judges the shared network-state value with no
 * API-level branch.
 */
package app.constraints2;

import android.content.Context;

import app.constraints.NetworkState;
import app.executor.TaskExecutor;
import app.system.NetworkType;
import app.tracking.Trackers;
import app.work.WorkSpec;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(
            Context context,
            TaskExecutor taskExecutor) {

        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED;
    }

    @Override
    boolean isConstraintMet(NetworkState networkStatus) {
        // True when the network is disconnected or metered. Only a connected, unmetered network
        // gives false.
        return !networkStatus.isConnected() || networkStatus.isMetered();
    }
}
