package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import app.bible.model.ColorButton
import app.bible.ui.AppUtils

class MainNewFragment : Fragment() {
    private var context: Context? = null
    private var container: ViewGroup? = null
    private var chapter = 1
    private var isPurchased: Boolean? = null
    private var bookName: String? = null
    private var themeMode: Int? = null
    private val handler = Handler()
    private var colorButtons: ArrayList<ColorButton>? = null

    private var autoPlay = false
    private var hasOfertas = false
    private var adShown = false
    /**
     * Adds up to three buttons to tupLayout, in this order: personagens, ofertas and estudos. A
     * button is added only when its table has an entry for the current bookName and chapter.
     * bookName must be non-null before this runs, or the !! throws.
     */
    private fun addSectionButtons() {
        var cw = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle)
        if (this.themeMode == 1) {
            val i = this.themeMode
            if (i == 15) {
                cw = ContextThemeWrapper(activity, R.style.AppCompatButtonStyle2)
            }
        }
        // Each "_sig" array runs parallel to the label array below it: the entry at index o in nap
        // picks the label aap[o].
        val nap = this.resources.getStringArray(R.array.apo_personagens_sig)
        val aap = this.resources.getStringArray(R.array.apo_personagens)
        val nad = this.resources.getStringArray(R.array.apo_ofertas_sig)
        val aad = this.resources.getStringArray(R.array.apo_ofertas)
        val nae = this.resources.getStringArray(R.array.estudos_apostolicos_sigla)
        val aae = this.resources.getStringArray(R.array.estudos_apostolicos)

        tupLayout = LinearLayout(activity)
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; gravity 17 is CENTER.
        val layoutParams = LinearLayout.LayoutParams(-1, -2)

        layoutParams.apply {
            gravity = 17
            // Converts 10dp to pixels, rounding to nearest. At density 2.0, 10 * 2.0 + 0.5 = 20.5,
            // which truncates to 20. The vertical margins of 7 are raw pixels.
            val margin = (10 * resources.displayMetrics.density + 0.5f).toInt()
            setMargins(margin, 7, margin, 7)
        }


        tupLayout.layoutParams = layoutParams

        val chartLayoutParams = LinearLayout.LayoutParams(-2, -1)

        chartLayoutParams.apply {
            gravity = 17
            // With weight 1, the buttons split the row width equally.
            weight = 1.0F
        }


        var pi = 0
        var o = 0


        var count = nap.size

        var button: Button?
        while (pi < count) {
            // entries look like "...|book|chapter"; trailing empty fields are dropped
            val tup = Regex("\\|").split(nap[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tup.size >= 3) {
                // Throws NumberFormatException if the third field is not an integer.
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(bookName!!) && chapterNumber == chapter) {
                    autoPlay = true
                    // A later match overwrites an earlier one, so the last matching entry wins.
                    o = pi
                }
            }

            ++pi
        }

        if (autoPlay) {
            button = Button(cw)
            button.text = aap[o]
            // Stores the 1-based index, so o = 0 is sent as "1". The click handler reads it back
            // as the "item" extra.
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getAttrColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, PersonagensInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }

            tupLayout.addView(button)
        }

        // The scan restarts at index 0 for the next table.
        pi = 0
        o = 0
        count = nad.size



        while (pi < count) {
            val tup = Regex("\\|").split(nad[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tup.size >= 3) {
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(this.bookName!!) && chapterNumber == this.chapter) {
                    hasOfertas = true
                    o = pi
                }
            }

            ++pi
        }

        if (hasOfertas) {
            button = Button(cw)
            button.text = aad[o]
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getAttrColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, OfertasInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }

            }
            tupLayout.addView(button)
        }

        pi = 0
        // o keeps its previous value here. If no estudos entry matches, it is never read, because
        // adShown stays false.
        count = nae.size

        while (pi < count) {
            val tup = Regex("\\|").split(nae[pi], 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tup.size >= 3) {
                val chapterNumber = Integer.valueOf(tup[2])
                if (tup[1].contentEquals(this.bookName!!) && chapterNumber == this.chapter) {
                    adShown = true
                    o = pi
                }
            }

            ++pi
        }


        if (adShown) {
            button = Button(cw)
            button.text = aae[o]
            button.setTag(R.string.versiculo, o + 1)
            button.textSize = 12.0F
            button.layoutParams = chartLayoutParams
            if (themeMode == 1 && themeMode == 15) {
                button.setTextColor(-1)
            } else {
                button.setTextColor(AppUtils.getAttrColor(context!!, me.zhanghai.android.materialprogressbar.R.attr.colorAccent))
            }

            button.setOnClickListener { view ->
                if (AppUtils.canOpenContent(bookName, isPurchased)) {
                    val intent = Intent(view.context, EstudosInsideActivity::class.java)
                    intent.putExtra("item", view.getTag(R.string.versiculo).toString())
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }

            }

            tupLayout.addView(button)
        }

    }

companion object {
    private fun postVerseSelection(fragment: MainNewFragment, timeverses: String) {
        fragment.playVerses(timeverses)
    }
}
}
