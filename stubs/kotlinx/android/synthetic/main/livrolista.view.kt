// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/livrolista.xml: each property looks its view up with findViewById on the view.
package kotlinx.android.synthetic.main.livrolista.view

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelnevio.bibleoffline_pt_mulher.R

val View.listRecycler: RecyclerView get() = findViewById(R.id.listRecycler)
val View.fabGrid: FloatingActionButton get() = findViewById(R.id.fabGrid)
val View.introButton: Button get() = findViewById(R.id.introButton)
