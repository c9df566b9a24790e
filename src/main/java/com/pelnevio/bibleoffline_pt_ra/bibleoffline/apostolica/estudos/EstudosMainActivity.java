/*
 * Lists the studies named in a string-array resource and lets the user filter them through a
 * search view. Each row is numbered from 1 and tagged with a code taken from a parallel resource
 * array. buildStudies fills items once and hands the rows to a StudyAdapter. Searching replaces
 * the adapter contents with a filtered copy, and collapsing the search view restores items. The
 * letter label and letter button of the shared layout are hidden here, and a banner ad is
 * requested once after layout unless "compra_noads" is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import app.ui.adapters.StudyAdapter;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

public class EstudosMainActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener {

    TextView letterFloat;
    RecyclerView recyclerView;
    int position;
    FloatingActionButton floatButton;
    Boolean noAds;
    private AdView adView;
    private Boolean adLoaded = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    private StudyAdapter adapter;
    private List<ChapterProgress> items;
    private FrameLayout adContainer;
    Integer mode;

    /**
     * Builds one row per title. verses holds the 1-based position as text ("1", "2", ...). nota is
     * the first "|"-separated part of siglas[i], but only when that entry has at least three
     * parts: "X|y|z" gives "X", while "X|y" leaves nota unset. siglas needs at least as many
     * entries as titles. The method also assigns the items field, which search and collapse read
     * later.
     */
    private List<ChapterProgress> buildStudies(String[] titles) {
        String[] siglas = getResources().getStringArray(R.array.estudos_apostolicos_sigla);
        items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            ChapterProgress item = new ChapterProgress();
            String[] parts;
            item.verses = String.valueOf(i + 1);
            item.title = titles[i];
            parts = siglas[i].split("\\|");
            if (parts.length >= 3)
                item.nota = parts[0];
            items.add(item);
        }
        return items;
    }

    /**
     * Returns a new list, in the original order, of the rows whose nota or title contains the
     * query, ignoring case. An empty query keeps every row.
     */
    private List<ChapterProgress> filterStudies(List<ChapterProgress> items, String query) {
        query = query.toLowerCase();

        final List<ChapterProgress> filteredModelList = new ArrayList<>();
        for (ChapterProgress model : items) {
            final String nota = model.getNota().toLowerCase();
            final String title = model.getTitle().toLowerCase();
            if (nota.contains(query) || title.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Converts the width from pixels to dp for an anchored adaptive banner. For example, 720
        // px at density 2.0 gives 360 dp, and fractions are truncated.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The layout listener can fire many times and is never removed. This flag keeps it to one ad
     * request.
     */
    private void loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    /**
     * Reached only through loadAdOnce, so adView exists. Unit ID and size are set before loading.
     */
    private void loadAd() {

        AdSize adSize = getAdSize();
        // Set the ad unit ID and size.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        editor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);

        // The theme must be set before setContentView to apply to the layout.
        if (mode>=1)
            setTheme(AppUtils.themeForMode(mode, true));

        setContentView(R.layout.activity_temas_main);
        adContainer = findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.temasList);

        // Calling `setHasFixedSize(true)` should be done first, before `setAdapter`
        recyclerView.setHasFixedSize(true);

        // Setup layout manager for items with orientation
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Puts the first visible row's nota into letterFloat, which is hidden on this screen. It
        // reads items even while a search filter is active. Any exception, including get(-1) when
        // nothing is visible, is ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // show the note of the first visible item
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    letterFloat.setText(items.get(firstVisibleItemPosition).getNota());
                }
                catch (Exception e) {

                }
            }
        });

        Bundle extras = getIntent().getExtras();

        String[] versiculos = getResources().getStringArray(R.array.estudos_apostolicos);

        // buildStudies fills the items field here, before search or collapse can read it.
        adapter = new StudyAdapter(buildStudies(versiculos), getApplicationContext());

        recyclerView.setAdapter(adapter);

        letterFloat = (TextView) findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        position = 0;

        // The shared layout's letter button and floating label are hidden.
        floatButton.setVisibility(View.GONE);
        letterFloat.setVisibility(View.GONE);

        setTitle(getString(R.string.apo_estudos));

        // When "compra_noads" is set, adView stays null. The lifecycle methods check for that.
        if (!noAds) {
            // AdMob
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // Defers the ad request to the first layout pass. adLoaded stops repeats.
            adContainer
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> {
                                loadAdOnce();
                            });
        }
        // Rows are built synchronously, so the spinner is hidden right away.
        ProgressBar progress_bar = findViewById(R.id.progressBarCenter);
        progress_bar.setVisibility(View.GONE);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);

        if (AppUtils.lightTema(mode)) {
            // Tint the menu icons white.
            final int color = ContextCompat.getColor(this, R.color.white);
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate keeps the white filter on this icon's own drawable state instead of
                    // the shared resource.
                    drawable.mutate();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // handle search
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        // restore the full list when the search view collapses
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view puts the full list back in the adapter.
                adapter.replaceItems(items);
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

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;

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

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView. Filtering already runs on each
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the full items list each time, so shortening the query widens the result again.
        final List<ChapterProgress> filteredModelList = filterStudies(items, query);
        adapter.replaceItems(filteredModelList);
        return true;
    }

}
