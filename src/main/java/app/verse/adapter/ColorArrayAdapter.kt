/*
 * Renders ColorOption entries as rows with a tinted circular button and a text label, for both the
 * normal and drop-down views of an AdapterView. Row 0 is disabled and labelled in grey, and a
 * click on any row is forwarded to ItemSelectListener with that row's position.
 */
package app.verse.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.bible.ui.ColorOption
import com.pelnevio.bibleoffline_pt_mulher.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.ArrayList

class ColorArrayAdapter(
    context: Activity,
    private var layoutRes: Int,
    textViewResourceId: Int,
    private var items: ArrayList<ColorOption>,
    private var listener: ItemSelectListener,
    private var highlightFrom: Int,
    private var highlightEnabled: Boolean
) : ArrayAdapter<ColorOption>(context, textViewResourceId, items) {

    private var inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Drop-down rows are built by getView, so they look the same as the closed view.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call, and convertView is never reused.
        val view = inflater.inflate(layoutRes, parent, false)
        val colorCircle = view.findViewById<View>(R.id.bmarker) as FloatingActionButton
        val parentView = view.findViewById<View>(R.id.parent) as LinearLayout
        val item = items[position]
        // Every item needs a non-null color, or the !! throws.
        colorCircle.backgroundTintList = ColorStateList.valueOf(item.color!!)

        val label = view.findViewById<View>(R.id.txt) as TextView
        label.text = item.label

        // The first entry is a non-selectable header.
        if (position == 0) {
            colorCircle.show()
            label.setTextColor(Color.GRAY)
        }
        view.setOnClickListener { v -> dispatchItemClick(parentView, position, v) }
        // This runs after the header branch, so when both settings allow it every label, the
        // header's included, turns white.
        if (highlightFrom >= 1 && highlightEnabled) {
            label.setTextColor(Color.WHITE)
        }
        return view
    }

    override fun isEnabled(position: Int): Boolean = position != 0

    private fun dispatchItemClick(parent: LinearLayout, position: Int, view: View) {
        // The R.id.parent layout must sit directly inside an AdapterView, or this cast throws. The
        // listener receives that layout as its view and a fixed id of 0.
        val adapterView = parent.parent as AdapterView<*>
        listener.onItemSelected(adapterView, parent, position, 0L)
    }
}
