/*
 * Binds the battery-not-low tracker from the shared Trackers instance to the generic controller.
 * It selects work whose constraints require battery not low.
 */
package app.constraints2;

import android.content.Context;

import app.executor.TaskExecutor;
import app.tracking.Trackers;
import app.work.WorkSpec;

public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(
            Context context,
            TaskExecutor taskExecutor) {

        super(Trackers.getInstance(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isConstraintMet(Boolean t) {
        // Returns the negation of the tracked Boolean. Unboxing a null would throw, but the base
        // class only calls this after checking that latestValue is non-null.
        return !t;
    }
}
