/*
 * Draws one wrapped drawable, forwarding bounds, level, alpha, state and callbacks, and tints it
 * with a colour filter picked from the shared state's tint list and mode for the current state.
 * setWrappedDrawable copies the new drawable's visibility, state, level and bounds onto the
 * wrapper and stores its constant state as the delegate. State, tint list and tint mode changes
 * all end in updateTint, which remembers the last colour and mode.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps another drawable and draws it tinted with the tint list and mode of its
 * {@link TintDrawableState}, for the state the wrapper is in.
 */
class TintDrawableWrapper extends Drawable implements Drawable.Callback {

    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    TintDrawableState mState;
    Drawable mDrawable;
    /**
     * Last applied tint colour and mode, meaningful only while mColorFilterSet is true.
     */
    private int mCurrentColor;
    private PorterDuff.Mode mCurrentMode;
    private boolean mColorFilterSet;

    TintDrawableWrapper(TintDrawableState state, Resources res) {
        mState = state;
        // Without a delegate nothing is wrapped, and each forwarding method does nothing or
        // returns its fallback.
        if (mState != null && mState.delegate != null) {
            setWrappedDrawable(mState.delegate.newDrawable(res));
        }
    }

    final void setWrappedDrawable(Drawable drawable) {
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }
        mDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // Takes over the wrapped drawable's visibility, state, level and bounds through the
            // wrapper's own setters; setState also applies the tint for that state.
            setVisible(drawable.isVisible(), true);
            setState(drawable.getState());
            setLevel(drawable.getLevel());
            setBounds(drawable.getBounds());
            if (mState != null) {
                // Keeps the shared state pointing at the new drawable, so getConstantState hands
                // out a state built from it.
                mState.delegate = drawable.getConstantState();
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        return mDrawable != null && mDrawable.setLevel(level);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return mDrawable != null ? mDrawable.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public boolean isStateful() {
        ColorStateList tintList = mState != null ? mState.tintList : null;
        // Stateful if either the tint list varies by state or the wrapped drawable does, so state
        // changes still reach updateTint.
        return (tintList != null && tintList.isStateful()) || (mDrawable != null && mDrawable.isStateful());
    }

    @Override
    public boolean setState(int[] stateSet) {
        super.setState(stateSet);
        boolean changed = mDrawable != null && mDrawable.setState(stateSet);
        // updateTint runs even when the wrapped drawable ignored the state, since the tint colour
        // can differ per state; the result is true if either changed.
        return updateTint(stateSet) || changed;
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mState.tintList = tint;
        updateTint(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mState.tintMode = tintMode;
        updateTint(getState());
    }

    @Override
    public ConstantState getConstantState() {
        if (mState != null && mState.hasDelegate()) {
            mState.changingConfigurations = getChangingConfigurations();
            return mState;
        }
        return null;
    }

    /**
     * Sets the colour filter for the tint colour of the given state; clears it when there is no
     * tint.
     */
    private boolean updateTint(int[] state) {
        if (mState == null || mDrawable == null) {
            return false;
        }
        ColorStateList tintList = mState.tintList;
        PorterDuff.Mode tintMode = mState.tintMode;
        if (tintList != null && tintMode != null) {
            // Picks the colour for this state, falling back to the list's default; a state the
            // list does not name gets the default colour.
            int color = tintList.getColorForState(state, tintList.getDefaultColor());
            // Re-applying the same colour and mode is skipped and returns false, so setState
            // reports no change from the tint.
            if (!mColorFilterSet || color != mCurrentColor || tintMode != mCurrentMode) {
                mDrawable.setColorFilter(color, tintMode);
                mCurrentColor = color;
                mCurrentMode = tintMode;
                mColorFilterSet = true;
                return true;
            }
        } else if (mColorFilterSet) {
            mDrawable.clearColorFilter();
            mColorFilterSet = false;
            return true;
        }
        return false;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
