package app.sections

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence? {
        // The position indexes tabTitles, so that array needs at least getCount() entries.
        return context.resources.getString(tabTitles[position])
    }

    /**
     * Section numbers are one-based, so page 0 shows section 1.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return SectionFragment.newInstance(position + 1)
    }

    override fun getCount(): Int {
        // Show 2 total pages.
        return 2
    }
}
