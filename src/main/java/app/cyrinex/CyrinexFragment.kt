/*
 * Builds one tab of a hymn browser from state prepared in onCreate. That state is the book key and
 * display mode read from the "Options" preferences, a column count taken from the display width,
 * and the titles loaded from the book's table. onCreateView uses those fields, so it relies on
 * onCreate having run first. If loading failed, the hymnTitles!! lookup throws inside the catch,
 * and the title section returns its view with no adapter. The section number given to newInstance
 * decides which layout is built.
 */
package app.cyrinex

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.BookListAdapter
import app.bible.ui.CardItem2
import app.bible.ui.LetterTileDrawable
import app.bible.ui.NumberGridAdapter
import app.database.DatabaseHelper
import com.pelnevio.bibleoffline_pt_mulher.cyrinex.R
import com.pelnevio.cyrinex.CyrinexMainActivity
import java.io.IOException

/**
 * Shows one hymn book as a number grid (section 0) or a title list (section 1). A tap stores the
 * 1-based hymn number under "hinoid" and opens CyrinexMainActivity.
 */
class CyrinexFragment : Fragment() {

    private var prefs: SharedPreferences? = null
    private var dbHelper: DatabaseHelper? = null
    /**
     * Table name of the selected book, and also the preference fallback when "hino" is absent.
     */
    private var hymnBook: String = "cc"
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var items: ArrayList<CardItem2>? = null
    private var listAdapter: BookListAdapter? = null
    private var gridAdapter: NumberGridAdapter? = null
    /**
     * Fixed hymn count per book key; it stays 1 for a key that none of the checks in onCreate
     * match.
     */
    private var bookSize = 1
    private var columnCount = 1
    private var hymnTitles: Array<String?>? = null
    private var hymnIds: Array<String?>? = null
    private var hymnCount = 1
    /**
     * Display mode passed straight to NumberGridAdapter.
     */
    private var mode = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            backupManager = BackupManager(activity)
            prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
            prefsEditor = prefs?.edit()
            hymnBook = prefs?.getString("hino", "cc") ?: "cc"
            // The stored "modo" defaults to 0; the 1 applies only when prefs itself is null.
            mode = prefs?.getInt("modo", 0) ?: 1

            // The display width in pixels picks a cell width, and integer division gives the
            // columns. For example, width 1080 uses 228 and gives 4 columns, width 800 uses 120
            // and gives 6, and width 600 uses 80 and gives 7.
            val height = requireActivity().windowManager.defaultDisplay.width
            var division = 80
            if (height >= 720) {
                division = 120
            }
            if (height >= 1024) {
                division = 228
            }
            columnCount = height / division

            // The keys are distinct, so at most one of these checks sets bookSize.
            if (hymnBook.contentEquals("hc")) bookSize = 640
            if (hymnBook.contentEquals("cc")) bookSize = 581
            if (hymnBook.contentEquals("nc")) bookSize = 400
            if (hymnBook.contentEquals("hcc")) bookSize = 613
            if (hymnBook.contentEquals("ccb")) bookSize = 450
            if (hymnBook.contentEquals("adv")) bookSize = 610

            // The grid is sized from this fixed count, not from how many rows the table returns.
            hymnCount = bookSize
            dbHelper = DatabaseHelper(requireActivity())

