/*
 * Shows a tabbed pager of pages for one lesson, with every tab and fragment derived from intent
 * extras. onCreate reads the title, lesson key, "tipo" and a question count, then fills two
 * parallel lists in tab order. The inner adapter indexes those lists by page position to create
 * each QuestionsFragment, so they must be complete before the adapter is attached. Two listeners
 * keep tab and page selection in step.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.tabs.TabLayout
import app.lesson.QuestionsFragment
import app.bible.ui.AppUtils

class SalPerguntasActivity : AppCompatActivity() {
	private var pagerAdapter: SalPerguntasPagerAdapter? = null

	private var prefs: SharedPreferences? = null
	private var prefsEditor: SharedPreferences.Editor? = null
	private var backupManager: BackupManager? = null
	private var mode: Int = 0
	private var purchasedNoAds: Boolean? = null
	private var version: String? = null

	/**
	 * Pages and tabs to show; stays 0 when the intent has no extras, which leaves the pager empty.
	 */
	var pageCount: Int = 0
	private var title: String? = null
	var itemKey: String = "aula01"

	private var tipo: String = "Professor"

	/**
	 * Parallel lists: index n holds the key and type for pager position n.
	 */
	val tabKeys = ArrayList<String>()
	val tabTypes = ArrayList<String>()


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)


		backupManager = BackupManager(this)
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
		prefsEditor = prefs?.edit()
		purchasedNoAds = prefs?.getBoolean("compra_noads", false)

		// Selected Options
		mode = prefs!!.getInt("modo", 0)
		version = prefs?.getString("versaob", getString(R.string.versaob))

		if (mode >= 1) {
			setTheme(AppUtils.themeForMode(mode, false))
		}

		setContentView(R.layout.activity_sal_perguntas)

		//Init Data
		run {
			val bundle = this.getIntent().extras
			if (bundle != null) {
				title = bundle.getString(EXTRA_SAL_TITLE, "")
				itemKey = bundle.getString(EXTRA_SAL_ITEM, "aula01")
				tipo = bundle.getString(EXTRA_SAL_TIPO, "Professor")
				// EXTRA_SAL_PER counts question pages: "Professor" adds objetivo, introducao and
				// conclusao (+3), any other type adds instrucao and conclusao (+2).
				if (tipo == "Professor")
					pageCount = bundle.getInt(EXTRA_SAL_PER, 1) + 3
				else
					pageCount = bundle.getInt(EXTRA_SAL_PER, 1) + 2
			}
		}

		if (tipo == "Professor")
			// Example with EXTRA_SAL_PER 2: pageCount 5 gives objetivo, introducao, pergunta-01,
			// pergunta-02, conclusao; branches 1 and 2 are checked before pageCount.
			for (pos in 1..pageCount) {
				tabTypes.add(tipo);
				when (pos) {
					1 -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_objetivo)))
						tabKeys.add("objetivo")
					}
					2 -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_introducao)))
						tabKeys.add("introducao")
					}
					pageCount -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_conclusao)))
						tabKeys.add("conclusao")
					}
					else -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_pergunta) + " " + (pos - 2)))
						val keyLesson = String.format("pergunta-%02d", pos - 2)
						tabKeys.add(keyLesson)
					}
				}

			}
		else
			for (pos in 1..pageCount) {
				tabTypes.add(tipo);
				when (pos) {
					1 -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_instrucao)))
						tabKeys.add("instrucao")
					}
					pageCount -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_conclusao)))
						tabKeys.add("conclusao")
					}
					else -> {
						findViewById<TabLayout>(R.id.salTabs).addTab(findViewById<TabLayout>(R.id.salTabs).newTab().setText(getString(R.string.sal_pergunta) + " " + (pos - 1)))
						val keyLesson = String.format("item-%02d", pos - 1)
						tabKeys.add(keyLesson)
					}
				}

			}

		//Get Toolbar View
		setSupportActionBar(findViewById<Toolbar>(R.id.salToolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setTitle(title)

		// Create the adapter that returns a fragment for each tab.
		val fm = supportFragmentManager
		pagerAdapter = SalPerguntasPagerAdapter(fm, 1)

		// Set up the ViewPager with the sections adapter.
		findViewById<ViewPager>(R.id.salPager).setAdapter(pagerAdapter)

		findViewById<ViewPager>(R.id.salPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.salTabs)))

		findViewById<TabLayout>(R.id.salTabs).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.salPager)))

		// Only modes above 1 whiten the up arrow, title and selected tab text; mode 1 gets its
		// theme without this tint.
		if (mode > 1) {
			var upArrow: Drawable? = findViewById<Toolbar>(R.id.salToolbar).navigationIcon
			upArrow?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
			findViewById<Toolbar>(R.id.salToolbar).setTitleTextColor(Color.WHITE)
			findViewById<TabLayout>(R.id.salTabs).setTabTextColors(ContextCompat.getColor(this, R.color.linha_color), Color.WHITE)
		}

	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Handle item selection
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return true
			}
			else -> return super.onOptionsItemSelected(item)
		}

	}

	inner class SalPerguntasPagerAdapter(fm: FragmentManager, i: Int) : FragmentStatePagerAdapter(fm, i) {

		override fun getCount(): Int {
			// Show total pages.
			return pageCount
		}

		override fun getItem(position: Int): Fragment {
			// Position is 0-based and indexes both lists directly; in the Professor example,
			// position 2 builds the fragment for "pergunta-01".
			return QuestionsFragment.Factory.newInstance(position, itemKey, tabKeys[position], tabTypes[position])
		}

	}

	/**
	 * Extra names read in onCreate; callers must put the title, lesson key, question count and
	 * type under these keys.
	 */
	companion object {


		val EXTRA_SAL_TITLE = "EXTRA_SAL_TITLE"

		val EXTRA_SAL_ITEM = "EXTRA_SAL_ITEM"

		val EXTRA_SAL_PER = "EXTRA_SAL_PER"

		val EXTRA_SAL_TIPO = "EXTRA_SAL_TIPO"

	}
}
