/*
 * Writes the bookmark and notes counts into the badge text views of two navigation drawer menu
 * items, and is used as a one-argument function that takes the drawer activity. The counts are
 * read from shared IntRef holders, so the badges show the values current when invoke runs, not
 * those from when the object was built. The activity argument passed to invoke and updateBadges is
 * not read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.view.View
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.navigation.NavigationView
import androidx.core.view.MenuItemCompat
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class UpdateNavBadges(
    private val navigationView: NavigationView,
    private val bookmarkCount: Ref.IntRef,
    private val notesCount: Ref.IntRef
) : Lambda<Unit>(1), (YourAppMainActivityDrawer) -> Unit {

    override fun invoke(it: YourAppMainActivityDrawer) {
        updateBadges(it)
    }

    /**
     * Mostra as contagens de marcadores e anotações nos itens do menu lateral.
     */
    fun updateBadges(it: YourAppMainActivityDrawer) {
        // Any exception, such as one from a missing menu item, an absent action view or a badge
        // view that is not a TextView, is caught and ignored. If the notes lookup fails, the
        // bookmark badge may already have been updated while the notes badge is left unchanged.
        try {
            val favoritesLayout =
                MenuItemCompat.getActionView(navigationView.menu.findItem(R.id.bookmark_menu))
            val titleTextView = favoritesLayout.findViewById<View>(R.id.navdrawer_item) as TextView
            // A badge is written only for a positive count; at zero its text is cleared.
            if (bookmarkCount.element > 0) {
                titleTextView.text = bookmarkCount.element.toString()
            } else {
                titleTextView.text = ""
            }
            val notesLayout =
                MenuItemCompat.getActionView(navigationView.menu.findItem(R.id.anotacoes_menu))
            val titleTextView2 = notesLayout.findViewById<View>(R.id.navdrawer_item) as TextView
            if (notesCount.element > 0) {
                titleTextView2.text = notesCount.element.toString()
            } else {
                titleTextView2.text = ""
            }
        } catch (ignored: Exception) {
        }
    }
}
