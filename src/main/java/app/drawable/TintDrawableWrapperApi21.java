/*
 * Adds forwarding of hotspot position, hotspot bounds, outline and dirty bounds to the wrapped
 * drawable on top of the base tint wrapper.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;

/**
 * The tint wrapper on API 21 and later, which also hands hotspots and outlines to the wrapped
 * drawable.
 */
class TintDrawableWrapperApi21 extends TintDrawableWrapper {

    TintDrawableWrapperApi21(TintDrawableState state, Resources res) {
        super(state, res);
    }

    @Override
    public void setHotspot(float x, float y) {
        if (mDrawable != null) {
            mDrawable.setHotspot(x, y);
        }
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        if (mDrawable != null) {
            mDrawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    @Override
    public void getOutline(Outline outline) {
        if (mDrawable != null) {
            mDrawable.getOutline(outline);
        }
    }

    @Override
    public Rect getDirtyBounds() {
        // With nothing wrapped, dirty bounds fall back to the wrapper's own, the outline is left
        // untouched and hotspots are ignored.
        return mDrawable != null ? mDrawable.getDirtyBounds() : super.getDirtyBounds();
    }
}