            // Create database
            try {
                dbHelper?.createDataBase()
            } catch (ioe: IOException) {
                // Error is not an Exception, so the outer catch does not log it and it propagates
                // out of onCreate.
                throw Error("Unable to create database")
            }
            // Open database
            try {
                dbHelper?.openDataBase()
            } catch (sqle: SQLException) {
                // android.database.SQLException is a RuntimeException, so the outer catch logs it
                // and loadHymns is skipped.
                throw sqle
            }
            // Runs only once the database is open; on any earlier failure the title arrays stay
            // null.
            loadHymns()
        } catch (e: Exception) {
            // errors are logged
            Log.e("Cyrinex - ", "Unable to set up hymn data", e)
        }
    }

    /**
     * Queries the table named by hymnBook in ascending id order. It fills hymnTitles and hymnIds,
     * both sized to the row count, then closes the cursor and the helper. On failure it only logs,
     * leaving the arrays as they were.
     */
    fun loadHymns() {
        try {
            val cursor = dbHelper!!.writableDatabase.query(
                hymnBook,
                arrayOf("titulo", "id", "texto"),
                null,
                null,
                null,
                null,
                "id ASC"
            )

            hymnTitles = arrayOfNulls(cursor.count)
            hymnIds = arrayOfNulls(cursor.count)
            Log.v("Cyrinex - ", " " + cursor.count)

            // Column indexes follow the projection order: 0 is titulo and 1 is id.
            for (c in 0..cursor.count - 1) {
                cursor.moveToPosition(c)
                // Replaces U+FFFD with "à", and "c" followed by a combining cedilla with the
                // single character "ç".
                hymnTitles?.set(
                    c, cursor.getString(0).replace("\uFFFD", "à").replace("c\u0327", "ç")
                )
                hymnIds?.set(c, cursor.getString(1))
            }
            cursor.close()
            dbHelper?.close()
        } catch (e: Exception) {
            // errors are logged
            Log.e("Cyrinex - ", "Unable to load hymns", e)
        }
    }


    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_cyrinex_tab_main, container, false)

        try {
            val args = arguments

            // A missing arguments bundle yields section 0, the number grid.
            val sectionNumber: Int? = args?.getInt(ARG_SECTION_NUMBER) ?: 0

            if (sectionNumber == 1) {

                val recyclerView =
                    rootView?.findViewById<View>(R.id.myList) as RecyclerView
                recyclerView.setHasFixedSize(true)
                recyclerView.itemAnimator = DefaultItemAnimator()

                // use a linear layout manager

                val layoutManager = LinearLayoutManager(activity)
                layoutManager.orientation = RecyclerView.VERTICAL
                recyclerView.layoutManager = layoutManager

                items = ArrayList()

                var i = 0
                // The loop variable only drives the count. i is the 1-based hymn number used for
                // both the title lookup and the tile label, so the first title gets tile "1".
                for (s in hymnTitles!!) {

                    i++

                    val color = AppUtils.getThemeColor(
                        requireActivity(),
                        me.zhanghai.android.materialprogressbar.R.attr.colorPrimaryDark
                    )

                    val ci = CardItem2()
                    ci.name = hymnTitles?.get(i - 1) //gerando a lista
                    ci.background = LetterTileDrawable("" + i, color) //gerando a lista
                    items?.add(ci) //gerando a lista

                }

                listAdapter =
                    BookListAdapter(items, object : BookListAdapter.PositionClickListener {
                        override fun onItemClick(view: View, position: Int) {

                            // Stores position + 1, so the first row (position 0) saves hymn 1.
                            // commit writes synchronously before the activity starts reading the
                            // preference.
                            prefsEditor?.putInt("hinoid", position + 1)
                            prefsEditor?.commit()
                            // Tells the backup service that the preferences changed.
                            backupManager?.dataChanged()

                            val i = Intent(activity, CyrinexMainActivity::class.java)
                            startActivity(i)
                        }
                    })
                recyclerView.adapter = listAdapter

            }

            if (sectionNumber == 0) {

                val recyclerView =
                    rootView?.findViewById<View>(R.id.myList) as RecyclerView

                recyclerView.setHasFixedSize(true)
                recyclerView.itemAnimator = DefaultItemAnimator()

                // Uses the column count computed from the display width in onCreate.
                val layoutManager = GridLayoutManager(activity, columnCount)
                recyclerView.layoutManager = layoutManager

                // Shows hymnCount numbered cells, one per hymn of the fixed book size.
                gridAdapter = NumberGridAdapter(
                    hymnCount, mode, false, context, "",
                    object : NumberGridAdapter.ChapterClickListener {
                        override fun onItemClick(view: View, position: Int) {

                            // Saves the same 1-based hymn number as the list tap.
                            prefsEditor?.putInt("hinoid", position + 1)
                            prefsEditor?.commit()

                            val i = Intent(activity, CyrinexMainActivity::class.java)
                            startActivity(i)
                        }
                    })
                recyclerView.adapter = gridAdapter
            }

        } catch (e: Exception) {
            // errors are ignored
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // loadHymns has already closed the helper after reading; stop and destroy close it again.
        dbHelper?.close()
    }

    override fun onDestroy() {
        dbHelper?.close()
        super.onDestroy()
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        /**
         * Stores the section number that onCreateView reads back. SectionsPagerAdapter passes the
         * page position here, so page 0 is the grid and page 1 the title list.
         */
        fun newInstance(sectionNumber: Int): CyrinexFragment {
            val fragment = CyrinexFragment()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            return fragment
        }

    }
}
