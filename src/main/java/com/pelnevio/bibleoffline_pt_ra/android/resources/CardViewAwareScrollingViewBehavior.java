/*
 * Extends the app bar scrolling behavior so that CardView siblings become dependencies that hide
 * and reappear with vertical scrolling. When a nested scroll consumes distance in one direction,
 * every dependent CardView scales and fades to nothing and is then set GONE. Consumption in the
 * other direction scales the cards back in. One animationState field is shared by every card this
 * behavior handles. isHidden and isShowing read it together with the view's visibility, so
 * repeated requests are skipped.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import androidx.core.view.ViewCompat;

public class CardViewAwareScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * 0 means no animation is running, 1 an exit is in progress and 2 an entry is in progress;
     * each animation's end handler sets it back to 0.
     */
    int animationState = 0;

    public CardViewAwareScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Making every CardView a dependency is what lets onNestedScroll find the cards through
        // getDependencies.
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof CardView;
    }

    /**
     * Animates only when ViewCompat.isLaidOut allows it and not in the layout editor; otherwise visibility
     * changes at once.
     */
    private boolean canAnimate(View view) {
        return ViewCompat.isLaidOut(view) && !view.isInEditMode();
    }

    void animateOut(final View view) {
        if (isHidden(view)) {
            // We're hidden, or we're hiding, return
            return;
        }
        // Cancel any current animation
        view.animate().cancel();

        // If the view cannot animate, the card is set GONE at once and animationState is left
        // untouched.
        if (canAnimate(view)) {
            animationState = 1;
            view.animate()
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                private boolean wasCancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    // Make sure that the view is shown
                    view.setVisibility(View.VISIBLE);

                    wasCancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    wasCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationState = 0;

                    // A cancelled exit, for example one interrupted by animateIn, must not end
                    // with the card set GONE.
                    if (!wasCancelled) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * True while an exit runs, or when the view is not visible and no entry runs. For example, a
     * GONE card with state 0 counts as hidden, while a GONE card with state 2 does not.
     */
    boolean isHidden(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return animationState == 1;
        } else {
            return animationState != 2;
        }
    }

    /**
     * Mirror of isHidden: true while an entry runs, or when the view is visible and no exit runs.
     */
    boolean isShowing(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return animationState == 2;
        } else {
            return animationState != 1;
        }
    }

    void animateIn(View view) {
        if (isShowing(view)) {
            // We're shown or are showing, return
            return;
        }
        // Cancel any current animation
        view.animate().cancel();

        if (canAnimate(view)) {
            animationState = 2;
            if (view.getVisibility() != View.VISIBLE) {
                // If the view isn't visible currently, we'll animate it from zero scale
                view.setAlpha(0f);
                view.setScaleY(0f);
                view.setScaleX(0f);
            }

            view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationState = 0;
                }
            });
        } else {
            // Without animation the card is shown at full size and opacity at once, undoing any
            // scale or alpha left by an interrupted exit.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1f);
            view.setScaleY(1f);
            view.setScaleX(1f);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                  View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed distance counts: a positive dyConsumed hides the cards, a negative one
        // shows them, and zero leaves them as they are.
        if (dyConsumed > 0) {
            List<View> dependencies = coordinatorLayout.getDependencies(child);
            for (View view : dependencies) {
                if (view instanceof CardView) {
                    animateOut((CardView) view);
                }
            }
        } else if (dyConsumed < 0) {
            List<View> dependencies = coordinatorLayout.getDependencies(child);
            for (View view : dependencies) {
                if (view instanceof CardView) {
                    animateIn((CardView) view);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                     View directTargetChild, View target, int nestedScrollAxes) {
        // Claims only a purely vertical scroll; any other axes value, including vertical combined
        // with horizontal, is left to the parent behavior.
        if (nestedScrollAxes == View.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
