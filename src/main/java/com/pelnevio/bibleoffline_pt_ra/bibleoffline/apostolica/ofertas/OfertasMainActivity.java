/*
 * Lists the offerings in a searchable RecyclerView with an optional banner ad. onCreate builds the
 * full list from two parallel string arrays, apo_ofertas for titles and apo_ofertas_sig for
 * pipe-separated notes, keeps it in items and hands it to an OffersAdapter. The search view in the
 * options menu replaces the adapter's contents with a filtered list on every keystroke, and
 * collapsing the search puts the full items list back. Unless the compra_noads preference is true,
 * an AdView is added to the container and loaded on the first layout pass. It is then paused,
 * resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.ui.adapters.OffersAdapter;

import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.List;

public class OfertasMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;
    OffersAdapter adapter;
    int position;
    /**
     * Guards loadAdOnce so the ad request is made a single time, even though the layout listener
     * fires repeatedly.
     */
    private Boolean adLoaded = false;
    private FrameLayout adContainer;
    private AdView adView;
    Boolean noAds;
    TextView letterView;
    FloatingActionButton floatButton;
    /**
     * The full, unfiltered list; buildItems assigns it, and the scroll listener and the search
     * collapse read it.
     */
    private List<ChapterProgress> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Integer mode;

    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px
        // at density 2.625 gives (int) 411.43 = 411 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdOnce() {
        // The global layout listener is never removed, so this flag is what stops later layout
        // passes from requesting new ads.
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    private void loadAd() {
        AdSize adSize = createAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Precondition: apo_ofertas_sig must have at least as many entries as lista, because it is
     * indexed by the same i; otherwise the loop throws ArrayIndexOutOfBoundsException.
     */
    private List<ChapterProgress> buildItems(String[] lista) {
        String[] strings = getResources().getStringArray(R.array.apo_ofertas_sig);
        items = new ArrayList<>();
        for (int i=0; i < lista.length;i++) {
            ChapterProgress chapterProgress = new ChapterProgress();
            // The number shown is the 1-based position, so index 0 becomes "1".
            chapterProgress.verses = String.valueOf(i+1);
            chapterProgress.title = lista[i];
            // The pipe is escaped because split takes a regex. An entry "A|B|C" yields three parts
            // and its first part, "A", becomes the note, while an entry with fewer than three
            // parts leaves nota unset.
            String[] sig = strings[i].split("\\|");
            if (sig.length >= 3) {
                chapterProgress.nota = sig[0];
            }
            items.add(chapterProgress);
        }
        return items;
    }

    private List<ChapterProgress> filterItems(List<ChapterProgress> chapterProgresses, String query ) {
        // Case-insensitive substring match on the note or the title; an empty query matches every
        // item, because every string contains the empty string.
        query = query.toLowerCase();
        final List<ChapterProgress> filteredList = new ArrayList<>();
        for (ChapterProgress chapterProgress : chapterProgresses) {
            final String text = chapterProgress.getNota().toLowerCase();
            final String title = chapterProgress.getTitle().toLowerCase();
            if (text.contains(query) || title.contains(query)) {
                filteredList.add(chapterProgress);
            }
        }
        return filteredList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        if (mode >= 1) {
            this.setTheme(AppUtils.themeForMode(mode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_temas_main);
        adContainer = findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Shows the note of the first visible row in letterView; a failed lookup, such as position
        // -1 when no row is visible, is caught and ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(items.get(firstPosition).getNota());
                } catch (Exception ignore){}
            }
        });

        getIntent().getExtras();
        String[] strings = getResources().getStringArray(R.array.apo_ofertas);
        adapter = new OffersAdapter(buildItems(strings), getApplicationContext());
        recyclerView.setAdapter(adapter);

        letterView = findViewById(R.id.letterFloat);
        floatButton = findViewById(R.id.floatButton);
        position = 0;
        floatButton.setVisibility(View.GONE);
        letterView.setVisibility(View.GONE);
        setTitle(getString(R.string.apo_ofertas));
        if (!noAds) {
            // The banner is created only when compra_noads is false; otherwise adView stays null,
            // which is why each lifecycle method checks it.
            adView = new AdView(OfertasMainActivity.this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(-16777216);
                }
            });
            // The banner is loaded once the container has been laid out
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> OfertasMainActivity.this.loadAdOnce());
        }
        ProgressBar progressBarCenter = findViewById(R.id.progressBarCenter);
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_temas_biblia, menu);
        // In modes where AppUtils.lightTema is true, every menu icon is tinted white; mutate()
        // first gives each drawable its own state so the tint does not spread to other users of
        // the same icon resource.
        if (AppUtils.lightTema(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        // If the menu item has no SearchView, the query listener is never set and typing does not
        // filter.
        if (searchViewAndroidActionBar != null) searchViewAndroidActionBar.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(searchViewItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search restores the full list, undoing any filter applied in
                // onQueryTextChange.
                adapter.replaceItems(items);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity ends.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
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

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the full items list on each change, so both narrowing and widening a query work
        // from the complete set.
        final List<ChapterProgress> filteredModelList = filterItems(items, query);
        adapter.replaceItems(filteredModelList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering has
        // already happened as the text changed.
        return false;
    }
}
