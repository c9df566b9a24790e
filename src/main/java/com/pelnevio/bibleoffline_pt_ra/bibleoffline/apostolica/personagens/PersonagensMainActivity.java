/*
 * Lists the character names from the apo_personagens string array, with search and, unless the
 * no-ads preference is set, an adaptive banner ad. buildItems numbers each name and takes a note
 * from the parallel apo_personagens_sig array. filterItems matches a query against each note and
 * title. onQueryTextChange gives the adapter the filtered list, and collapsing the search view
 * restores the full one. A scroll listener puts the first visible item's note into floatText,
 * which onCreate hides. The banner is requested once, after the container's first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.model.ChapterProgress;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapters.HymnAdapter;

import androidx.core.view.MenuItemCompat;

public class PersonagensMainActivity extends AppCompatActivity implements  SearchView.OnQueryTextListener {


    private FrameLayout adViewContainer;
    private AdView adView;

    Integer mode;
    Boolean noAds;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;

    RecyclerView recyclerView;
    FloatingActionButton floatButton;
    TextView floatText;

    int scrollPosition;

    /**
     * Full, unfiltered list; it is the source for every filter and is restored when search
     * collapses.
     */
    private List<ChapterProgress> items;

    /**
     * Indexes signs with the same i as items, so apo_personagens_sig needs at least as many
     * entries as apo_personagens. verses holds the 1-based position as text. A note is set only
     * when the split gives three or more parts, and it takes the first: "A|x|y" gives note "A",
     * while "A|x" leaves the note unset.
     */
    private List<ChapterProgress> buildItems(String[] items) {


        String[] signs = getResources().getStringArray(R.array.apo_personagens_sig);


        this.items = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {

            ChapterProgress item = new ChapterProgress();
            String number = String.valueOf(i + 1);
            item.verses = number;
            item.title = items[i];
            // The bar is escaped because split takes a regex and a bare "|" means alternation.
            String[] classify = signs[i].split("\\|");


            if (classify.length >= 3) {
                item.nota = classify[0];
            }

            this.items.add(item);
        }

        return this.items;
    }

    private HymnAdapter adapter;

    /**
     * Case-insensitive substring match on note or title; an empty query keeps every item, since
     * contains("") is true.
     */
    private List<ChapterProgress> filterItems(List<ChapterProgress> models, String query) {
        query = query.toLowerCase();

        final List<ChapterProgress> filteredModelList = new ArrayList<>();
        for (ChapterProgress model : models) {
            final String text = model.getNota().toLowerCase();
            final String text2 = model.getTitle().toLowerCase();
            if (text.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        // Width in density-independent units for the adaptive banner; for example, 720 px at
        // density 2.0 gives 360.
        int adWidth = (int) (adWidthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Set on the first layout pass so that later passes do not start another request.
     */
    private Boolean adRequested = false;

    private void loadAdOnce() {
        if(!adRequested){
            adRequested = true;
            loadAd();
        }
    }

    /**
     * The size and unit id are set on the AdView before the request is built, because the view
     * needs both to load.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        // Step 5 - Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Step 6 - Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        noAds = preferences.getBoolean("compra_noads", false);

        mode = preferences.getInt("modo", 0);


        // The theme must be set before setContentView for the inflated views to use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode,true));
        }

        setContentView(R.layout.activity_temas_main);

        ActionBar menu = getSupportActionBar();
        menu.setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation (RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);



        // Reads the note from the full items list at the first visible position; any exception,
        // such as a -1 position when nothing is visible, is ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                try {
                    int pos = llm.findFirstVisibleItemPosition();
                    // floatText is assigned later in onCreate, before any scroll event can run.
                    floatText.setText(items.get(pos).getNota());
                } catch (Exception e){

                }

            }

        });


        Bundle b  = getIntent().getExtras();



            String[] theStuff = getResources().getStringArray(R.array.apo_personagens);

        // The adapter starts with the full list, and search later swaps its contents through
        // setItems.
        adapter = new HymnAdapter(buildItems(theStuff), getApplicationContext());

            recyclerView.setAdapter(adapter);

            floatText = findViewById(R.id.letterFloat);

            floatButton = findViewById(R.id.floatButton);
            scrollPosition = 0;

            // The floating button and its letter start hidden, so scroll updates change text
            // nobody sees until they are shown.
            floatButton.setVisibility(View.GONE);
            floatText.setVisibility(View.GONE);



            setTitle(getString(R.string.apo_personagens));

        adViewContainer = findViewById(R.id.ad_view_container);


        if (noAds == false) {

            // Step 1 - Create an AdView.
            adView = new AdView(this);

            adViewContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // The listener stays registered and fires on every layout pass; loadAdOnce drops the
            // repeat calls.
            ViewTreeObserver viewTreeObserver = adViewContainer.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadAdOnce();

                }
            });

        }

        ProgressBar progressBarCenter = findViewById(R.id.progressBarCenter);

        // The list is built synchronously in onCreate, so the center spinner is hidden right away.
        progressBarCenter.setVisibility(View.GONE);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate(R.menu.menu_temas_biblia, menu);

        // When AppUtils.lightTema(mode) is true, every menu icon that has a drawable is tinted
        // white.
        if (AppUtils.lightTema(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate gives this icon its own drawable state, so the tint does not spread
                    // to other users of the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            // Query changes go to this activity's onQueryTextChange.
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view brings back the full list, whatever filter was
                // applied.
                adapter.setItems(items);
                return true;
            }

        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each text change filters the full list, not the previous result, so deleting characters
     * widens the match again.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        List<ChapterProgress> filteredModelList = filterItems(items, query);
        adapter.setItems(filteredModelList);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each change.
        return false;
    }
}
