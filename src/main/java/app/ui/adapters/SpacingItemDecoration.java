/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(Context context, int spacingResId) {
        // Converts a dimension resource to whole pixels, so the inset follows screen density.
        this(context.getResources().getDimensionPixelSize(spacingResId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites the rect from super. Neighbouring items each add their own inset, so 8px
        // spacing leaves 16px between items and 8px at the list edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
