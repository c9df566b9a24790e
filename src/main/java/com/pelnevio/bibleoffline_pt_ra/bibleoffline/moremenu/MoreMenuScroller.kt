package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.content.Context

import androidx.recyclerview.widget.h_2

/**
 * Overrides B with a constant -1; the context goes only to the base class.
 */
class MoreMenuScroller(context: Context) : h_2(context) {
    override fun B() = -1
}
