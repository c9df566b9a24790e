/*
 * Keeps the ids of the work specs that carry one constraint. It listens to a shared tracker while
 * that id set is non-empty and forwards tracker values to a single callback. updateWorkSpecs
 * rebuilds the id set and attaches or detaches this listener, onConstraintChanged caches the
 * newest value, and setCallback swaps the receiver. Each of these ends in updateListener, which
 * hands the whole id list to the callback. Subclasses decide which work matches through
 * hasConstraint and how a value is judged through isConstraintMet.
 */
package app.constraints2;

import java.util.ArrayList;
import java.util.List;

import app.constraints.ConstraintListener;
import app.tracking.ConstraintTracker;
import app.work.WorkSpec;

public abstract class ConstraintController<T> implements ConstraintListener<T> {

    /**
     * The callback receives this same list object, so a later updateWorkSpecs or reset changes the
     * contents the callback already holds.
     */
    private final List<String> matchingWorkIds = new ArrayList<>();
    private ConstraintTracker<T> tracker;
    private T	latestValue;
    private ConstraintCallback listener;

    ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    private void updateListener() {
        if (matchingWorkIds.isEmpty() || listener == null) {
            return;
        }

        // A non-null value for which isConstraintMet returns false goes to onConstraintsMet. A
        // null value (nothing tracked yet) or a true result goes to onConstraintsNotMet.
        if (latestValue != null && !isConstraintMet(latestValue)) {
            listener.onConstraintsMet(matchingWorkIds);
        } else {
            listener.onConstraintsNotMet(matchingWorkIds);
        }
    }

    @Override
    public void onConstraintChanged(T newValue) {
        latestValue = newValue;
        updateListener();
    }

    public boolean isWorkEligible(String id) {
        return latestValue != null && isConstraintMet(latestValue) && matchingWorkIds.contains(id);
    }

    public void updateWorkSpecs(List<WorkSpec> workItems) {
        matchingWorkIds.clear();
        for (WorkSpec item : workItems) {
            if (hasConstraint(item)) {
                matchingWorkIds.add(item.id);
            }
        }

        // With no matching work the listener is dropped, so no values arrive until a later call
        // finds ids again.
        if (matchingWorkIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        updateListener();
    }

    public void reset() {
        if (!matchingWorkIds.isEmpty()) {
            matchingWorkIds.clear();
            tracker.removeListener(this);
        }
    }

    public void setCallback(ConstraintCallback callback) {
        if (listener != callback) {
            listener = callback;
            updateListener();
        }
    }

    abstract boolean hasConstraint(WorkSpec workSpec);

    abstract boolean isConstraintMet(T value);

    public interface ConstraintCallback {
        void onConstraintsMet(List<String> workSpecIds);

        void onConstraintsNotMet(List<String> workSpecIds);
    }
}
