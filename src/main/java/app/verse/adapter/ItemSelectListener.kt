/*
 * Callback for a chosen row, given its AdapterView, row view, position and id.
 */
package app.verse.adapter

import android.view.View
import android.widget.AdapterView

interface ItemSelectListener {
    fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long)
}
