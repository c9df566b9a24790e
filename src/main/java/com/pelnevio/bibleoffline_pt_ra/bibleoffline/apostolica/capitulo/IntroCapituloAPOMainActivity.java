/*
 * Lists every book with its introduction note in a RecyclerView. A search box filters the list as
 * the user types, and a banner ad is shown unless ads were bought off. onCreate reads the
 * preferences, picks Portuguese or English notes for the stored bible version, builds one
 * ChapterProgress per localized book name and hands the list to a ChapterAdapter. The search
 * callbacks swap filtered lists into the adapter while topics keeps the full list, which comes
 * back when the search view collapses. The ad loads once its container has been laid out, and it
 * is paused, resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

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

import app.ui.adapters.ChapterAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.MenuItemCompat;

public class IntroCapituloAPOMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Holds the AdView, which is created at runtime and added only when ads are shown.
     */
    private FrameLayout adContainer;

    @Override
    public boolean onQueryTextSubmit(final String newText) {

        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on every text change.
        return false;

    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Each change filters the full topics list again, so deleting characters widens the
        // results.
        final List<ChapterProgress> filteredModelList = filterTopics(this.topics, query);
        topicAdapter.replaceItems(filteredModelList);
        return true;
    }

    /**
     * Case-insensitive substring match on note and title that keeps list order. For example, the
     * query Gen keeps any entry whose title or note contains gen. An empty query keeps every
     * entry, because every string contains the empty string.
     */
    private List<ChapterProgress> filterTopics(List<ChapterProgress> topics, String query) {

        query = query.toLowerCase();

        final List<ChapterProgress> filteredModelList = new ArrayList<>();
        for (ChapterProgress model : topics) {

            final String text = model.getNota().toLowerCase();
            final String books = model.getTitle().toLowerCase();

            if (text.contains(query) || books.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    TextView letterFloat;
    FloatingActionButton floatButton;

    RecyclerView topicsList;

    Integer displayMode;
    String bibleVersion;
    String[] topicTitles;
    String[] topicNotes;
    private ChapterAdapter topicAdapter;
    private List<ChapterProgress> topics;

    private AdView adView;
    private Boolean adLoaded = false;
    private Boolean adsRemoved;

    /**
     * Pairs title i with note i and book code i, so topicNotes needs at least as many entries as
     * tituloLivros has.
     */
    private void buildTopics(String[] tituloLivros) {

        getResources().getStringArray(R.array.apo_ofertas_sig);

        topics = new ArrayList<>();
        for (int i = 0; i < tituloLivros.length; i++) {
            ChapterProgress oferta = new ChapterProgress();
            oferta.verses = AppUtils.getBookCode(i);
            oferta.title = tituloLivros[i];
            oferta.nota = topicNotes[i];
            topics.add(oferta);
        }
    }

    /**
     * Divides pixels by density because the adaptive size takes a width in dp. For example, 1080
     * px at density 3.0 gives 360, and the banner height is then chosen for that width in the
     * current orientation.
     */
    private AdSize buildAdSize() {
        //determines screen width
        AdSize adSize;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetric = new DisplayMetrics();
        display.getMetrics(displayMetric);
        int width = (int) (displayMetric.widthPixels / displayMetric.density);
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width);
        return adSize;
    }

    private void loadAdIfNeeded() {
        // The global layout listener fires on every layout pass, so this flag lets only the first
        // pass, after the container is measured, load an ad.
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    private void loadAd() {
        AdSize adSize = buildAdSize();
        // The unit id and size are set on the AdView before its request is sent.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    int topicIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(IntroCapituloAPOMainActivity.this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adsRemoved = prefs.getBoolean("compra_noads", false);
        displayMode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        // The notes' language follows the stored bible version, not the device locale.
        if (AppUtils.isPortuguese(bibleVersion)) {
            topicNotes = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            topicNotes = getResources().getStringArray(R.array.ablivros_en);
        }

        // Mode 0 keeps the default theme. setTheme has to come before setContentView.
        if (displayMode >= 1) {
            setTheme(AppUtils.themeForMode(displayMode, true));
        }

        setContentView(R.layout.activity_temas_main);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        topicsList = findViewById(R.id.temasList);
        topicsList.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicsList.setLayoutManager(layoutManager);
        topicsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                try {
                    // Shows the note at the first visible position in letterFloat. When the list
                    // is empty the position is -1, and the exception that follows is ignored.
                    int currentFirstVisible = layoutManager.findFirstVisibleItemPosition();
                    letterFloat.setText(topics.get(currentFirstVisible).getNota());
                } catch (Exception e) {

                }
            }
        });

        getIntent().getExtras();
        getResources().getStringArray(R.array.apo_ofertas);
        // The localized book names set both the row titles and the number of rows.
        topicTitles = AppUtils.getBookNames(bibleVersion, getApplicationContext());
        buildTopics(topicTitles);
        // The adapter starts with the full list; search replaces its items later.
        topicAdapter = new ChapterAdapter(topics, getApplicationContext());
        topicsList.setAdapter(topicAdapter);

        letterFloat = (TextView) findViewById(R.id.letterFloat);
        floatButton = findViewById(R.id.floatButton);

        topicIndex = 0;

        floatButton.setVisibility(View.GONE);
        letterFloat.setVisibility(View.GONE);

        this.setTitle("Introdução dos Livros");

        // Skipped when the no-ads purchase is recorded, so adView stays null and the lifecycle
        // methods leave it alone.
        if(!adsRemoved) {
            adView = new AdView(IntroCapituloAPOMainActivity.this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has arrived.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    this::loadAdIfNeeded
            );
        }

        final ProgressBar progressBar = findViewById(R.id.progressBarCenter);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);

        // Light themes get white icons. mutate gives each icon its own state, so the tint does not
        // reach other users of the same drawable.
        if (AppUtils.lightTema(displayMode)) {
            //Tint all MenuItem icons
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                // change the drawable color
                Drawable icon = mi.getIcon();
                if (icon != null) {
                    icon.mutate();
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        SearchView searchView;

        final MenuItem newTopic = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(newTopic);
        // The listener is attached only when the menu item actually provides a SearchView.
        if (searchView != null) {
            // Search
            searchView.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(newTopic, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view restores the full, unfiltered list.
                topicAdapter.replaceItems(topics);
                return true;  // Return true to collapse action view
            }
        });

        return true;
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
    public void onResume() {
        super.onResume();
        // The null check covers the no-ads case, where no AdView was created.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the AdView's resources after the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
