/*
 * Swaps the home layout for a drawer version and drives navigation from the drawer. setContentView
 * substitutes the drawer layout when the parent asks for activity_main. onCreate then hides the
 * bottom bar, ties the navigation controller to the action bar and drawer, sends the bookmark and
 * notes items to their own activities and loads the account photo into the header. onResume
 * recounts bookmarks and notes off the main thread for the drawer badges. Up and Back handle the
 * drawer first, then fall back to the parent's handling.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.squareup.picasso.Picasso
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The drawer home (pref "escolheumenu" 1, the default): the home of YourAppMainActivity, with its
 * toolbar, progress bar, navigation host, deep links and push dispatch, reached through a
 * navigation drawer instead of the bottom bar.
 */
class YourAppMainActivityDrawer : YourAppMainActivity() {
    /**
     * These are set in onCreate and read later by onSupportNavigateUp, onBackPressed and
     * updateBadges, each of which checks for null.
     */
    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private var controller: NavController? = null
    private var appBarConfig: AppBarConfiguration? = null

    // YourAppMainActivity.onCreate sets R.layout.activity_main; the drawer home wraps that layout.
    override fun setContentView(layoutResID: Int) {
        // Only activity_main is swapped; any other layout id passes through unchanged.
        super.setContentView(if (layoutResID == R.layout.activity_main) R.layout.activity_main_drawer else layoutResID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe call allows for a layout without the bottom bar; when the bar is present it is
        // hidden.
        findViewById<View>(R.id.nav_view)?.visibility = View.GONE
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_drawer)
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        controller = navController

        // These destinations are top-level: on them the action bar shows the drawer icon instead
        // of an Up arrow.
        val config = AppBarConfiguration.Builder(
                R.id.biblia_menu, R.id.biblia_split, R.id.plano_menu, R.id.temas_menu, R.id.perfil_menu, R.id.more_menu)
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { FalseSupplier() }
                .build()
        appBarConfig = config
        NavigationUI.setupActionBarWithNavController(this, navController, config)

        // Without the drawer's navigation view, the rest of the setup is skipped.
        val navView = navigationView ?: return
        // setupWithNavController installs its own item listener, so the custom listener set next
        // must come after it to replace it.
        NavigationUI.setupWithNavController(navView, navController)
        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // Bookmarks and notes are separate activities, not navigation destinations, so
                // they are started directly.
                R.id.bookmark_menu -> startActivity(Intent(this, CardBookmark::class.java))
                R.id.anotacoes_menu -> startActivity(Intent(this, CardNote::class.java))
                // The drawer shows no progress bar while a tab opens: PerfilFragment hides it only
                // on the bottom-bar home.
                else -> navController.navigate(item.itemId)
            }
            // The drawer closes after every item, and returning true marks the item as handled.
            drawerLayout?.closeDrawer(GravityCompat.START)
            true
        }

        // Header 0 is the first header view. The photo loads only when both that image view and a
        // signed-in user's photo URL exist.
        val headerImage = navView.getHeaderView(0)?.findViewById<ImageView>(R.id.nav_header_image)
        val photo = FirebaseAuth.getInstance().currentUser?.photoUrl
        if (headerImage != null && photo != null) {
            Picasso.get().load(photo).into(headerImage, ImageFallbackCallback(headerImage))
        }
    }

    override fun onResume() {
        super.onResume()
        // The counts are refreshed on each resume, so changes made in the bookmark or note screens
        // show on return.
        updateBadges()
    }

    /** Counts the bookmarks ("bookmark_" keys) and notes ("anotacoes_" keys) and shows them in the drawer. */
    private fun updateBadges() {
        val navView = navigationView ?: return
        // IntRef boxes let the background block write the counts that the UI-thread callback then
        // reads.
        val bookmarkCount = Ref.IntRef()
        val notesCount = Ref.IntRef()
        // Reading every preference key runs off the main thread, and only the badge update goes
        // back to it.
        doAsync {
            val keys = getSharedPreferences("Options", Context.MODE_PRIVATE).all.keys
            // Bookmark keys must start with the prefix, while notes count any key containing
            // "anotacoes_" anywhere; for example, keys bookmark_1, bookmark_2 and x_anotacoes_3
            // give 2 and 1.
            bookmarkCount.element = keys.count { it.startsWith("bookmark_") }
            notesCount.element = keys.count { it.contains("anotacoes_") }
            uiThread(UpdateNavBadges(navView, bookmarkCount, notesCount))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = controller
        val config = appBarConfig
        // NavigationUI.navigateUp opens the drawer on a top-level destination or pops the back
        // stack otherwise; only when it does neither does the activity's own Up handling run.
        if (navController != null && config != null && NavigationUI.navigateUp(navController, config)) return true
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; with the drawer shut, it goes to the parent's back
        // handling.
        if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            drawerLayout?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
