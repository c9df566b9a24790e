package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.h_2

/**
 * Overrides B with a constant -1; the NewPlanoTexto goes only to the base class.
 */
class PlanoScroller(texto: NewPlanoTexto) : h_2(texto) {
    override fun B() = -1
}
