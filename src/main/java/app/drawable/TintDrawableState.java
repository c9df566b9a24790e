/*
 * Holds the shared state for tinting wrapper drawables: tint list, tint mode, configuration mask
 * and the wrapped drawable's state. newDrawable builds a new wrapper from this state, choosing the
 * wrapper class by platform level.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

final class TintDrawableState extends Drawable.ConstantState {
    ColorStateList tintList;
    PorterDuff.Mode tintMode;
    int changingConfigurations;
    Drawable.ConstantState delegate;

    /**
     * A null source gives no tint list and the default mode. Otherwise the references are shared
     * with the source, not copied.
     */
    TintDrawableState(TintDrawableState source) {
        this.tintList = null;
        this.tintMode = TintDrawableWrapper.DEFAULT_TINT_MODE;
        if (source != null) {
            this.changingConfigurations = source.changingConfigurations;
            this.delegate = source.delegate;
            this.tintList = source.tintList;
            this.tintMode = source.tintMode;
        }

    }

    boolean hasDelegate() {
        return this.delegate != null;
    }

    @Override
    public Drawable newDrawable() {
        return this.newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
        // SDK 21 and later get the API 21 wrapper class, and both receive this state.
        return Build.VERSION.SDK_INT >= 21 ? new TintDrawableWrapperApi21(this, resources) : new TintDrawableWrapper(this, resources);
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this state's own mask with the delegate's mask, using 0 when there is no
        // delegate.
        return this.changingConfigurations | (this.delegate != null ? this.delegate.getChangingConfigurations() : 0);
    }
}
