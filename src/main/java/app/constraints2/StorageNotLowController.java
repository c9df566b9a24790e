/*
 * Binds the storage-not-low tracker from the shared Trackers instance to the generic controller.
 * It selects work whose constraints require storage not low.
 */
package app.constraints2;

import android.content.Context;

import app.executor.TaskExecutor;
import app.tracking.Trackers;
import app.work.WorkSpec;

public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(
            Context context,
            TaskExecutor taskExecutor) {

        super(Trackers.getInstance(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isConstraintMet(Boolean t) {
        // Returns the negation of the tracked Boolean. The base class only calls this with a
        // non-null latestValue, so unboxing does not meet null.
        return !t;
    }
}
