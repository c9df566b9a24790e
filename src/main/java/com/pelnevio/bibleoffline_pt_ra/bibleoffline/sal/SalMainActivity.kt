/*
 * Builds a single-column menu screen from three parallel resource arrays and sends each tapped row
 * to another screen or a web link based on its position. Values from the "Options" preferences
 * pick the theme before the layout is inflated and decide whether menu icons are tinted. The
 * invite controls ask Firebase Dynamic Links for a short link tied to the signed-in user. When the
 * link arrives, it goes to a share chooser. The overflow erase action removes two stored keys,
 * requests a backup and reopens a home screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import app.lesson.MainMenuAdapter
import app.bible.model.CardItem
import app.bible.ui.AppUtils

class SalMainActivity : AppCompatActivity() {

	private var prefs: SharedPreferences? = null
	private var prefsEditor: SharedPreferences.Editor? = null
	private var backupManager: BackupManager? = null
	/**
	 * Theme mode from "modo": 0 keeps the default theme, 1 or more switches theme in onCreate, and
	 * onCreateOptionsMenu tints icons when AppUtils.lightTema accepts it.
	 */
	private var mode: Int = 0
	private var purchasedNoAds: Boolean? = null
	private var version: String? = null

	/**
	 * Set only by the success listener in createInviteLink, which then calls shareInvite, so
	 * shareInvite sees the link that was just built.
	 */
	private var inviteUri: Uri? = null
	/**
	 * Value of the "tipo" extra; it stays null when the intent carries no extras at all.
	 */
	private var type: String? = null

	private val items = ArrayList<CardItem>()

	fun createInviteLink() {
		val user = FirebaseAuth.getInstance().currentUser
		// Without a signed-in user no invite link is built
		if (user != null) {
			val userId = user.uid
			val invitenLink = Uri.parse("https://bible-app.example/?invitedby=$userId")

			// Building the short link is asynchronous and only a success listener is attached, so
			// a failed request simply produces no share sheet.
			FirebaseDynamicLinks.getInstance()
					.createDynamicLink()
					.setLink(invitenLink)
					.setDomainUriPrefix("https://links.bible-app.example")
					.setAndroidParameters(DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
							.setMinimumVersion(752).build())
					.setIosParameters(DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
							.setAppStoreId("YOUR_APP_STORE_ID")
							.setMinimumVersion("6.5.5")
							.build())
					.buildShortDynamicLink()
					.addOnSuccessListener { shortDynamicLink -> inviteUri = shortDynamicLink.shortLink
								shareInvite()}
		}

	}

	/**
	 * Fills three string templates, the subject with the user's email and both bodies with the
	 * invite link, then opens a chooser; it relies on inviteUri having been stored first.
	 */
	fun shareInvite() {
		val email = FirebaseAuth.getInstance().currentUser?.email
		var auxsubject: String
		var auxinvite: String
		var auxhtmlinvite: String

		val subject = getString(R.string.sal_convida_subject)
		auxsubject = String.format(subject, email)

		val inviteLink = inviteUri.toString()

		val inviteMessage = getString(R.string.sal_convida_corpo)
		auxinvite = String.format(inviteMessage, inviteLink)
		val msgHtml = getString(R.string.sal_convida_corpo_html)
		auxhtmlinvite = String.format(msgHtml, inviteLink)

		val intent = Intent()
		intent.action = Intent.ACTION_SEND
		intent.putExtra(Intent.EXTRA_TEXT, auxinvite)
		intent.putExtra(Intent.EXTRA_HTML_TEXT, auxhtmlinvite)
		intent.putExtra(Intent.EXTRA_SUBJECT, auxsubject)
		// The type stays text/plain even though an HTML extra is added, so the chooser lists apps
		// that accept plain text.
		intent.type = "text/plain"
		startActivity(Intent.createChooser(intent, getString(R.string.sal_convite)))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

		backupManager = BackupManager(this)

		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
		prefsEditor = prefs?.edit()
		purchasedNoAds = prefs?.getBoolean("compra_noads", false)

		// Selected Options
		mode = prefs!!.getInt("modo", 0)
		version = prefs?.getString("versaob", getString(R.string.versaob))

		// The theme must be set before setContentView so the inflated layout uses it.
		if (mode >= 1) {
			setTheme(AppUtils.themeForMode(mode, true))
		}

		setContentView(R.layout.activity_sal_main)

		run {
			val bundle = this.getIntent().extras
			if (bundle != null) {


				// Defaults to "Professor" when the bundle lacks the key; without any bundle, type
				// remains null.
				type = bundle.getString("tipo", "Professor")
			}


		}


		findViewById<RecyclerView>(R.id.salMenuList).setHasFixedSize(true)
		val layoutManager1 = GridLayoutManager(this, 1)
		layoutManager1.orientation = GridLayoutManager.VERTICAL
		findViewById<RecyclerView>(R.id.salMenuList).setLayoutManager(layoutManager1)

		val itemDecoration = DividerItemDecoration(this, layoutManager1.orientation)
		findViewById<RecyclerView>(R.id.salMenuList).addItemDecoration(itemDecoration)

		// These arrays are read by the same index, so the description and image arrays need at
		// least as many entries as the title array.
		val arrayMenuTitulos = getResources().getStringArray(R.array.sal_menu_titulos)
		val arrayMenuDescTitulos = getResources().getStringArray(R.array.sal_menu_desctitulos)
		val arrayMenuID = getResources().obtainTypedArray(R.array.sal_menu_imagens)


		//Create the list
		for (i in arrayMenuTitulos.indices) {
			items.add(CardItem(
					arrayMenuID.getResourceId(i, -1),
					arrayMenuTitulos[i],
					arrayMenuDescTitulos[i]))

		}
		// Released only after every image id has been read in the loop above.
		arrayMenuID.recycle()

		// Routing depends on row position, not item content, so reordering the resource arrays
		// changes where rows lead; rows 0 and 1 both open SalUsarctivity with the position as
		// "tipoID", and positions above 4 do nothing.
		findViewById<RecyclerView>(R.id.salMenuList).adapter = MainMenuAdapter(items, this, { itemDto: CardItem, position: Int ->
			Log.e("MyActivity", "Clicked on item  " + itemDto.titleLabel + " at position " + position)
			if (position == 0) {
				val intent_detalhe = Intent(this@SalMainActivity, SalUsarctivity::class.java)
				intent_detalhe.putExtra("tipoID", position)
				startActivity(intent_detalhe)
			}
			if (position == 1) {
				val intent_detalhe = Intent(this@SalMainActivity, SalUsarctivity::class.java)
				intent_detalhe.putExtra("tipoID", position)
				startActivity(intent_detalhe)
			}
			// Row 2 always passes "Professor" as "tipo", whatever type this screen itself
			// received.
			if (position == 2) {
				val intent_detalhe = Intent(this@SalMainActivity, SalAulasActivity::class.java)
				intent_detalhe.putExtra("tipo", "Professor")
				startActivity(intent_detalhe)
			}
			if (position == 3) {
				val intent_detalhe = Intent(this@SalMainActivity, SalListaAlunosActivity::class.java)
				startActivity(intent_detalhe)
			}
			if (position == 4) {
				val url = "https://m.me/YOUR_PAGE_ID"

				val i = Intent(Intent.ACTION_VIEW)
				i.data = Uri.parse(url)
				startActivity(i)


			}
		});

		findViewById<FrameLayout>(R.id.salInviteFrame).setBackgroundColor(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
		findViewById<FrameLayout>(R.id.salInviteFrame).setOnClickListener(View.OnClickListener { createInviteLink() })
		findViewById<Button>(R.id.salInviteButton).setOnClickListener({ createInviteLink() })


		// Kotlin's equals on a nullable String returns false for null, so the invite controls are
		// hidden only when the extra is exactly "Aluno".
		if (type.equals("Aluno")) {
			findViewById<FrameLayout>(R.id.salInviteFrame).visibility = View.GONE
			findViewById<Button>(R.id.salInviteButton).visibility = View.GONE
		}

		if (purchasedNoAds == false) {
		}


	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {

		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.history, menu)

		// On light modes every menu icon is tinted white; mutate keeps the tint off other users of
		// the same drawable.
		if (AppUtils.lightTema(mode)) {
			val collapseIcon = menu.size()
			for (i in 0 until collapseIcon) {
				val drawable = menu.getItem(i).icon
				drawable?.mutate()?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
			}
		}

		return true
	}


	override fun onDestroy() {
		super.onDestroy()
	}


	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Handle item selection
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return true
			}
			R.id.erasehistory -> {

				AlertDialog.Builder(this)
						.setTitle(getString(R.string.sal_remover_prof_title))
						.setMessage(getString(R.string.sal_remover_prof_message))
						.setPositiveButton(getString(R.string.sal_remover)) { dialog, which ->

							prefsEditor?.remove("sal_professor")
							prefsEditor?.remove("sal_professor_key")

							// apply writes in the background, and dataChanged then asks the backup
							// service to include the changed preferences.
							prefsEditor?.apply()
							backupManager?.dataChanged()

							var intent: Intent
							// A missing "escolheumenu" counts as 1, which opens the drawer home
							// screen; any other value opens YourAppMainActivity.
							val escolheu = prefs?.getInt("escolheumenu", 1) ?: 1
							intent = Intent(applicationContext, YourAppMainActivity::class.java)
							if (escolheu == 1) {
								intent = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
							}
							intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
							startActivity(intent)
						}.setNegativeButton(getString(android.R.string.cancel)) { dialog, which -> }.show()

				return true
			}

			else -> return super.onOptionsItemSelected(item)
		}

	}


	public override fun onPause() {
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
	}
}
