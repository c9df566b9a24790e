/*
 * Shows Bible reading plans in two swipeable tabs: section 1 is the catalogue (featured plans,
 * categories, the chosen category's plans, all plans) and section 2 lists the plans the user has
 * started, with their reading progress. The activity picks its theme from the "Options"
 * preferences, links the pager and tabs to each other, and adds an adaptive banner unless the
 * "compra_noads" flag is set. Each fragment builds CardItem lists from parallel typed arrays that
 * share one index per plan. The plan code from string_cod also prefixes the preference keys that
 * record start dates and read entries.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem;
import app.bible.ui.CategoryAdapter;
import app.bible.ui.LineDividerDecoration;
import app.bible.ui.PlanCardAdapter;
import app.bible.ui.PlanCardSimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanosNewActivity extends AppCompatActivity {

    private PlanosPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    /**
     * Theme mode read from the "Options" preferences; only values of 1 or more replace the
     * manifest theme.
     */
    Integer modo;
    /**
     * When true, no AdView is created, so adView stays null and the lifecycle overrides skip it.
     */
    Boolean compraNoAds;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Guards the banner load because the global layout listener fires on every layout pass, not
     * once.
     */
    private Boolean bannerLoaded=false;

    /**
     * Converts the display width from pixels to dp, which the adaptive banner API expects: 1080 px
     * at density 2.625 gives 411 dp. It measures the whole display, not the container.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs the first time the container is laid out; later layout passes find the flag set and do
     * nothing.
     */
    private void loadBannerOnce(){
        if (!bannerLoaded){
            bannerLoaded=true;
            loadBannerAd();
        }
    }

    /**
     * Needs adView to be created and attached; the unit id and size are set before loadAd because
     * an AdView can't load without them.
     */
    private void loadBannerAd(){
        com.google.android.gms.ads.AdSize adSize = createAdSize();

        adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();

        modo =  prefs.getInt("modo", 0);

        compraNoAds = prefs.getBoolean("compra_noads", false);

        // setTheme has to run before setContentView, otherwise the views are inflated with the
        // default theme.
        if (modo >= 1){
            setTheme(AppUtils.themeForMode(modo,false));
        }

        setContentView(R.layout.activity_planos_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If there is no action bar the exception is ignored and the up arrow is simply not shown.
        try{ getSupportActionBar().setDisplayHomeAsUpEnabled(true);} catch (Exception e){}


        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        pagerAdapter = new PlanosPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // These two listeners link the tabs both ways: a swipe moves the tab indicator, and a tab
        // tap changes the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        adContainer=findViewById(R.id.ad_view_container);
        // Ads are set up only when the no-ads purchase flag is false.
        if (!compraNoAds){
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has loaded, so it keeps its
                    // layout background if loading fails.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The banner is loaded once the container has been laid out and its width is known
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(()->loadBannerOnce());
        }
    }


    /**
     * Inner class that maps pager position 0 to section 1 (catalogue) and position 1 to section 2
     * (my plans); the state adapter may destroy and recreate fragments as pages move.
     */
    public class PlanosPagerAdapter extends FragmentStatePagerAdapter {

        public PlanosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1.
            return PlanosFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must match the sections PlanosFragment handles: section 1 or lower is the catalogue
            // and any other number is my plans.
            return 2;
        }

    }

    /**
     * Fragment showing either the plan catalogue (section 1) or the plans
     * the user is following (section 2).
     */
    public static class PlanosFragment extends Fragment implements CategoryAdapter.CategoryClickListener{

        /** Gives back the typed arrays a loader obtained. */
        private static void recycle(TypedArray... arrays) {
            // Each TypedArray is recycled after its last read so its storage goes back to the
            // resources.
            for (TypedArray array : arrays) {
                array.recycle();
            }
        }
        /**
         * Set only in section 1; onCategoryClick reads it, so category clicks depend on the
         * catalogue view existing.
         */
        View planosView;
        /**
         * Set only in section 2 and filled later in onResume rather than at inflation.
         */
        View myPlanosView;
        /**
         * Rebuilt on each resume of section 2 so progress stored in preferences is shown again.
         */
        PlanCardAdapter myPlanosAdapter;

        /**
         * Featured codes come from the remote config key "plano_destaque", or from the built-in
         * list if that value is empty. The loop walks the catalogue, so cards follow catalogue
         * order, not list order, and duplicate codes collapse in the set. Matching is exact: "a,
         * b" yields " b", which matches no code.
         */
        private List<CardItem> loadFeaturedPlanos(int totalPlanos) {

            String destakeString = "all365day,cronologica,conhecendojesus,marriage";
            String destakeFirebase = FirebaseRemoteConfig.getInstance(). getString("plano_destaque");

            if (!destakeFirebase.isEmpty()) {
                destakeString = destakeFirebase;
            }

            String [] destakeCods = destakeString.split(",");

            Set<String> destaqueSet = new HashSet<>(Arrays.asList(destakeCods));

            List<CardItem> allItems = new ArrayList<>();
            Resources res = getResources();
            TypedArray image_icon = res.obtainTypedArray(R.array.image_icon);
            TypedArray image_fundo = res.obtainTypedArray(R.array.image_fundo);
            TypedArray image_degrade = res.obtainTypedArray(R.array.image_degrade);
            TypedArray string_titulo = res.obtainTypedArray(R.array.string_titulo);
            TypedArray string_descricao = res.obtainTypedArray(R.array.string_descricao);
            TypedArray string_cod = res.obtainTypedArray(R.array.string_cod);

            // totalPlanos comes from image_fundo; the other arrays are read at the same index, so
            // they need at least that many entries.
            for (int i = 0; i < totalPlanos; i++) {

                if (destaqueSet.contains(string_cod.getString(i))) {
                    Log.v("plano_destaque", string_cod.getString(i));
                } else {
                    continue;
                }

                CardItem item = new CardItem();
                // getResourceId returns 0 when the entry is not a resource.
                item.iconDrawable = VectorDrawableCompat.create(getActivity().getResources(), image_icon.getResourceId(i, 0), getActivity().getTheme());
                item.imageName = image_fundo.getString(i);
                item.planIndex = i;
                item.gradientDrawable = image_degrade.getDrawable(i);
                item.title = string_titulo.getString(i);
                item.description = string_descricao.getString(i);
                item.target = string_cod.getString(i);
                item.highlighted = false;

                allItems.add(item);

                // Hidden plans are added and then removed at once, so they never reach the
                // returned list.
                if (AppUtils.isHiddenPlan(item.target)){
                    allItems.remove(item);
                }
            }

            recycle(image_icon, image_fundo, image_degrade, string_titulo, string_descricao, string_cod);

            return allItems;
        }

        /**
         * Returns every catalogue plan in resource order, minus hidden plans, with the same field
         * mapping as the featured loader.
         */
        private List<CardItem> loadAllPlanos(int totalPlanos) {


            List<CardItem> allItems = new ArrayList<>();
            Resources res = getResources();
            TypedArray image_icon = res.obtainTypedArray(R.array.image_icon);
            TypedArray image_fundo = res.obtainTypedArray(R.array.image_fundo);
            TypedArray image_degrade = res.obtainTypedArray(R.array.image_degrade);
            TypedArray string_titulo = res.obtainTypedArray(R.array.string_titulo);
            TypedArray string_descricao = res.obtainTypedArray(R.array.string_descricao);
            TypedArray string_cod = res.obtainTypedArray(R.array.string_cod);

            for (int i = 0; i < totalPlanos; i++) {
                CardItem item = new CardItem();
                item.iconDrawable = VectorDrawableCompat.create(getActivity().getResources(), image_icon.getResourceId(i, 0), getActivity().getTheme());
                item.imageName = image_fundo.getString(i);
                item.planIndex = i;
                item.gradientDrawable = image_degrade.getDrawable(i);
                item.title = string_titulo.getString(i);
                item.description = string_descricao.getString(i);
                item.target = string_cod.getString(i);
                item.highlighted = false;

                allItems.add(item);

                if (AppUtils.isHiddenPlan(item.target)){
                    allItems.remove(item);
                }
            }

            return allItems;
        }

        /**
         * A plan counts as started when "<code>_date" is non-zero. Its progress counts entries in
         * the array resource named after the code whose "<code>_<x>_0" flag is true. Only started,
         * non-hidden plans are returned, and sortOrder holds the percentage.
         */
        private List<CardItem> loadMyPlanos() {

            Log.v("plano_destaque","createListAtivo");
            SharedPreferences prefs = getActivity().getSharedPreferences("Options", 0);

            // config_first is logged here and also used for the last catalogue entry below.
            Boolean config_first = prefs.getBoolean("config_first", false);
            if (config_first) {
                Log.v("plano_destaque","True");
            } else {
                Log.v("plano_destaque","False");
            }

            List<CardItem> allItems = new ArrayList<>();
            Resources res = getResources();
            TypedArray image_icon = res.obtainTypedArray(R.array.image_icon);
            TypedArray image_fundo = res.obtainTypedArray(R.array.image_fundo);
            TypedArray image_degrade = res.obtainTypedArray(R.array.image_degrade);
            TypedArray string_titulo = res.obtainTypedArray(R.array.string_titulo);
            TypedArray string_descricao = res.obtainTypedArray(R.array.string_descricao);
            TypedArray string_cod = res.obtainTypedArray(R.array.string_cod);

            // Loops over string_cod's own length rather than a passed count, so all arrays are
            // read up to that length.
            for (int i = 0; i < string_cod.length(); i++) {

                CardItem item = new CardItem();
                item.iconDrawable = VectorDrawableCompat.create(getActivity().getResources(), image_icon.getResourceId(i, 0), getActivity().getTheme());
                item.imageName = image_fundo.getString(i);
                item.planIndex = i;
                item.gradientDrawable = image_degrade.getDrawable(i);
                item.title = string_titulo.getString(i);
                item.description = string_descricao.getString(i);
                item.target = string_cod.getString(i);
                item.highlighted = false;

                if (prefs.getLong(string_cod.getString(i) + "_date", 0) != 0) {
                    item.highlighted = true;
                    int reading = 0, total = 0;

                    // getIdentifier finds the array resource whose name equals the plan code in
                    // this package.
                    final TypedArray file = res.obtainTypedArray(getResources().getIdentifier(item.target, "array", getActivity().getPackageName()));

                    // Leitura progresso do plano
                    for (int x = 0; x < file.length(); x++) {
                        if (prefs.getBoolean(item.target + "_" + x + "_0", false)) {
                            reading++;
                        }
                        total++;
                    }
                    file.recycle();

                    // Integer division truncates: 7 read out of 30 entries gives 700 / 30 = 23.
                    int myprogress = (reading * 100) / total;
                    item.sortOrder = myprogress;

                    allItems.add(item);

                    if (AppUtils.isHiddenPlan(item.target)) {
                        allItems.remove(item);
                    }

                } else if (config_first && i == string_cod.length() - 1) {
                    item.highlighted = true;
                    item.sortOrder = 50;
                }
            }

            recycle(image_icon, image_fundo, image_degrade, string_titulo, string_descricao, string_cod);

            return allItems;
        }

        /**
         * Reads the comma-separated code list of category categorySel and looks up each code in
         * the catalogue. Cards follow the category's list order, and a code listed twice gives two
         * cards. It also writes the category name into section_label3 of categoriaView.
         */
        private List<CardItem> loadCategoryPlanos(int categorySel, View categoriaView) {

            Resources res = getResources();
            TypedArray string_categorias_planos = res.obtainTypedArray(R.array.string_categorias_planos);
            TypedArray string_categorias = res.obtainTypedArray(R.array.string_categorias);

            String[] destakeCods = string_categorias_planos.getString(categorySel).split(",");

            Set<String> destaqueSet = new HashSet<>(Arrays.asList(destakeCods));

            List<CardItem> allItems = new ArrayList<>();

            TypedArray image_icon = res.obtainTypedArray(R.array.image_icon);
            TypedArray image_fundo = res.obtainTypedArray(R.array.image_fundo);
            TypedArray image_degrade = res.obtainTypedArray(R.array.image_degrade);
            TypedArray string_titulo = res.obtainTypedArray(R.array.string_titulo);
            TypedArray string_descricao = res.obtainTypedArray(R.array.string_descricao);
            TypedArray string_cod = res.obtainTypedArray(R.array.string_cod);

            for (int i = 0; i < destakeCods.length; i++) {

                for (int x = 0; x < string_cod.length(); x++) {
                    Log.v("Click", "" + string_cod.length());
                    Log.v("Click", string_cod.getString(x));
                    Log.v("Click", destakeCods[i] + " " + destakeCods.length);
                    // contentEquals needs an exact match, so surrounding spaces in the category
                    // list prevent a match.
                    if (destakeCods[i].contentEquals(string_cod.getString(x))) {

                        CardItem item = new CardItem();
                        item.iconDrawable = VectorDrawableCompat.create(getActivity().getResources(), image_icon.getResourceId(x, 0), getActivity().getTheme());
                        item.imageName = image_fundo.getString(x);
                        // planIndex holds the position in the category list (i), not the catalogue
                        // index x used for the other fields.
                        item.planIndex = i;
                        item.gradientDrawable = image_degrade.getDrawable(x);
                        item.title = string_titulo.getString(x);
                        item.description = string_descricao.getString(x);
                        item.target = string_cod.getString(x);
                        item.highlighted = false;

                        allItems.add(item);

                        if (AppUtils.isHiddenPlan(item.target)) {
                            allItems.remove(item);
                        }

                    }

                }

            }

            TextView txtTitulo = (TextView) categoriaView.findViewById(R.id.section_label3);
            txtTitulo.setText(string_categorias.getString(categorySel));

            recycle(string_categorias_planos, string_categorias, image_icon, image_fundo, image_degrade, string_titulo, string_descricao, string_cod);

            return allItems;
        }

        /**
         * Builds one card per category icon. planIndex carries the colour resource id from
         * string_categorias_colors, falling back to 1 when the entry is not a resource.
         */
        private List<CardItem> loadCategories() {
            List<CardItem> allItems = new ArrayList<>();

            Resources res = getResources();
            TypedArray string_categorias_icon = res.obtainTypedArray(R.array.string_categorias_icon);
            TypedArray string_categorias_bg = res.obtainTypedArray(R.array.string_categorias_colors);
            TypedArray string_categorias = res.obtainTypedArray(R.array.string_categorias);

            for (int i = 0; i < string_categorias_icon.length(); i++) {
                CardItem item = new CardItem();
                item.iconDrawable = VectorDrawableCompat.create(getActivity().getResources(), string_categorias_icon.getResourceId(i, 0), getActivity().getTheme());
                item.planIndex = string_categorias_bg.getResourceId(i, 1);
                item.title = string_categorias.getString(i);
                allItems.add(item);
            }

            return allItems;
        }

        /**
         * Public no-argument constructor, which the framework needs to recreate the fragment; data
         * comes in through the arguments bundle.
         */
        public PlanosFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlanosFragment newInstance(int sectionNumber) {
            PlanosFragment fragment = new PlanosFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

            // Section 1 or lower inflates the catalogue and fills its four lists here. Any other
            // section inflates the my-plans layout, which onResume fills.
            if (getArguments().getInt("section_number")<=1) {

                planosView = inflater.inflate(R.layout.fragment_planos_new, container, false);

                // Any exception while building the lists is swallowed, and the view is returned
                // with whatever lists were already set.
                try {

                    /*
                     *  RECYCLER VIEW PLANOS EM DESTAQUE
                     */
                    RecyclerView recDestaque = planosView.findViewById(R.id.recDestaque);
                    recDestaque.setNestedScrollingEnabled(false);
                    // The catalogue size is taken from image_fundo and passed to both the featured
                    // and the all-plans loaders.
                    int totalPlanos = getResources().getStringArray(R.array.image_fundo).length;
                    PlanCardSimpleAdapter adapter = new PlanCardSimpleAdapter(loadFeaturedPlanos(totalPlanos), getActivity());
                    recDestaque.setNestedScrollingEnabled(false);
                    recDestaque.setAdapter(adapter);

                    /*
                     * RECYCLER VIEW CATEGORIAS DOS PLANOS
                     */
                    RecyclerView recCategorias = planosView.findViewById(R.id.recCategorias);
                    recCategorias.setNestedScrollingEnabled(false);
                    CategoryAdapter categoryAdapter = new CategoryAdapter(loadCategories(), getActivity());
                    categoryAdapter.setListener(this);
                    recCategorias.setNestedScrollingEnabled(false);
                    recCategorias.setAdapter(categoryAdapter);

                    /*
                     * RECYCLER VIEW CATEGORIAS DOS PLANOS SELECIONADOS
                     */
                    RecyclerView recCategoriasSel = planosView.findViewById(R.id.recCategoriasSel);
                    recCategoriasSel.setNestedScrollingEnabled(false);

                    // Category 0 is shown until the user picks another one.
                    PlanCardSimpleAdapter adapter2 = new PlanCardSimpleAdapter(loadCategoryPlanos(0, planosView), getActivity());
                    recCategoriasSel.setAdapter(adapter2);

                    /*
                     * RECYCLER VIEW TODOS OS PLANOS
                     */
                    RecyclerView recTodos = planosView.findViewById(R.id.recTodos);
                    recTodos.setNestedScrollingEnabled(false);

                    PlanCardSimpleAdapter adapter3 = new PlanCardSimpleAdapter(loadAllPlanos(totalPlanos), getActivity());
                    recTodos.setAdapter(adapter3);
                } catch (Exception e) {}

                return planosView;

            } else {
                myPlanosView = inflater.inflate(R.layout.fragment_planos_my_new, container, false);
                return myPlanosView;
            }
        }

        @Override
        public void onCategoryClick(int x) {

            // Works only in section 1, since planosView is null in a section 2 fragment.
            MyNestedScrollView myNestedScroll = planosView.findViewById(R.id.MyNestedScrollViewLayout);

            TextView txtTitulo = planosView.findViewById(R.id.section_label2);
            View elementViewParentParent = (View) (txtTitulo.getParent().getParent());
            int top = elementViewParentParent.getTop();
            int childtop = txtTitulo.getTop();

            int myplace = top + childtop;

            myNestedScroll.scrollTo(0, 0);
            myNestedScroll.scrollTo(0, myplace);

            RecyclerView recCategoriasSel = planosView.findViewById(R.id.recCategoriasSel);
            recCategoriasSel.setNestedScrollingEnabled(false);

            PlanCardSimpleAdapter adapter3 = new PlanCardSimpleAdapter(loadCategoryPlanos(x, planosView), getActivity());
            recCategoriasSel.setAdapter(adapter3);
        }

        @Override
        public void onResume() {
            super.onResume();
            if (getArguments().getInt("section_number") == 2) {
                Log.v("plano_destaque", "Refresh 123");
                RecyclerView recMyPlanos = myPlanosView.findViewById(R.id.recMyPlanos);

                // sempre desativar o scroll internamente
                recMyPlanos.setNestedScrollingEnabled(false);

                myPlanosAdapter = new PlanCardAdapter(loadMyPlanos(), getActivity());
                // Stable ids are set before the adapter is attached, because RecyclerView refuses
                // the change once observers are registered.
                myPlanosAdapter.setHasStableIds(true);

                // Criar uma linha
                if (recMyPlanos.getItemDecorationCount() == 0) {
                    recMyPlanos.addItemDecoration(new LineDividerDecoration(getActivity()));
                }

                recMyPlanos.setAdapter(myPlanosAdapter);
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when ads were never created, so each lifecycle call is guarded.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's refresh while the activity is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner paused in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

}
