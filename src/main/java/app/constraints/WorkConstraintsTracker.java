package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.system.Logger;

import app.constraints2.BatteryNotLowController;
import app.constraints2.ConstraintController;
import app.constraints2.NetworkConnectedController;
import app.constraints2.NetworkMeteredController;
import app.constraints2.NetworkNotRoamingController;
import app.constraints2.NetworkUnmeteredController;
import app.constraints2.StorageNotLowController;

import app.work.WorkSpec;

import app.executor.TaskExecutor;

/**
 * Tracks the constraints of a list of {@link WorkSpec}s.
 */
public class WorkConstraintsTracker implements ConstraintController.ConstraintCallback {
    /**
     * Built once in the constructor. isEligible and replace walk them in this order, and
     * isEligible stops at the first controller that answers true.
     */
    private final ConstraintController<?>[] mControllers;
    private final ConstraintController.ConstraintCallback mListener;
    private final Object mLock;
    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    public WorkConstraintsTracker(Context context, final TaskExecutor executor,
            ConstraintController.ConstraintCallback listener) {
        // Controllers get the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();
        mListener = listener;
        mControllers = new ConstraintController<?>[] {
                new BatteryNotLowController(appContext, executor),
                new BatteryNotLowController(appContext, executor),
                new StorageNotLowController(appContext, executor),
                new NetworkConnectedController(appContext, executor),
                new NetworkUnmeteredController(appContext, executor),
                new NetworkNotRoamingController(appContext, executor),
                new NetworkMeteredController(appContext, executor),
        };
        mLock = new Object();
    }

    /**
     * Called by a {@link ConstraintController}; passes the work whose constraints are all met
     * on to the listener.
     *
     * @param workSpecIds The WorkSpec ids reported by the controller
     */
    @Override
    public void onConstraintsMet(List<String> workSpecIds) {
        // isEligible takes mLock again while it is held here; Java monitors are reentrant, so this
        // does not deadlock.
        synchronized (mLock) {
            List<String> specsMet = new ArrayList<>();
            for (String workSpecId: workSpecIds) {
                if (isEligible(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    specsMet.add(workSpecId);
                }
            }

            // The listener may be null, and then results are dropped. When no id passes, an empty
            // list is still delivered.
            if (mListener != null) {
                mListener.onConstraintsMet(specsMet);
            }
        }
    }

    /**
     * Called by a {@link ConstraintController}; passes the given work on to the listener
     * as not meeting its constraints.
     *
     * @param workSpecIds The WorkSpec ids reported by the controller
     */
    @Override
    public void onConstraintsNotMet(List<String> workSpecIds) {
        synchronized (mLock) {
            if (mListener != null) {
                // The ids are forwarded unchanged, without asking the other controllers.
                mListener.onConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * @param workSpecId The {@link WorkSpec} id to check
     * @return {@code true} If no controller constrains the {@link WorkSpec}
     */
    public boolean isEligible(String workSpecId) {
        synchronized (mLock) {
            for (ConstraintController<?> controller: mControllers) {
                // The first controller returning true decides the answer, and later controllers
                // are not asked.
                if (controller.isWorkEligible(workSpecId)) {
                    Logger.get().debug(TAG, String.format(
                            "Work %s constrained by %s",
                            workSpecId,
                            controller.getClass().getSimpleName()));
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Makes every controller track the given WorkSpecs.
     *
     * @param workSpecs List of WorkSpecs to track now.
     */
    public void replace(List<WorkSpec> workSpecs) {
        // Callbacks are detached for the whole update and reattached only after every controller
        // has the new list. Until then, no controller has this tracker as its callback.
        synchronized (mLock) {
            for (ConstraintController<?> controller: mControllers) {
                controller.setCallback(null);
            }
            for (ConstraintController<?> controller: mControllers) {
                controller.updateWorkSpecs(workSpecs);
            }
            for (ConstraintController<?> controller: mControllers) {
                controller.setCallback(this);
            }
        }
    }

    /**
     * Resets all the controllers.
     */
    public void reset() {
        // Holding the lock keeps resets from interleaving with replace or isEligible.
        synchronized (mLock) {
            for (ConstraintController<?> controller: mControllers) {
                controller.reset();
            }
        }
    }
}
