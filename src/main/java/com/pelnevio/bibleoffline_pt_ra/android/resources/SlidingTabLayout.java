/*
 * Builds one TextView tab per page of a ViewPager inside a horizontally scrolling strip and keeps
 * an indicator bar under the current page. setViewPager creates the tabs and registers a
 * PageListener. That listener moves the bar through TabStrip.onPageScrolled, scrolls the strip to
 * the tab, then forwards the event to the listener given to setOnPageChangeListener. Tab type and
 * fitting only shape tabs created by a later setViewPager; the title colour also recolours
 * existing tabs.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager (book/chapter pages): one tab per page title, a coloured bar under
 * the current tab that follows the swipe, and a tap on a tab opens its page. With fitting
 * children the tabs share the whole width.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** What a tab shows; the pages here have text titles. */
    public enum TabType {
        TEXT
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean fittingChildren;
    private TabType tabType = TabType.TEXT;
    private int titleColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width when the tabs are narrower, which
        // the equal weights of fitting children rely on.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setFittingChildren(boolean fittingChildren) {
        this.fittingChildren = fittingChildren;
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    /** Colour resource of the tab titles. */
    public void setTitleColor(int colorRes) {
        // Existing tabs are recoloured now, and the stored value is applied to tabs built later.
        this.titleColor = ContextCompat.getColor(getContext(), colorRes);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(titleColor);
        }
    }

    /** Colours of the bar under the current tab, one per page in turn. */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is used as given; an empty one makes the strip draw no bar.
        strip.colors = colors;
        strip.invalidate();
    }

    /** Told of the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so a second call does not append a second set.
        strip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        // A pager without an adapter gets no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            if (tabType == TabType.TEXT) {
                tab.setText(adapter.getPageTitle(i));
            }
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setAllCaps(true);
            // Zero counts as unset and leaves the TextView's default text colour.
            if (titleColor != 0) {
                tab.setTextColor(titleColor);
            }
            final int page = i;
            // Reads the viewPager field when the tab is tapped, not when the tab is built.
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(page));
            // Fitting tabs take zero width and weight 1, so three tabs on a 900 px strip get 300
            // px each. Otherwise each tab is as wide as its text plus 12 dp of padding on each
            // side.
            LinearLayout.LayoutParams params = fittingChildren
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            strip.addView(tab, params);
        }
        // Places the bar under the current page before any scroll event arrives.
        strip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Brings the tab's left edge, moved on by the swiped fraction of its width, to the
            // left of the view. For example, left 200, width 100 and offset 0.5 scroll to 250.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A selection without a drag, such as after a tab tap, still lands the bar squarely on
            // the page with no offset.
            strip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The row of tabs; draws the bar under the current one. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int barHeight;
        private int[] colors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and the bar is painted there.
            setWillNotDraw(false);
            barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null || colors.length == 0) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                // The bar slides between this tab and the next in proportion to the offset. Edges
                // 0 to 100 and 100 to 250 at offset 0.25 give 25 to 137.
                left = (int) (offset * next.getLeft() + (1f - offset) * left);
                right = (int) (offset * next.getRight() + (1f - offset) * right);
            }
            // Colours cycle by page, so with three colours page 4 uses the second. The colour does
            // not blend during a swipe, and the bar fills the bottom barHeight pixels.
            paint.setColor(colors[position % colors.length]);
            canvas.drawRect(left, getHeight() - barHeight, right, getHeight(), paint);
        }
    }
}
