/*
 * RecyclerView decoration that draws the line_divider drawable just below each child on screen,
 * across the list's width inside its left and right padding. It draws in onDraw, beneath the
 * children, and reserves no item offsets, so the line covers whatever lies beneath each child's
 * bottom margin.
 */
package app.bible.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import app.colors.ColorStateCache;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Default divider will be used
     */
    public LineDividerDecoration(Context context) {
        divider = ColorStateCache.getDrawable(context, R.drawable.line_divider);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // The cast to RecyclerView.LayoutParams gives access to the child's bottomMargin.
            // Children of a RecyclerView carry this type.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            // The line starts after the bottom margin and is as tall as the drawable's intrinsic
            // height. A child ending at 200 with margin 8 and a 2-pixel divider gets a line from
            // 208 to 210.
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
