package app.cyrinex

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    /**
     * The position becomes the section number: 0 is the grid and 1 is the title list.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return CyrinexFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // sectionTitles must have an entry for every position below getCount.
        return context.resources.getString(sectionTitles[position])
    }

    override fun getCount(): Int {
        // Show 2 total pages.
        return 2
    }
}
