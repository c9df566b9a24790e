/*
 * Shows reading plans in a two-page tabbed pager, with an optional adaptive banner ad below it.
 * The outer fragment reads the "Options" preferences and builds a PlanosPagerAdapter that creates
 * two PlanoSectionFragment pages. It links the pager and the tab layout in both directions and
 * updates the host activity's toolbar. Each page parses plan metadata from two Firebase Remote
 * Config JSON strings with Gson into parallel lists indexed by plan position. Page one lists
 * highlighted plans, categories, the selected category's plans and all plans, and can jump to a
 * plan code passed in the arguments; page two lists started plans with their completion
 * percentage. The banner is created only when the no-ads purchase flag is false, and it is
 * requested once, on the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.bible.model.PlanoModelInfo;

import app.bible.ui.CardItem;
import app.bible.ui.CategoryAdapter;
import app.bible.ui.LineDividerDecoration;
import app.bible.ui.PlanCardAdapter;
import app.bible.ui.PlanCardSimpleAdapter;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

public class PlanosNewFragmentNewHOME extends Fragment {

    /**
     * Plan code from the "cod_plano" argument, or empty when none is passed; it is forwarded to
     * both pages so page one can scroll to that plan and open it.
     */
    String codPlano = "";
    Integer mode;
    /**
     * True when "compra_noads" is set; then no AdView is created, adView stays null and the
     * lifecycle methods skip the banner.
     */
    Boolean removeAds;
    private CustomViewPager viewPager;
    private PlanosPagerAdapter pagerAdapter;
    private FrameLayout adContainer;
    /**
     * Guards loadAdOnLayout, because its layout listener fires on every layout pass but the ad
     * must be requested only once per created view.
     */
    private Boolean adLoaded = false;
    private AdView adView;

    /**
     * Same "Options" file that the my-plans page reads for plan start dates and per-day progress.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    /**
     * An empty public constructor lets the framework recreate the fragment from saved state.
     */
    public PlanosNewFragmentNewHOME() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected,
        // and the search item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_busca, menu);
    }

    /**
     * This method sets activity toolbar title from different hosts.
     */
    private void setActivityTitle() {
        // The host is chosen by matching its local class name before casting; any other host
        // leaves the title alone, and any exception (null activity, failed cast) is swallowed.
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).updateToolbarTitle("  " + getString(R.string.plano_menu));
                ((YourAppMainActivityDrawer) getActivity()).refreshOptionsMenu();
            } else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).updateToolbarTitle("  " + getString(R.string.plano_menu));
                ((YourAppMainActivity) getActivity()).refreshOptionsMenu();
            }
        } catch (Exception ignored) { }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        removeAds = prefs.getBoolean("compra_noads", false);

        View rootView = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.activity_planos_newhome, container, false);

        //METADADOS

        if (getArguments() != null) {
            // Defaults to empty, which page one treats as "no plan to open".
            codPlano = getArguments().getString("cod_plano", "");
        }
        Log.v("Bruna", "Entrei plano 4 - " + codPlano);

        // The child fragment manager makes the pages owned by this fragment, so they are torn down
        // with it.
        pagerAdapter = new PlanosPagerAdapter(getChildFragmentManager(), codPlano);

        // set up the ViewPager with the sections adapter.
        viewPager = (CustomViewPager) rootView.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // With only two pages, this limit keeps both pages created once they are built.
        viewPager.setOffscreenPageLimit(2);

        // Extending TabLayoutOnPageChangeListener and calling super keeps the tab indicator in
        // step with swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);

                // Selecting the my-plans page calls notifyDataSetChanged; because getItemPosition
                // returns POSITION_NONE, the pager drops its pages and recreates them, so the
                // my-plans list is rebuilt from current progress.
                if (i == 1) {
                    try {
                        viewPager.getAdapter().notifyDataSetChanged();
                    } catch (Exception ignored) { }

                }
            }
        });

        // Tab taps select the matching page; together with the listener above, the tabs and pages
        // stay in sync both ways.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        adContainer = (FrameLayout) rootView
                .findViewById(R.id.ad_view_container);

        if (!removeAds) {
            // The fragment can outlive its view, so a banner left from an earlier view of this
            // fragment is released before a new one is made.
            if (adView != null) {
                adView.destroy();
            }
            // Resets the guard so the new AdView gets its own single load.
            adLoaded = false;
            adView = new AdView(getActivity());
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad actually arrives, and until then
                    // it keeps its layout background.
                    adContainer.setBackgroundColor(0xFF000000);
                }
            });
            // The listener is never removed; loadAdOnLayout uses adLoaded so that only the first
            // layout pass requests an ad.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadAdOnLayout);
        }

        setActivityTitle();
        return rootView;
    }

    /**
     * Hides the host activity's progress indicator, using the same class-name dispatch as
     * setActivityTitle; it is called from onResume.
     */
    private void setHostAdsEnabled() {
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setProgressVisible(false);
            } else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setProgressVisible(false);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Width in dp is pixels divided by density, truncated; for example, 1080 px at density 2.625
     * gives 411 dp, which is passed to the anchored adaptive size for the current orientation.
     */
    private AdSize computeAdSize() {
        try {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float widthPixels = outMetrics.widthPixels;
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        } catch (Exception e) {
            // Any failure while reading the display falls back to the fixed AdSize.BANNER.
            return AdSize.BANNER;
        }

    }

    /**
     * Marks the ad as requested before loading, so layout passes that happen during the load do
     * not start a second request.
     */
    private void loadAdOnLayout() {
        if (!adLoaded) {
            adLoaded = true;
            loadBannerAd();
        }
    }

    /**
     * The unit id and size are set before loadAd; any exception is swallowed, and the container
     * then stays without an ad.
     */
    private void loadBannerAd() {

        try {
            AdSize adSize = computeAdSize();
            adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when ads were removed, so these lifecycle calls check for null before
        // using it.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The search item opens SearchPlanoActivity; any other id goes to the default
            // handling.
            case R.id.menubusca:
                Intent searchIntent = new Intent(getActivity(), SearchPlanoActivity.class);
                getActivity().startActivity(searchIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("Alex", "teste onPause");
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host's progress indicator is hidden each time this fragment
        // returns to the foreground.
        setHostAdsEnabled();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */

    public class PlanosPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set only when page 0 is instantiated; getItem overwrites it each time the pager
         * recreates that page.
         */
        private PlanoSectionFragment currentFragment = null;
        String planoCode;

        public PlanosPagerAdapter(FragmentManager fm, String cod) {
            super(fm);
            planoCode = cod;
        }

        /**
         * Section numbers are 1-based: position 0 becomes section 1 (catalogue) and position 1
         * becomes section 2 (my plans).
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlanoSectionFragment (defined as a static inner class below).
            PlanoSectionFragment frag = PlanoSectionFragment.newInstance(position + 1, planoCode);
            if (position == 0) {
                currentFragment = (PlanoSectionFragment) frag;
            }
            return frag;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged recreate the pages instead of
         * reusing them.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    // InnerClass
    // A fragment for one page: the plan catalogue (page 1) or the user's plans (page 2).

    public static class PlanoSectionFragment extends Fragment implements CategoryAdapter.CategoryClickListener {

        // the fragment initialization parameters
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Assigned only on page one; onCategoryClick depends on it, and the category listener is
         * registered only on that page.
         */
        View sectionView;
        View myPlansView;
        /**
         * Comma-separated plan codes, one string per category; it shares its category index with
         * categories and catCodes.
         */
        ArrayList<String> catList;
        ArrayList<String> categories;
        /**
         * codes, dateCodes, titles and descriptions are parallel lists that share the plan index,
         * so a shorter list throws when indexed, and the caller's try block swallows that.
         */
        ArrayList<String> codes;
        ArrayList<String> highlights;
        /**
         * For each plan, the number of days the progress loop checks; it is also copied into each
         * card's planIndex.
         */
        ArrayList<Integer> dateCodes;
        ArrayList<String> catCodes;
        ArrayList<String> titles;
        ArrayList<String> descriptions;
        PlanCardAdapter myPlansAdapter;

        /**
         * For each highlighted code, in highlight order, scans the first count plan codes and adds
         * a card for each match; a duplicate highlight gives a duplicate card, and null highlights
         * give an empty list.
         */
        private List<CardItem> buildHighlightItems(int count) {
            List<CardItem> items = new ArrayList<>();
            if (highlights != null) {
                for (int i = 0; i < highlights.size(); i++) {
                    for (int j = 0; j < count; j++) {
                        if (highlights.get(i).contentEquals(codes.get(j))) {
                            CardItem item = new CardItem();
                            item.imageName = codes.get(j);
                            item.planIndex = dateCodes.get(j);
                            item.title = titles.get(j);
                            item.description = descriptions.get(j);
                            item.target = codes.get(j);
                            item.highlighted = false;
                            items.add(item);
                        }
                    }
                }
            }
            return items;
        }

        /**
         * One card per plan for the first count plans, in plan order; null codes give an empty
         * list.
         */
        private List<CardItem> buildAllItems(int count) {
            List<CardItem> items = new ArrayList<>();
            if (codes != null) {
                for (int i = 0; i < count; i++) {
                    CardItem item = new CardItem();
                    item.imageName = codes.get(i);
                    item.planIndex = dateCodes.get(i);
                    item.title = titles.get(i);
                    item.description = descriptions.get(i);
                    item.target = codes.get(i);
                    item.highlighted = false;
                    items.add(item);
                }
            }
            return items;
        }

        /**
         * A plan is listed once its "<code>_date" preference is non-zero. It also appears when
         * config_first is set and the plan is the last in codes, where it is added with sortOrder
         * 0 even if not started.
         */
        private List<CardItem> buildMyPlanItems() {
            SharedPreferences prefs = getActivity().getSharedPreferences("Options", 0);
            boolean configFirst = prefs.getBoolean("config_first", false);
            if (configFirst) {
                Log.v("plano_destaque", "True");
            } else {
                Log.v("plano_destaque", "False");
            }
            List<CardItem> items = new ArrayList<>();
            if (codes != null) {
                for (int i = 0; i < codes.size(); i++) {
                    CardItem item = new CardItem();
                    item.imageName = codes.get(i);
                    item.planIndex = dateCodes.get(i);
                    item.title = titles.get(i);
                    item.description = descriptions.get(i);
                    item.target = codes.get(i);
                    item.highlighted = false;
                    long date = prefs.getLong(codes.get(i) + "_date", 0);
                    if (date != 0) {
                        item.highlighted = true;
                        int percentComplete = 0;
                        // Counts the days j in 0..days-1 whose "<code>_<j>_0" flag is true.
                        for (int j = 0; j < dateCodes.get(i); j++) {
                            if (prefs.getBoolean((item.target + "_" + j + "_" + 0), false)) {
                                percentComplete = percentComplete + 1;
                            }
                        }
                        // Integer percentage; for example, 7 of 30 days gives 700 / 30 = 23.
                        item.sortOrder = 100 * percentComplete / dateCodes.get(i);
                        items.add(item);
                    } else {
                        if (configFirst && i == codes.size() - 1) {
                            item.highlighted = true;
                            item.sortOrder = 0;
                            items.add(item);
                        }
                    }
                }
            }
            return items;
        }

        /**
         * Splits the category's code list on commas without trimming, so "p1,p3" yields cards for
         * p1 then p3, while " p3" would not match. It also sets the section_label3 heading; a null
         * catList leaves both the list and the heading empty.
         */
        private List<CardItem> buildCategoryItems(int position, View sectionView) {
            List<CardItem> items = new ArrayList<>();
            if (catList != null) {
                String[] cat = catList.get(position).split(",");
                for (int i = 0; i < cat.length; i++) {
                    for (int j = 0; j < codes.size(); j++) {
                        if (cat[i].contentEquals(codes.get(j))) {
                            CardItem item = new CardItem();
                            item.imageName = codes.get(j);
                            item.planIndex = dateCodes.get(j);
                            item.title = titles.get(j);
                            item.description = descriptions.get(j);
                            item.target = codes.get(j);
                            item.highlighted = false;
                            items.add(item);
                        }
                    }
                }
                TextView categoryName = sectionView.findViewById(R.id.section_label3);
                categoryName.setText(categories.get(position));
            }
            return items;
        }

        /**
         * One card per category; target carries the category's comma list of plan codes, and
         * planIndex is read from dateCodes at the category index.
         */
        private List<CardItem> buildCategoryList() {
            List<CardItem> items = new ArrayList<>();
            if (catCodes != null) {
                for (int i = 0; i < catCodes.size(); i++) {
                    CardItem item = new CardItem();
                    item.title = categories.get(i);
                    item.target = catList.get(i);
                    item.imageName = catCodes.get(i);
                    item.planIndex = dateCodes.get(i);
                    items.add(item);
                }
            }
            return items;
        }

        public PlanoSectionFragment() {
            // Required empty public constructor
        }

        /**
         * Values are stored in the arguments Bundle so they survive recreation by the framework.
         */
        public static PlanoSectionFragment newInstance(int sectionNumber, String plano) {
            Log.v("Alex","teste placeholder");
            PlanoSectionFragment fragment = new PlanoSectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString("cod_plano",plano);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The first key supplies plan codes, highlights, day counts and categories, and the second
         * supplies the titles, descriptions and category names; both parse into the same model
         * class.
         */
        public void loadPlanData() {

            String json = "";
            String json1 = "";

            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            if (!mFirebaseRemoteConfig.getString("planos_online_destaque").isEmpty()) {
                json = mFirebaseRemoteConfig.getString("planos_online_destaque");
            }

            if (!mFirebaseRemoteConfig.getString("planos_online_texto").isEmpty()) {
                json1 = mFirebaseRemoteConfig.getString("planos_online_texto");
            }

            // Gson returns null for an empty string, so a missing key leaves the matching fields
            // unchanged, which means null on a fresh fragment.
            PlanoModelInfo modelInfo = new Gson().fromJson(json, PlanoModelInfo.class);
            PlanoModelInfo modelInfo1 = new Gson().fromJson(json1, PlanoModelInfo.class);

            if (modelInfo != null) {
                codes = modelInfo.getString_cod();
                highlights = modelInfo.getDestaque();
                dateCodes = modelInfo.getDate_cod();
                catList = modelInfo.getCat_list();
                catCodes = modelInfo.getCat_cod();
            }
            if (modelInfo1 != null) {
                titles = modelInfo1.getString_titulo();
                descriptions = modelInfo1.getString_descricao();
                categories = modelInfo1.getString_cat();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment

            Log.v("Alex", "teste conCreateView");
            // Reloaded on every view creation, so pages rebuilt through POSITION_NONE pick up
            // current remote values.
            loadPlanData();

            // Section 1 builds the catalogue; any higher section builds the my-plans list.
            if (getArguments().getInt(ARG_SECTION_NUMBER) <= 1) {

                sectionView = inflater.inflate(R.layout.fragment_planos_new,
                        container, false);
                // The whole setup sits in one try block; for example, null codes throw at
                // codes.size(), which leaves the lists empty while the view is still returned.
                try {
                    RecyclerView highlight = sectionView.findViewById(R.id.recDestaque);
                    highlight.setNestedScrollingEnabled(false);
                    int count = codes.size();
                    PlanCardSimpleAdapter highlightAdapter = new PlanCardSimpleAdapter(buildHighlightItems(count), getActivity());
                    highlight.setNestedScrollingEnabled(false);
                    highlight.setAdapter(highlightAdapter);

                    RecyclerView categories = sectionView.findViewById(R.id.recCategorias);
                    categories.setNestedScrollingEnabled(false);
                    CategoryAdapter categoryAdapter = new CategoryAdapter(buildCategoryList(), getActivity());
                    categoryAdapter.setListener(this);
                    categories.setNestedScrollingEnabled(false);
                    categories.setAdapter(categoryAdapter);

                    RecyclerView categoriesSel = sectionView.findViewById(R.id.recCategoriasSel);
                    categoriesSel.setNestedScrollingEnabled(false);
                    // Starts by showing the first category's plans until one is clicked.
                    PlanCardSimpleAdapter categorySelectedAdapter = new PlanCardSimpleAdapter(buildCategoryItems(0, sectionView), getActivity());
                    categoriesSel.setAdapter(categorySelectedAdapter);

                    RecyclerView todos = sectionView.findViewById(R.id.recTodos);
                    todos.setNestedScrollingEnabled(false);
                    PlanCardSimpleAdapter todosAdapter = new PlanCardSimpleAdapter(buildAllItems(count), getActivity());
                    todos.setAdapter(todosAdapter);

                    // A one-shot listener: it removes itself on the first layout, using the
                    // removal method available on the running API level, and then looks for the
                    // plan code from the arguments.
                    todos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                todos.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                todos.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }


                            String codName = getArguments().getString("cod_plano", "");
                            if (!codName.contentEquals("")) {
                                int count = codes.size();

                                // The scan does not stop at the first match, so a code listed
                                // twice schedules a scroll and a click for each position.
                                for (int j = 0; j < count; j++) {
                                    if ((codName.contentEquals(codes.get(j)))) {

                                        MyNestedScrollView scrollView = sectionView.findViewById(R.id.MyNestedScrollViewLayout);
                                        // Posted so the scroll runs after the current layout pass
                                        // has finished.
                                        scrollView.post(new Runnable() {
                                            public void run() {
                                                scrollView.scrollDown(130);
                                            }
                                        });
                                        todos.getLayoutManager().scrollToPosition(j);

                                        // The 100 ms delay gives scrollToPosition time to bind row
                                        // j; if the row still has no holder, the null dereference
                                        // is swallowed and nothing opens.
                                        final int finalJ = j;
                                        // Open the requested plan once the list has laid out its rows.
                                        todos.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    todos.findViewHolderForAdapterPosition(finalJ).itemView.performClick();
                                                } catch (Exception ignored) { }

                                            }
                                        }, 100);
                                    }
                                }
                            }

                        }
                    });

                } catch (Exception ignored) { }


                return sectionView;
            } else {
                myPlansView = inflater.inflate(R.layout.fragment_planos_my_new,
                        container, false);

                Log.v("plano_destaque", "Refresh");
                try {
                    RecyclerView myPlans = myPlansView.findViewById(R.id.recMyPlanos);
                    myPlans.setNestedScrollingEnabled(false);
                    // Stable ids are set before setAdapter, because RecyclerView rejects this
                    // change once an adapter has observers.
                    myPlansAdapter = new PlanCardAdapter(buildMyPlanItems(), getActivity());
                    myPlansAdapter.setHasStableIds(true);
                    LineDividerDecoration divider = new LineDividerDecoration(getActivity());
                    myPlans.addItemDecoration(divider);
                    myPlans.setAdapter(myPlansAdapter);
                } catch (Exception ignored) { }

                return myPlansView;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.v("Alex", "onResume 1");
        }

        @Override
        public void onCategoryClick(int position) {
            // Only page one registers this listener, so sectionView is set when it runs.
            MyNestedScrollView scrollView = sectionView.findViewById(R.id.MyNestedScrollViewLayout);
            TextView myTextView = sectionView.findViewById(R.id.section_label2);

            // The label's offset in the scroll content is its own top plus the top of its
            // grandparent, which relies on that layout nesting.
            int top = ((View) (myTextView.getParent().getParent())).getTop() + myTextView.getTop();
            // Resets to the top first, then jumps to the label.
            scrollView.scrollTo(0, 0);
            scrollView.scrollTo(0, top);
            RecyclerView categoriesSel = sectionView.findViewById(R.id.recCategoriasSel);
            categoriesSel.setNestedScrollingEnabled(false);
            // Rebuilding the adapter also updates the category heading through buildCategoryItems.
            PlanCardSimpleAdapter categorySelectedAdapter = new PlanCardSimpleAdapter(buildCategoryItems(position, sectionView), getActivity());
            categoriesSel.setAdapter(categorySelectedAdapter);
        }
    }
}
