package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller of the chapter's verse list: SNAP_TO_START puts the target verse at the top of
 * the list instead of just bringing it into view.
 */
class VerseSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
