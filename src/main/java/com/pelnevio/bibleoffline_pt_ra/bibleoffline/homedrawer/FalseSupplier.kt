/*
 * Supplies a constant false as a zero-argument function, with invoke delegating to isEnabled.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import kotlin.jvm.internal.Lambda

object FalseSupplier : Lambda<Boolean>(0), () -> Boolean {

    fun isEnabled(): Boolean {
        return false
    }

    override fun invoke(): Boolean {
        return isEnabled()
    }
}
