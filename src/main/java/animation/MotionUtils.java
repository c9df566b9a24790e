/*
 * Static helpers for animation: linear interpolation between floats or ints, a clamped variant
 * that maps an input range onto a fraction first, and shared TimeInterpolator instances that
 * callers reuse instead of creating their own.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class MotionUtils {

    /**
     * Below threshold it returns currentValue and above range it returns newValue; in between,
     * value maps onto a 0 to 1 fraction. For example, threshold 0.2, range 0.6 and value 0.4 give
     * fraction 0.5.
     */
    public static float clampedLerp(float currentValue, float newValue, float threshold, float range, float value) {
        if (value < threshold) {
            return currentValue;
        } else if (value > range) {
            return newValue;
        } else {
            return lerp(currentValue, newValue, (value - threshold) / (range - threshold));
        }
    }

    public static int lerpInt(int currentValue, int newValue, float fraction) {
        // Only the scaled difference is rounded, so the start value is kept exactly; for example,
        // 10 to 13 at 0.5 gives 10 + round(1.5) = 12.
        return currentValue + Math.round(fraction * (newValue - currentValue));
    }

    public static float lerp(float currentValue, float newValue, float fraction) {
        return currentValue + fraction * (newValue - currentValue);
    }

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator linearOutSlowInInterpolator = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator fastOutLinearInInterpolator = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
}
