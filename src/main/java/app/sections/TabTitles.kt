/*
 * Lists the string ids for tab titles, indexed by page position.
 */
package app.sections

import androidx.annotation.StringRes
import com.pelnevio.bibleoffline_pt_mulher.igrejas.R

@StringRes
val tabTitles = arrayOf(
    R.string.tab_text_1,
    R.string.tab_text_2
)
