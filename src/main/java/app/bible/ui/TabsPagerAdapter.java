/*
 * Holds the fragments and titles of a tabbed pager in two parallel lists that addFragment keeps
 * aligned by index. getItem and getPageTitle read the same index. Returning POSITION_NONE from
 * getItemPosition makes the pager treat every page as changed, so each notifyDataSetChanged
 * rebuilds the pages.
 */
package app.bible.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        // Both lists grow together, so a title always sits at its fragment's index; there is no
        // removal.
        titles.add(title);
    }

    @Override public int getItemPosition(Object object){

        return POSITION_NONE;
    }

}
