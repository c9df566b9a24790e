/*
 * Smooth scroller for NewPlanoTexto lists that snaps targets to the top.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.LinearSmoothScroller

class PlanoScroller(texto: NewPlanoTexto) : LinearSmoothScroller(texto) {
    override fun getVerticalSnapPreference() = -1
}
