/*
 * Shows the profile screen: a header with the signed-in user's name and photo, a reading-progress
 * bar, a one-column list of menu entries that open other screens, and an adaptive banner ad.
 * onCreate reads the "Options" preferences. onCreateView builds the list, header, progress and
 * banner from those values. Sign-in goes through FirebaseUI with a request code, and
 * onActivityResult uses that code to either refresh the header or open BackupActivity. A
 * successful sign-in fetches a messaging token and then writes the user's profile to the Realtime
 * Database. A list tap stores the wanted screen in menuTarget, and navigateToSection reads it
 * after chooseAction's random ad check.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity
import com.pelnevio.bibleoffline_pt_mulher.R
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.AuthUI.IdpConfig
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import app.bible.model.DisplayItem
import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform
import app.notes2.NoteAdapter

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Random

import org.json.JSONObject

class PerfilFragment : Fragment() {

    /**
     * Copied from the "param1" and "param2" arguments in onCreate; they stay null when no
     * arguments bundle was supplied.
     */
    private var arg1: String? = null
    private var arg2: String? = null
    
    // Dependencies
    private lateinit var prefs: SharedPreferences
    /**
     * Single editor used by navigateToSection, where each putInt is followed by commit.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    
    // State & Logic
    private var mode = 0
    /**
     * Read from "compra_noads". When true, onCreateView builds no banner and chooseAction goes
     * straight to navigateToSection.
     */
    private var noAds = false
    /**
     * Read from "versaob", falling back to the R.string.versaob resource. It selects the book list
     * in computeProgress and is written to the user profile.
     */
    private var bibleVersion: String? = null
    
    // Ads
    lateinit var interstitial: InterstitialAd
    /**
     * Created in onCreateView only when ads are enabled, so onPause, onResume and onDestroy check
     * it for null first.
     */
    private var adView: AdView? = null
    /**
     * Limits loadAdOnce to one request per AdView; it is reset each time onCreateView replaces the
     * AdView.
     */
    private var adRequested = false
    private var rootView: View? = null
    // Views found through findViewCached, cleared in onDestroyView
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    // UI Data
    private val items = ArrayList<DisplayItem>()
    /**
     * Request codes for startLogin. After a successful sign-in, rcLogin refreshes the header and
     * rcBackup opens BackupActivity.
     */
    private val rcLogin = 101
    private val rcBackup = 102
    /**
     * Chance out of 10 that a tap on a list entry tries the interstitial; the "ninterstitial"
     * remote config value can replace it.
     */
    private var interstitialFrequency = 6
    // Drawable id of the menu entry to open in navigateToSection
    private var menuTarget = R.id.imagebusca

    /**
     * Sums the "readtotal_<book code>" counters over every book of the current version and divides
     * by the total chapter count of those books, giving a whole percentage.
     */
    private fun computeProgress(): Int {
        var realmax = 0
        var readtotal = 0
        val bookPos = AppUtils.getBookNames(bibleVersion, activity)
        val pos = arrayOfNulls<Int>(bookPos.size)
        
        Log.v("Alex", bookPos.toList().toString())
        
        // Fills pos with 0, 1, 2 and so on, so book k is looked up by its own index.
        for (m in bookPos.indices) pos[m] = m
        
        for (k in bookPos.indices) {
            val pos_analytics = AppUtils.getBookCode(pos[k]!!)
            readtotal += prefs.getInt("readtotal_$pos_analytics", 0)
            realmax += AppUtils.getChapterCount(AppUtils.getBookCode(pos[k]!!))
        }
        
        // Integer division truncates: 30 chapters read out of 200 gives 3000 / 200 = 15.
        return readtotal * 100 / realmax
    }

    /**
     * Sets the host toolbar title to the profile label and rebuilds its menu. The host is told
     * apart by localClassName, and the drawer variant is tested first. Any exception, such as a
     * detached fragment, is swallowed, so nothing changes.
     */
    private fun refreshMainTitle() {
        try {
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                val mainActivity = activity as YourAppMainActivityDrawer?
                mainActivity?.updateToolbarTitle("  " + getString(R.string.profile))
                mainActivity?.refreshOptionsMenu()
            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                (activity as YourAppMainActivity?)?.updateToolbarTitle("  " + getString(R.string.profile))
                (activity as YourAppMainActivity?)?.refreshOptionsMenu()
            }
        } catch (e: Exception) { }
    }

    /**
     * Only the non-drawer host is told to hide its progress indicator; the drawer host is left as
     * it is.
     */
    private fun hideLoading() {
        try {
            if (!requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    (activity as YourAppMainActivity?)?.setProgressVisible(false)
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Computes the anchored adaptive banner size from the ad container's width in dp.
     */
    private fun computeAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        val fragmentView = rootView
        // The container width is 0 before layout, so the screen width is used instead.
        var adWidthPixels = fragmentView?.findViewById<FrameLayout>(R.id.adContainer)?.width?.toFloat() ?: 0f
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Pixels are converted to dp: for example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    private val facebookPermissions: List<String> get() = listOf("email")

    private val googleScopes: List<String> get() = listOf()

    private fun buildAuthProviders(): List<IdpConfig> {
        val providers: MutableList<IdpConfig> = ArrayList()
        // With the literal "mulher", this test is true and Google is added, while the Facebook
        // test below is false. The list is therefore Google followed by email.
        if ("mulher" != "huaapp" && "mulher" != "amazon") {
            val googleIdp = IdpConfig.GoogleBuilder().setScopes(googleScopes).build()
            providers.add(googleIdp)
        }
        if ("mulher" == "pt_ra" || "mulher" == "huaapp" || "mulher" == "amazon") {
            val facebookIdp = IdpConfig.FacebookBuilder().setPermissions(facebookPermissions).build()
            providers.add(facebookIdp)
        }
        // Email sign-in asks for a name and allows new accounts, and it is always the last
        // provider.
        val emailIdp = IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build()
        providers.add(emailIdp)
        return providers
    }

    /**
     * nextInt(10) + 1 gives a value from 1 to 10. With the default frequency of 6, values 1 to 6
     * try the interstitial, so about 6 taps in 10 do. A frequency of 0 never tries it, and 10 or
     * more always does.
     */
    private fun chooseAction() {
        if (!noAds) {
            if (Random().nextInt(10) + 1 <= interstitialFrequency) {
                showInterstitialOrNavigate()
            } else {
                navigateToSection()
            }
        } else {
            navigateToSection()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            arg1 = it.getString("param1")
            arg2 = it.getString("param2")
        }
        backupManager = BackupManager(activity)
        // All persisted settings for this screen come from the private "Options" file.
        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        noAds = prefs.getBoolean("compra_noads", false)
        mode = prefs.getInt("modo", 0)
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_perfil, container, false)
        setHasOptionsMenu(true)

        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)

        // A one-column vertical grid behaves as a plain list.
        val layoutManager = GridLayoutManager(activity, 1)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        
        val decoration: RecyclerView.ItemDecoration = DividerItemDecoration(activity, layoutManager.orientation)
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(decoration)

        val listTitles = resources.getStringArray(R.array.menu_profile)
        // Both arrays come from menu_profile, so each entry's subtitle text equals its title.
        val listSubTitles = resources.getStringArray(R.array.menu_profile)
        val listImageAttr = resources.obtainTypedArray(R.array.perfil_img)
        val listColors = resources.getIntArray(R.array.more_color)

        items.clear()

        // The loop runs over the titles. perfil_img and more_color need at least as many entries,
        // or listColors[i] throws. An image index that is missing yields -1.
        for (i in listTitles.indices) {
            val imageInt = listImageAttr.getResourceId(i, -1)
            val titleLabel = listTitles[i]
            val subTitleLabel = listSubTitles[i]
            val color = listColors[i]
            items.add(DisplayItem(imageInt, titleLabel, subTitleLabel, color))
        }
        // The TypedArray is recycled once every resource id has been read from it.
        listImageAttr.recycle()

        // Each tap is dispatched by comparing the entry's icon drawable id against known
        // drawables. The checks are independent ifs, and an icon that matches none does nothing.
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = NoteAdapter(items, requireContext()) { itemDto, position ->
             Log.e("MyActivity", "Clicked on item  " + itemDto.titleLabel + " at position " + position + " id " + itemDto.imageInt + " = 2131231040")

		     // The signed-in user is read at tap time, so the backup branch sees the current login
		     // state.
		     val firebaseAuth = FirebaseAuth.getInstance()
             val user: FirebaseUser? = firebaseAuth.currentUser
             
             if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_check_black_24dp) {
                val intent = Intent(activity, ProgressActivity::class.java)
                startActivity(intent)
             }

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_menu_mensagens) {
				val intent = Intent(activity, InboxMainActivity::class.java)
				startActivity(intent)
			}

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_bookmark) { // todo cficar certo
				// menuTarget must be set before chooseAction, because navigateToSection reads it
				// whether it is called directly or through the interstitial path.
				menuTarget = R.drawable.ic_new_bookmark
				chooseAction()
			}

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_menu_marcadores_coloridos) {  // todo cficar certo
				menuTarget = R.drawable.ic_new_menu_marcadores_coloridos
				chooseAction()
			}

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_personal_notes) {  // todo cficar certo
				menuTarget = R.drawable.ic_new_personal_notes
				chooseAction()
			}

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_menu_baixadas) {
				val intent = Intent(activity, LangNewActivity::class.java)
				// The "tabselect" extra of 1 asks LangNewActivity to open on its second tab.
				intent.putExtra("tabselect", 1)
				startActivity(intent)
			}

			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_menu_settings) {
				val intent = Intent(activity, SettingsActivity::class.java)
				// These extras ask SettingsActivity to open the general preferences fragment
				// directly, without the header list.
				intent.putExtra(":android:show_fragment", SettingsActivity.GeneralPreferenceFragment::class.java.name)
				intent.putExtra(":android:no_headers", true)
				startActivity(intent)
			}

			// Backup requires sign-in. Without a user, login starts with rcBackup, and
			// handleLoginSuccess then opens BackupActivity.
			if (itemDto.imageInt != null && itemDto.imageInt == R.drawable.ic_new_menu_backup) {
		        if (user != null) {
	                startActivity(Intent(activity, BackupActivity::class.java))
			    } else {
                    startLogin(rcBackup)
			    }
			}

         }
        refreshMainTitle()
        updateProfileHeader()

        rootView?.findViewById<LinearLayout>(R.id.profileHeader)?.setOnClickListener {
             onProfileClicked(it)
        }

        // Progress is shown here and recomputed in onResume.
        val progress = computeProgress()
        rootView?.findViewById<TextView>(R.id.progressText)?.text = String.format(" %d%% ", progress)
        rootView?.findViewById<ProgressBar>(R.id.progressBar)?.progress = progress

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        try {
            // A value that is not numeric throws in toInt. The exception is swallowed and the
            // previous frequency is kept.
            if (firebaseRemoteConfig.getString("ninterstitial").isNotEmpty()) {
                interstitialFrequency = firebaseRemoteConfig.getString("ninterstitial").toInt()
            }
        } catch (e: Exception) { }

        if (!noAds) {
            // onCreateView can run again on the same fragment instance, so the old AdView is
            // destroyed and the load flag reset before a new one is built.
            adView?.destroy()
            adRequested = false
            adView = AdView(activity)
            adView!!.setAdListener(object : AdListener() {
                 // The container turns black only once an ad has actually loaded.
                 override fun onAdLoaded() {
                     (findViewCached(R.id.adContainer) as FrameLayout).setBackgroundColor(Color.BLACK)
                 }
            })
            rootView?.findViewById<FrameLayout>(R.id.adContainer)?.addView(adView)
            // A global layout listener fires on every layout pass. loadAdOnce turns that into a
            // single load, made once the container has a width.
            rootView?.findViewById<FrameLayout>(R.id.adContainer)?.viewTreeObserver?.addOnGlobalLayoutListener { loadAdOnce() }
        }
        return rootView
    }

    /**
     * Sets the ad unit and the computed size, then requests an ad. Any exception is swallowed,
     * which leaves the banner empty.
     */
    private fun loadAd() {
        try {
            if (adView == null) throw NullPointerException("adView")
            adView!!.setAdUnitId(getString(R.string.banner_vazios))
            if (adView == null) throw NullPointerException("adView")
            adView!!.setAdSize(computeAdSize())
            val builder = AdRequest.Builder().build()
            if (adView == null) throw NullPointerException("adView")
            adView!!.loadAd(builder)
        } catch (e: Exception) {}
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Repeats the options-menu flag already set in onCreateView.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first removes the host's items before the profile menu is inflated.
        menu.clear()
        inflater.inflate(R.menu.profile, menu)
        // In a light theme, each icon is mutated before tinting so that other users of the same
        // drawable keep their colour.
        if (AppUtils.lightTema(mode)) {
            val mSize = menu.size()
            for (i in 0 until mSize) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
                // The overflow icon of the host's R.id.toolbar is tinted white inside the loop,
                // once for each menu item.
                val mToolbar = requireActivity().findViewById<View>(R.id.toolbar) as Toolbar
                val drawable1: Drawable? = mToolbar.getOverflowIcon()
                if (drawable1 != null) {
                    val wrapped = DrawableCompat.wrap(drawable1)
                    DrawableCompat.setTint(wrapped.mutate(), androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.white))
                    mToolbar.setOverflowIcon(wrapped)
                }
            }
        }
        val firebaseAuth = FirebaseAuth.getInstance()
        val user: FirebaseUser? = firebaseAuth.currentUser
        // Logout is shown only for a signed-in user. updateProfileHeader invalidates the menu, so
        // this re-runs after sign-in or sign-out.
        menu.findItem(R.id.logout).setVisible(user != null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retValue: Boolean
        when (item.itemId) {
            // Logout is handled here and consumed; other items go to the default handling.
            R.id.logout -> {
                showLogoutDialog()
                retValue = true
            }
            else -> retValue = super.onOptionsItemSelected(item)
        }
        return retValue
    }
	
    /**
     * Fills the header from the current Firebase user, or shows app defaults when no one is signed
     * in.
     */
    private fun updateProfileHeader() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val user: FirebaseUser? = firebaseAuth.currentUser

        val defaultAvatar: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_account_circle_black_24dp, activity?.theme)
        if (user != null) {
            var photoUrl = user.photoUrl
            
            val userName = user.displayName
            val email = user.email
            // An empty display name leaves whatever text the view already had.
            if (!TextUtils.isEmpty(userName)) {
                rootView?.findViewById<TextView>(R.id.profileName)?.setText(userName)
            }
            rootView?.findViewById<TextView>(R.id.profileSubtitle)?.setText(getString(R.string.eanotacoes_editar))
            // A Facebook provider's photo replaces the account photo unless the current URL
            // contains the marker checked here.
            for (profile in user.providerData) {
                 val providerId = profile.providerId
                 if (providerId.contains("facebook.com") && !photoUrl.toString().contains("photos.example")) photoUrl = profile.photoUrl
            }
             // The photo is cropped to a circle. A load error falls back to the launcher icon, and
             // a null URL leaves the image unchanged.
             if (photoUrl != null && rootView != null) {
                 Picasso.get().load(photoUrl)
                     .transform(CircleTransform())
                     .into(rootView?.findViewById<ImageView>(R.id.profileImage), object : Callback {
                          override fun onSuccess() { }
                          override fun onError(ee: Exception) {
                              rootView?.findViewById<ImageView>(R.id.profileImage)?.setImageResource(R.mipmap.ic_launcher)
                          }
                      })
             }
        } else {
            // Signed-out state: app name, header title and launcher icon.
            rootView?.findViewById<TextView>(R.id.profileName)?.setText(getString(R.string.app_name))
            rootView?.findViewById<TextView>(R.id.profileSubtitle)?.setText(getString(R.string.header_title))
            rootView?.findViewById<ImageView>(R.id.profileImage)?.setImageResource(R.mipmap.ic_launcher)
        }
        // Rebuilds the menu so the logout item's visibility follows the new login state.
        activity?.invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    /**
     * Progress and header are recomputed each time the screen returns, because other screens may
     * have changed the reading counters or the login state.
     */
    override fun onResume() {
        super.onResume()
         if (adView != null) adView!!.resume()
         val progress = computeProgress()
         rootView?.findViewById<TextView>(R.id.progressText)?.text = String.format(" %d%% ", progress)
         rootView?.findViewById<ProgressBar>(R.id.progressBar)?.progress = progress
         Log.v("Alex", "Resume")
         updateProfileHeader()
         hideLoading()
    }

    /**
     * The AdView lives with the fragment instance, so it is destroyed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) adView!!.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so no lookups survive into a later view hierarchy.
        clearViewCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two sign-in request codes are handled, and a null result Intent is ignored
        // without any message.
        if (requestCode == rcLogin || requestCode == rcBackup) {
            if (data != null) handleSignInResult(resultCode, data, requestCode)
        }
    }

    private fun handleSignInResult(resultCode: Int, data: Intent, requestCode: Int) {
        // A null response means the user cancelled the sign-in flow.
        val response = IdpResponse.fromResultIntent(data)
        if (resultCode == Activity.RESULT_OK) {
            storeUserProfile()
            handleLoginSuccess(requestCode)
        } else {
            if (response == null) {
                showSnackbar(R.string.sign_in_cancelled)
                return
            }
            // A network failure gets its own message; every other failure shows the unknown error
            // message.
            if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }
            showSnackbar(R.string.unknown_error)
         }
    }

    /**
     * rcLogin only refreshes the header, while rcBackup continues to the backup screen the user
     * asked for.
     */
    private fun handleLoginSuccess(requestCode: Int) {
        if (requestCode == rcLogin) {
             updateProfileHeader()
        }
        if (requestCode == rcBackup) {
             startActivity(Intent(activity, BackupActivity::class.java))
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * On a miss, the view is looked up in the fragment's current view and cached only when found.
     * A null result is not cached, so it is retried later, and null is returned when there is no
     * view.
     */
    fun findViewCached(@IdRes id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
             if (view != null) {
                 v = view?.findViewById(id)
                 if (v != null) viewCache[id] = v
             }
        }
        return v
    }

    /**
     * Writes the signed-in user's profile under users/<uid>. It requires a current user, so it
     * only runs after a successful sign-in.
     */
    private fun storeUserProfile(task: Task<*>) {
        val firebaseAuth = FirebaseAuth.getInstance()
        val user: FirebaseUser = firebaseAuth.currentUser!!
        val userOfflineProjectId = user.uid
        // A failed token task yields an empty token, which is then left out of the map.
        val token = if (task.isSuccessful) (task.result as String).toString() else ""
        val language = Locale.getDefault().language
        var countryCode = ""
        try {
            // The country comes from the network's ISO code. A missing telephony service leaves it
            // empty.
            val tm = (activity?.getSystemService(Context.TELEPHONY_SERVICE)) as TelephonyManager?
            if (tm != null) countryCode = tm.networkCountryIso
        } catch (e: Exception) {}

        val firebaseDatabase = FirebaseDatabase.getInstance().reference
        val databaseReference = firebaseDatabase.child("users").child(userOfflineProjectId)
        val userProfileDto = HashMap<String, Any?>()
        // Empty values are omitted so that updateChildren never overwrites stored fields with
        // blanks.
        if (!TextUtils.isEmpty(user.displayName)) userProfileDto["username"] = user.displayName
        if (!TextUtils.isEmpty(user.email)) userProfileDto["email"] = user.email
        if (!TextUtils.isEmpty(language)) userProfileDto["language"] = language
        if (!TextUtils.isEmpty(token)) {
             userProfileDto["tokenid"] = token
             // Keys containing slashes are child paths, so this adds notificationTokens/<token>
             // under the user while keeping other tokens.
             userProfileDto["/notificationTokens/$token"] = "true"
        }
        if (!TextUtils.isEmpty(countryCode)) userProfileDto["country"] = countryCode
        if (!TextUtils.isEmpty(bibleVersion)) {
            userProfileDto["version"] = bibleVersion
            userProfileDto["/versions/$bibleVersion"] = "true"
        }
        userProfileDto["os"] = "android"
        // updateChildren changes only the listed keys and leaves other children of the node in
        // place.
        databaseReference.updateChildren(userProfileDto)

        val purchaseData = prefs.getString("purchaseData", null)
        // Stored purchase JSON is copied into a UserApostolica record. Any missing or mistyped
        // field throws, and the record is skipped.
        if (purchaseData != null && purchaseData != "") {
            try {
                val jsonMain = JSONObject(purchaseData)
                val orderId = jsonMain.getString("orderId")
                val packageName = jsonMain.getString("packageName")
                val productId = jsonMain.getString("productId")
                val purchaseTime = jsonMain.getLong("purchaseTime")
                val purchaseState = jsonMain.getInt("purchaseState")
                val purchaseToken = jsonMain.getString("purchaseToken")
                val autoRenewing = jsonMain.getBoolean("autoRenewing")
                val userApostolica = UserApostolica(
                    orderId, packageName, productId, purchaseTime,
                    purchaseState, purchaseToken, autoRenewing, "android",
                    true, token
                )
                // setValue replaces the whole apostolica/<uid> node with this record.
                firebaseDatabase.child("apostolica").child(userOfflineProjectId)
                    .setValue(userApostolica)
            } catch (e: Exception) {}
        }
    }

    /**
     * The database write waits for the messaging token request and runs whether that request
     * succeeds or fails.
     */
    private fun storeUserProfile() {
        val instance = FirebaseMessaging.getInstance()
         instance.getToken()
             .addOnCompleteListener { task -> storeUserProfile(task) }
     }

    /**
     * Requires R.id.rootLayout to be a ConstraintLayout in the current view. If the lookup or cast
     * fails, the exception is swallowed and no message appears.
     */
    private fun showSnackbar(@StringRes errorMessageRes: Int) {
        try {
            val snackbar = Snackbar.make(
                findViewCached(R.id.rootLayout) as ConstraintLayout,
                errorMessageRes,
                Snackbar.LENGTH_LONG
            )
            snackbar.show()
        } catch (e: Exception) {}
    }

    protected fun startLogin(requestCode: Int) {
        // With the literal "mulher", both tests hold, so Smart Lock credential saving and hints
        // are enabled.
        val shouldSave = !("mulher" == "huaapp") && !("mulher" == "amazon")
        // The result arrives in onActivityResult with the same request code, which decides what
        // follows a successful sign-in.
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(AppUtils.themeForMode(mode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildAuthProviders())
                .setTosUrl(AppUtils.getTermsUrl())
                .setPrivacyPolicyUrl(AppUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(shouldSave, shouldSave)
                .build(),
            requestCode
        )
    }

    private fun onProfileClicked(v: View) {
        val firebaseAuth = FirebaseAuth.getInstance()
        // A signed-out user starts login with rcLogin, and a signed-in user opens
        // LoginProfileActivity.
        if (firebaseAuth.currentUser == null) {
            startLogin(rcLogin)
        } else {
            startActivity(Intent(activity, LoginProfileActivity::class.java))
        }
    }

    /**
     * The dialog is built only while attached to an activity. Confirming signs out and then
     * refreshes the header, which also hides the logout item.
     */
    fun showLogoutDialog() {
        val builder = activity?.let { act ->
            val b = AlertDialog.Builder(act)
            b.setPositiveButton(R.string.profile_title_logged_out) { di, i ->
                val context = b.context
                if (context != null) {
                    AuthUI.getInstance().signOut(context)
                        .addOnCompleteListener { updateProfileHeader() }
                }
            }
            b.setNegativeButton(
                R.string.cancel
            ) { i: DialogInterface, j -> i.cancel() }
            b.setMessage(getString(R.string.profile_logout_msg))
            b
        }
        val dialog = builder?.create()
        dialog?.show()
    }

    private fun loadAdOnce() {
        // The flag is set before loading, so later layout passes skip the call.
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    fun showInterstitialOrNavigate() {
        // When ads are disabled, this returns without navigating. navigateToSection is used only
        // when no interstitial has been assigned.
        if (noAds) return
        if (::interstitial.isInitialized) interstitial.show(requireActivity()) else navigateToSection()
    }

    protected fun navigateToSection() {
        // Only the notes, bookmark and colored-marker targets open a screen. Any other menuTarget,
        // including its initial value, opens nothing.
        if (menuTarget == R.drawable.ic_new_personal_notes) {
                startActivity(Intent(activity, CardNote::class.java))
        }
        if (menuTarget == R.drawable.ic_new_bookmark) {
            val intent = Intent(activity, CardBookmark::class.java)
            // commit writes synchronously before the start, so CardBookmark can read position 0
            // here, or 1 for colored markers.
            prefsEditor.putInt("posicao", 0)
            prefsEditor.commit()
            startActivity(intent)
        }
        if (menuTarget == R.drawable.ic_new_menu_marcadores_coloridos) {
            val intent = Intent(activity, CardBookmark::class.java)
            prefsEditor.putInt("posicao", 1)
            prefsEditor.commit()
            startActivity(intent)
        }
    }

    companion object
}
