/*
 * Animates a ProgressBar between two values by setting its progress on each frame of a standard
 * view Animation.
 */
package app.bible.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar;
    private float startProgress;
    private float endProgress;

    public ProgressAnimation(ProgressBar progressBar, float startProgress, float endProgress) {
        this.progressBar = progressBar;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        super.applyTransformation(interpolatedTime, t);
        // The value is linear in the interpolated time: going from 20 to 80, a time of 0.5 gives
        // 50. The int cast truncates, so 49.9 becomes 49.
        float value = startProgress + (endProgress - startProgress) * interpolatedTime;
        progressBar.setProgress((int)value);
    }
}
