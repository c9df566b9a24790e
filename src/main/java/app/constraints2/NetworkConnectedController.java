/*
 * Selects work requiring a CONNECTED network type and judges the shared network-state value for
 * it, with the test depending on the running API level.
 */
package app.constraints2;

import android.content.Context;
import android.os.Build;

import app.constraints.NetworkState;
import app.executor.TaskExecutor;
import app.tracking.Trackers;
import app.work.WorkSpec;
import app.system.NetworkType;

public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(
            Context context,
            TaskExecutor taskExecutor) {

        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstraintMet(NetworkState networkStatus) {
        // From API 26 the result is true when the network is disconnected or not validated. Below
        // that only the connected flag is read, so a connected but unvalidated network gives false
        // on API 25.
        if (Build.VERSION.SDK_INT >= 26) {
            return !networkStatus.isConnected() || !networkStatus.isValidated();
        } else {
            return !networkStatus.isConnected();
        }
    }
}
