// Stands in for the Kotlin Android Extensions synthetic views (kotlinx.android.synthetic) of
// res/layout/fragmentlivro_main.xml: each property looks its view up with findViewById on the activity.
// It names the app's SlidingTabLayout, so it sits with the app's sources and is built once that class is.
package kotlinx.android.synthetic.main.fragmentlivro_main

import android.app.Activity
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout

val Activity.mSlidingTabLayout: SlidingTabLayout get() = findViewById(R.id.mSlidingTabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)
