/*
 * Drives WorkConstraintsTracker with real battery broadcasts. A sticky ACTION_BATTERY_CHANGED
 * reports an 80% discharging battery, then work spec w1 is registered through replace.
 * ACTION_BATTERY_LOW and then ACTION_BATTERY_OKAY are sent, and after each one the main looper is
 * drained. The test then checks isEligible and the last callback recorded in told.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import app.constraints2.ConstraintController;
import app.executor.TaskExecutor;
import app.work.WorkSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTrackerTest {

    @Test
    public void workThatNeedsBatteryIsHeldBackOnceTheBatteryRunsLow() {
        Context context = RuntimeEnvironment.getApplication();
        // A sticky broadcast is still delivered to receivers registered later, so the tracker sees
        // a level of 80 out of a scale of 100 when it starts, and w1 starts out eligible.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The executor it hands out runs each task at once on the calling thread, so the tracker's
        // work has finished by the time the looper idles.
        TaskExecutor executor = () -> Runnable::run;
        // Each callback is recorded as text with its id list, so the assertions can check both the
        // latest kind of call and which specs it named.
        List<String> told = new ArrayList<>();
        ConstraintController.ConstraintCallback callback = new ConstraintController.ConstraintCallback() {
            @Override public void onConstraintsMet(List<String> workSpecIds) { told.add("met " + workSpecIds); }
            @Override public void onConstraintsNotMet(List<String> workSpecIds) { told.add("not met " + workSpecIds); }
        };
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(context, executor, callback);
        tracker.replace(Collections.singletonList(new WorkSpec("w1", new WorkSpec.Constraints(true, false, null))));

        assertTrue(tracker.isEligible("w1"));

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Broadcasts are delivered on the main looper; idling it runs the tracker's receivers
        // before the eligibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.isEligible("w1"));
        assertEquals("not met [w1]", told.get(told.size() - 1));

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tracker.isEligible("w1"));
        assertEquals("met [w1]", told.get(told.size() - 1));
    }
}
