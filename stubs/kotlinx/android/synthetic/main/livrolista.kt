// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/livrolista.xml: each property looks its view up with findViewById on the activity.
package kotlinx.android.synthetic.main.livrolista

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R

val Activity.listRecycler: RecyclerView get() = findViewById(R.id.listRecycler)
