/*
 * String resources for the two tab titles, indexed by section number.
 */
package app.cyrinex

import com.pelnevio.bibleoffline_pt_mulher.R

val sectionTitles = arrayOf(R.string.hinos_numeros, R.string.hinos_titulos)
