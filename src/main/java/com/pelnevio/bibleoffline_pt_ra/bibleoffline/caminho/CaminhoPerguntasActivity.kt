/*
 * Shows one lesson as a row of tabs linked to a ViewPager, with one LessonFragment per tab.
 * onCreate reads the lesson id, its title, the mode ("Professor" or otherwise) and a per-lesson
 * count from the intent extras. From these it computes questionCount and builds the tabs together
 * with two lists that run alongside them. tipoList holds each page's section key, and tipo2List
 * repeats the mode for each page. SectionsPagerAdapter reads both lists by position, and its page
 * count equals questionCount, so tabs, lists and pages stay the same length.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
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
import bible.lesson.ui.LessonFragment
import app.bible.ui.AppUtils

class CaminhoPerguntasActivity : AppCompatActivity() {

    companion object {
    }

    private var pagerAdapter: SectionsPagerAdapter? = null

    // SharedPreferences objects
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    var modo = 0
    var noAds: kotlin.Boolean? = null
    var versaoBiblia: String? = null
    /**
     * Total number of tabs or pages, including the fixed sections.
     */
    var questionCount = 0
    private var title: String? = null
    /**
     * Default used when no extras are passed, or when the extra is missing.
     */
    var currentItem="aula01"
    /**
     * Stays "Professor" when the activity starts without extras.
     */
    private var tipo = "Professor"
    /**
     * Section key for each tab, such as "objetivo", "pergunta-01" or "item-02", in tab order.
     */
    val tipoList = ArrayList<String>()
    /**
     * Mode string for each tab, in the same order as tipoList.
     */
    val tipo2List = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs!!.getInt("modo", 0)
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versaob))

        if (modo >= 1)
            setTheme(AppUtils.themeForMode(modo, false))
        setContentView(R.layout.activity_sal_perguntas)

        val extras = intent.extras
        if (extras != null) {
            title = extras.getString("EXTRA_SAL_TITLE", "")
            currentItem = extras.getString("EXTRA_SAL_ITEM", "aula01")
            tipo = extras.getString("EXTRA_SAL_TIPO","Professor")
            // "Professor" adds 3 pages (objective, introduction, conclusion) and any other mode
            // adds 2 (instruction, conclusion). For example, EXTRA_SAL_PER = 4 gives 7 or 6 pages.
            questionCount = if (tipo=="Professor") extras.getInt("EXTRA_SAL_PER", 1)+3 else extras.getInt("EXTRA_SAL_PER", 1)+2
        }


        // Tab 1 is the objective, tab 2 the introduction and the last tab the conclusion. The rest
        // are numbered questions from 1.
        if(tipo=="Professor") {
            for (i in 1..questionCount) {
                tipo2List.add(tipo)
                if (i == 1) {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_objetivo)))
                    tipoList.add("objetivo")
                } else if (i == 2) {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_introducao)))
                    tipoList.add("introducao")
                } else if (i == questionCount) {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_conclusao)))
                    tipoList.add("conclusao")
                } else {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(
                        findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_pergunta) + " " + (i - 2))
                    )
                    // For example, questionCount 7 gives tabs i = 3..6, which become pergunta-01
                    // to pergunta-04.
                    val perguntaFormat = String.format("pergunta-%02d", i - 2)
                    tipoList.add(perguntaFormat)
                }
            }
        }
        else{
            // Tab 1 is the instruction and the last tab the conclusion. Tabs in between are items
            // numbered i - 1, so questionCount 6 gives item-01 to item-04.
            for (i in 1..questionCount) {
                tipo2List.add(tipo)
                if (i == 1) {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_instrucao)))
                    tipoList.add("instrucao")
                } else if (i == questionCount) {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_conclusao)))
                    tipoList.add("conclusao")
                } else {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(
                        findViewById<TabLayout>(R.id.tab_layout).newTab().setText(getString(R.string.sal_pergunta) + " " + (i - 1))
                    )
                    val perguntaFormat = String.format("item-%02d", i - 1)
                    tipoList.add(perguntaFormat)
                }
            }
        }



        setSupportActionBar(findViewById(R.id.gep_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(title)

        // Create the adapter that will return a fragment for each tab.
        pagerAdapter = SectionsPagerAdapter(supportFragmentManager, 1)

        // Set up the ViewPager with the sections adapter.
        findViewById<ViewPager>(R.id.container).adapter = pagerAdapter


        // These two listeners keep the selected tab and the visible page in step in both
        // directions.
        findViewById<ViewPager>(R.id.container).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tab_layout)))
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.container)))

        // For modes above 1, the toolbar icon and title turn white. Unselected tab text uses
        // linha_color and the selected tab is white.
        if (modo > 1) {
            findViewById<Toolbar>(R.id.gep_toolbar).navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<Toolbar>(R.id.gep_toolbar).setTitleTextColor(Color.WHITE)
            findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(ContextCompat.getColor(this, R.color.linha_color),
                Color.WHITE)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar's up arrow behaves like the back button.
        return if (id == android.R.id.home) {
            onBackPressed()

            true
        } else super.onOptionsItemSelected(item)
    }

    // PagerAdapter to be used to display a fragment for each Type.
    inner class SectionsPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

        /**
         * position runs from 0 to questionCount - 1, the same range as the indexes of tipoList and
         * tipo2List.
         */
        override fun getItem(position: Int): Fragment {
            // Build the fragment for the tab at this position.

            val introducao = currentItem
            val tipo = tipoList[position]
            val videoItemID2 = tipo2List[position]
            // The last argument is questionCount - 2, which equals EXTRA_SAL_PER in non-Professor
            // mode and is one more than it for "Professor".
            return LessonFragment.newInstance(position, introducao, tipo, videoItemID2, questionCount -2)
        }

        /**
         * This must match the number of tabs and list entries built in onCreate, or getItem would
         * index past the lists.
         */
        override fun getCount(): Int {
            // One page per tab
            return questionCount
        }

    }
}
