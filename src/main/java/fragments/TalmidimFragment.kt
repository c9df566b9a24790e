/*
 * Loads one day's devotional text from the realtime database in a single read and shows it, hiding
 * the progress bar when the read ends either way. newInstance is how it is built: it puts the day
 * index and a version string into the arguments. onCreateView turns that index into a two-digit
 * child key under talmidim. The reading size is applied before the read starts, so the text
 * appears at that size.
 */
package fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_pt_mulher.R
import java.util.Locale

/**
 * One day of the Talmidim devotional, a tab of TalmidimActivityAnimation (which counts the days in
 * talmidim/total): shows the text of talmidim/<day> ("%02d", the tab's title) of the same database,
 * in the reading text size (pref "tamanhotexto").
 */
class TalmidimFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_talmidim, container, false)
        val text = rootView.findViewById<TextView>(R.id.talmidim_text)
        val progress = rootView.findViewById<ProgressBar>(R.id.talmidim_progress)
        // The size is in scaled pixels and falls back to 18 when the preference was never saved.
        text.textSize = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("tamanhotexto", 18f)
        // Without arguments the day is 1, and the index is zero-padded, so 7 becomes "07" and 12
        // stays "12"; the English locale keeps the digits ASCII whatever the device language is.
        val day = String.format(Locale.ENGLISH, "%02d", arguments?.getInt(ARG_INDEX, 1) ?: 1)

        FirebaseDatabase.getInstance("https://sample-database.example/").getReference("")
                .child("talmidim").child(day)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val value = dataSnapshot.value
                        // A day stored as one string is shown as it is. A day stored as children
                        // shows each string child in snapshot order, separated by a blank line,
                        // and leaves out children that are not strings.
                        text.text = if (value is String) value else
                            dataSnapshot.children.mapNotNull { it.value as? String }.joinToString("\n\n")
                        progress.visibility = View.GONE
                    }

                    // A failed or refused read only removes the spinner; the text is left as the
                    // layout had it.
                    override fun onCancelled(databaseError: DatabaseError) {
                        progress.visibility = View.GONE
                    }
                })
        return rootView
    }

    companion object {
        private const val ARG_VERSION = "version"
        private const val ARG_INDEX = "index"

        @JvmStatic
        fun newInstance(version: String?, index: Int): TalmidimFragment {
            val fragment = TalmidimFragment()
            val args = Bundle()
            args.putString(ARG_VERSION, version)
            args.putInt(ARG_INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }
}
