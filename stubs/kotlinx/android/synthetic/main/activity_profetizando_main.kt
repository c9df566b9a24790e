// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/activity_profetizando_main.xml: each property looks its view up with findViewById on the activity.
package kotlinx.android.synthetic.main.activity_profetizando_main

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_mulher.R

val Activity.bannerFrame: FrameLayout get() = findViewById(R.id.bannerFrame)
val Activity.progressmainlist: ProgressBar get() = findViewById(R.id.progressmainlist)
val Activity.recyclerview_main_list: RecyclerView get() = findViewById(R.id.recyclerview_main_list)
