// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/livrolista.xml: each property looks its view up with findViewById on the view.
package kotlinx.android.synthetic.main.livrolista.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R

val View.listRecycler: RecyclerView get() = findViewById(R.id.listRecycler)
