package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Overrides getVerticalSnapPreference with a constant -1; the context goes only to the base class.
 */
class MoreMenuScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference() = -1
}
