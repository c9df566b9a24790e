/*
 * Builds one battery, one storage and one network tracker on the first getInstance and returns
 * that same set afterwards, so all callers share listeners and registrations. Later calls ignore
 * their context and executor arguments.
 */
package app.tracking;

import android.content.Context;

import app.constraints.NetworkState;
import app.executor.TaskExecutor;

/**
 * The one set of constraint trackers of the process, shared by every controller.
 */
public class Trackers {

    private static Trackers sInstance;

    private final ConstraintTracker<Boolean> mBatteryNotLowTracker;
    private final ConstraintTracker<Boolean> mStorageNotLowTracker;
    private final ConstraintTracker<NetworkState> mNetworkStateTracker;

    public static synchronized Trackers getInstance(Context context, TaskExecutor taskExecutor) {
        if (sInstance == null) {
            sInstance = new Trackers(context, taskExecutor);
        }
        return sInstance;
    }

    private Trackers(Context context, TaskExecutor taskExecutor) {
        // Passes the application context, so the instance kept for the process does not hold the
        // caller's context.
        Context appContext = context.getApplicationContext();
        mBatteryNotLowTracker = new BatteryNotLowTracker(appContext, taskExecutor);
        mStorageNotLowTracker = new StorageNotLowTracker(appContext, taskExecutor);
        mNetworkStateTracker = new NetworkStateTracker(appContext, taskExecutor);
    }

    public ConstraintTracker<Boolean> getBatteryNotLowTracker() {
        return mBatteryNotLowTracker;
    }

    public ConstraintTracker<Boolean> getStorageNotLowTracker() {
        return mStorageNotLowTracker;
    }

    public ConstraintTracker<NetworkState> getNetworkStateTracker() {
        return mNetworkStateTracker;
    }
}
