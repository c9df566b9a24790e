/*
 * Shows the reading progress of one Bible reading plan and lets the reader jump back to the first
 * missed day or forward to a chosen day. onCreate reads the plan's start date from the Options
 * preferences, counts the elapsed days, builds a label for every plan day and a list of unread
 * past days, and fills the header, progress bar and list. Both buttons rewrite the stored start
 * date, and the advance button also sets per-day read flags; each then finishes with result code
 * 365 and a restart extra. Tapping a missed day instead finishes with RESULT_OK and that day's tab
 * position. Day content comes either from a card list with a day count in the intent or from a
 * string-array resource named after the plan key.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

import app.plans.PlanAdapter
import app.bible.model.CardModel
import app.bible.model.PlanDayItem
import app.bible.ui.AppUtils

import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.DocumentSnapshot

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("UNCHECKED_CAST")
class CheckPlanoActivity : AppCompatActivity() {

    /**
     * Whole days from the stored start date to today, with both cut to the start of the day; this
     * can exceed the plan length.
     */
    private var daysElapsed = 0
    private var planKey = "all365day"
    private lateinit var startDate: Date
    /**
     * Today's plan day index, clamped to lastDayIndex so a finished plan stays on its last day.
     */
    private var currentDay = 0
    /**
     * Days with an index below this one are past days and count as missed when unread.
     */
    private var lastCheckableDay = 0
    private var lastDayIndex = 0
    private var totalDays = 0
    private var extraItems: ArrayList<CardModel>? = null
    /**
     * Set only for resource-backed plans: one string per day, recycled in onDestroy.
     */
    private var dayStrings: TypedArray? = null
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private var planText: String? = null
    private var planPosition = 0

    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    /**
     * One label per plan day, in day order, so an index chosen in the dialog is also the day
     * index.
     */
    private val dayLabels = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs.edit()
        noAds = prefs.getBoolean("compra_noads", false)

        val mode = prefs.getInt("modo", 0)
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob))
        // The theme has to be applied before setContentView, or the inflated views keep the
        // default theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }

        setContentView(R.layout.activity_check_plano)

        val intent = this.intent
        planKey  = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY) ?: "all365day"
        val planoTitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE)
        planText = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TEXT)
        planPosition = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_POSITION, 0)
        extraItems = intent.getParcelableArrayListExtra<CardModel>(ReflexaoTextoActivityAnimation.EXTRA_PLAN_CARDS)

        findViewById<TextView>(R.id.checkTitle).text = planoTitle

        val millis = System.currentTimeMillis()
        val date = Date(millis)

        // With no stored start date the plan starts now, so daysElapsed is 0 and day 1 is current.
        val planoStart = prefs.getLong("${planKey}_date", millis)
        startDate = Date(planoStart)
        val normStart = AppUtils.startOfDay(startDate)
        val normToday  = AppUtils.startOfDay(date)
        daysElapsed = AppUtils.daysBetween(normStart, normToday)

        val dateFmt: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        val dateFmtShort = SimpleDateFormat("dd MMM", Locale.getDefault())

        // Build plan day list
        if (extraItems != null) {
            // With cards from the intent, the day count comes from an extra; otherwise the plan
            // key names a string-array resource and its length is the day count.
            totalDays = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_DAYS, 0)
            lastDayIndex = totalDays - 1
        } else {
            val resources = resources
            // getIdentifier looks the array up by name, so planKey must match an array resource
            // name on this path.
            val resId = resources.getIdentifier(planKey, "array", packageName)
            dayStrings = resources.obtainTypedArray(resId)

            val codes = resources.obtainTypedArray(R.array.string_cod)
            var planIdx = 0
            for (i in 0 until codes.length()) {
                if (codes.getString(i)!!.contentEquals(planKey)) planIdx = i
            }
            codes.recycle()
            totalDays = dayStrings?.length() ?: 0
            lastDayIndex = (dayStrings?.length() ?: 0) - 1
        }

        // Example: a 7-day plan started 10 days ago gives daysElapsed 10, lastDayIndex 6 and
        // currentDay 6.
        currentDay = minOf(daysElapsed, lastDayIndex)
        lastCheckableDay = currentDay
        val planList = ArrayList<PlanDayItem>()
        var readCount = 0
        for (i in 0 until totalDays) {
            val dayDate = AppUtils.addDays(startDate, i)
            val label = "${getString(R.string.day)} ${i + 1} - ${dateFmt.format(dayDate)}"
            dayLabels.add(label)

            // A day's read flag is the key planKey_day_0, its first reading. Done days up to and
            // including today add to readCount; unread days strictly before today become missed
            // entries; today itself is never listed.
            if (i <= lastCheckableDay) {
                val done = prefs.getBoolean("${planKey}_${i}_0", false)
                if (done) {
                    readCount++
                } else if (i < lastCheckableDay) {
                    // Missed day (before current day)
                    val dateName = dateFmt.format(dayDate)
                    val header = "${getString(R.string.day)} ${i + 1}"
                    val checkKey = "${planKey}_${i}_0"
                    planList.add(PlanDayItem(dateName, header, checkKey, planKey, dayStrings, i))
                }
            }
        }

        if (planList.isEmpty()) {
            findViewById<TextView>(R.id.checkStatus).text = getString(R.string.diasemdiaplano)
        } else {
            findViewById<TextView>(R.id.checkStatus).text =
                String.format(getString(R.string.check_misseddays), planList.size)
        }

        // Integer percent, rounded down: 100 read days out of 365 gives 27.
        val progressPct = readCount * 100 / totalDays
        findViewById<TextView>(R.id.checkSubtitle).text = String.format(
            getString(R.string.check_subtitle),
            currentDay + 1,
            lastDayIndex + 1,
            progressPct
        )
        findViewById<ProgressBar>(R.id.checkProgress).progress = progressPct

        findViewById<TextView>(R.id.checkDateStart).text =
            String.format(getString(R.string.check_datestart), dateFmt.format(startDate))
        findViewById<TextView>(R.id.checkDateEnd).text =
            String.format(getString(R.string.check_dateend),
                dateFmt.format(AppUtils.addDays(startDate, lastDayIndex)))

        // RecyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.checkList)
        recyclerView.setHasFixedSize(true)
        // 1 is RecyclerView.VERTICAL; the same orientation is read back and handed to the divider.
        val layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        layoutManager.setOrientation(1)
        recyclerView.layoutManager = layoutManager
        val firstVisible = layoutManager.getOrientation()
        val decoration = DividerItemDecoration(this, firstVisible)
        recyclerView.addItemDecoration(decoration)

        val activity = this
        // Tapping a missed day returns RESULT_OK to the caller, with the item's dia_plano as
        // tabPosition.
        val adapter = PlanAdapter(planList, this) { item: PlanDayItem?, pos: Int ->
            Log.v("DevLog", "${item?.checkBoxId} ${pos}")
            val intent = Intent().apply { putExtra("tabPosition", item?.dia_plano) }
            activity.setResult(RESULT_OK, intent)
            finish()
        }
        recyclerView.adapter = adapter

        // Buttons
        findViewById<Button>(R.id.checkRestartButton).setOnClickListener { v -> restartAtFirstMissed(activity, date, v) }

        findViewById<Button>(R.id.checkAdvanceButton).setOnClickListener {v -> showDaySelectDialog(activity, date, v)}
    }

    /**
     * Finds the first unread day before today and moves the stored start date back so that day
     * becomes today. Example: today is day 10 and day 4 is the first unread, so the start becomes
     * today minus 4 days and day 4 is current when the plan is shown again. With no missed day the
     * date stays unchanged, yet the activity still finishes with result code 365 and restart set.
     */
    private fun restartAtFirstMissed(activity: CheckPlanoActivity, date: Date, v: View?) {
        for (i in 0 until totalDays) {
            if (i >= lastCheckableDay) break
            val done = prefs.getBoolean("${planKey}_${i}_0", false)
            if (!done) {
                val newStart = AppUtils.addDays(date, -i)
                prefsEditor.putLong("${planKey}_date", newStart.time)
                prefsEditor.apply()
                break
            }
        }
        val result = Intent()
        result.putExtra("restart", true)
        setResult(365, result)
        finish()
    }

    /**
     * Lists every day label. Choosing one marks all days from 0 through the chosen index as read
     * and moves the start date so the chosen day becomes today. Example: picking Day 8 (index 7)
     * flags days 0 to 7 and stores today minus 7 days as the start.
     */
    private fun showDaySelectDialog(activity: CheckPlanoActivity, date: Date, v: View) {
        val builder = AlertDialog.Builder(this)
        val arrayAdapter = ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, dayLabels)

        builder.setNegativeButton(activity.getString(android.R.string.cancel)) { dialog, which ->
            dismissDialog(dialog, which)
        }

        builder.setTitle(activity.getString(R.string.diasemdiaplanoAdianTitle))

        builder.setAdapter(arrayAdapter) { _, which ->

            val lastDayToMark = which   // último dia a marcar

            for (i in 0 until activity.totalDays) {
                // Plans whose key starts with internet_ load each day's document from Firestore at
                // planos/key/dias/zero-padded day, so day 7 is 007. Their flags are written in the
                // success callback, which can run after this activity has finished.
                if (activity.planKey.startsWith("internet_")) {
                    val db = FirebaseFirestore.getInstance()
                    db.collection("planos").document(planKey).collection("dias")
                        .document(i.toString().padStart(3, '0')).get()
                        .addOnSuccessListener { doc -> markFirestoreDays(activity, i, doc) }
                        .addOnFailureListener { e -> onLoadFailure(e) }
                } else {
                    // The local day string is split on semicolons, with one read flag per part, so
                    // a day with three parts gets flags _0, _1 and _2.
                    val diasBiblia = dayStrings?.getString(i)
                    val diasBibliaList = diasBiblia?.split(";")
                    for (j in diasBibliaList!!.indices) {
                        prefsEditor.putBoolean("${planKey}_${i}_${j}", true)
                        prefsEditor.apply()
                    }
                }

                // Stopping here leaves the days after the chosen one unflagged.
                if (i == lastDayToMark) {

                    // Ajusta a data inicial do plano
                    val newStart = AppUtils.addDays(date, -i)

                    Log.v("DevLog", date.time.toString())
                    Log.v("DevLog", newStart.time.toString())
                    prefsEditor.putLong("${planKey}_date", newStart.time)
                    prefsEditor.apply()
                    break
                }
            }

            val result = Intent().apply {
                putExtra("restart", true)
            }

            activity.setResult(365, result)
            activity.finish()
        }

        builder.show()
    }

    private fun dismissDialog(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    /**
     * Counts the fields of the day document and sets one read flag for each index from 0 to that
     * count minus 1; a missing document or null data sets none.
     */
    private fun markFirestoreDays(activity: CheckPlanoActivity, i: Int, doc: DocumentSnapshot?) {
        val diasTotal = doc?.data?.size ?: 0
        for (j in 0 until diasTotal) {
            try {
                activity.prefsEditor.putBoolean("${activity.planKey}_${i}_${j}", true).apply()
            } catch (_: Exception) { }
        }
    }

    private fun onLoadFailure(e: Exception) { }

    /**
     * Releases the TypedArray from obtainTypedArray; it is null for card-based plans, so nothing
     * is recycled then.
     */
    override fun onDestroy() {
        dayStrings?.recycle()
        dayStrings = null
        super.onDestroy()
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
