/*
 * Shows reading progress per section and per book, plus an overall total. onCreate loads the
 * preferences, the book names for the chosen Bible version and the sort setting, then sets up the
 * theme and the collapsing toolbar. It then calls populateList, which builds the adapter rows and
 * computes totalRead, totalCount and percentRead. percentRead later drives the progress bar
 * animation in onResume and the choice of certificate flow. A banner ad is added and loaded once
 * on first layout unless "compra_noads" is set. The reset menu removes the stored read counts and
 * restarts the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.IndexComparator;
import app.bible.ui.LineDividerDecoration;
import app.bible.ui.ProgressAdapter;
import app.bible.ui.ProgressAnimation;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProgressActivity extends AppCompatActivity {

    /**
     * Static, so one list is shared by every instance of the activity. populateList replaces it on
     * each call.
     */
    private static List<CardItem2> progressItems;
    ProgressAdapter adapter;
    String[] bookNames;
    /**
     * Maps each display position to the canonical book index used for preference keys and chapter
     * counts. populateList fills it.
     */
    Integer[] bookOrder;
    Integer totalRead;
    Integer totalCount;
    Integer percentRead;
    /**
     * From the "sort" preference. 1 sorts books by name, and any other value keeps canonical
     * order.
     */
    Integer sortOrder;
    Integer mode;
    String bibleVersion;
    private AdView adView;
    /**
     * Set on the first global layout so later layout passes do not request more ads.
     */
    private Boolean adRequested = false;
    private FrameLayout adContainer;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    private Context context;
    private Boolean noAds;

    /**
     * Converts the screen width from pixels to dp by dividing by density, so 1080 px at density
     * 3.0 gives 360. The result is passed to the adaptive anchored banner size for the current
     * orientation.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdOnce() {
        if (adRequested == false) {
            adRequested = true;

            // Load an ad into the AdMob banner view.
            requestAd();
        }
    }

    /**
     * Only reached when adView exists (noAds false). Unit id and size are set before loadAd, as
     * the ad view needs them before its first request.
     */
    private void requestAd() {
        com.google.android.gms.ads.AdSize adSize = this.createAdSize();

        adView.setAdUnitId(this.getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Preenche lista
     */
    protected void populateList(Toolbar toolbar) {
        if (sortOrder == 1) {
            // Sort names
            String[] ascii_names = new String[bookNames.length];
            String[] temp_booknames = new String[bookNames.length];

            for (int i = 0; i < bookNames.length; i++) {
                // NFD splits accented letters into a base letter plus combining marks, and
                // removing non-ASCII characters keeps only the base. So "Êxodo" sorts as "Exodo".
                ascii_names[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD);
                ascii_names[i] = ascii_names[i].replaceAll("[^\\p{ASCII}]", "");
            }
            IndexComparator indexComparator = new IndexComparator(ascii_names);
            // The index array is sorted with a comparator built over the stripped names. The
            // result doubles as the display-to-canonical mapping, while the displayed names keep
            // their accents.
            Integer[] indexes = indexComparator.createIndices();
            Arrays.sort(indexes, indexComparator);

            for (int i = 0; i < bookNames.length; i++) {
                temp_booknames[i] = bookNames[indexes[i]];
            }

            bookNames = temp_booknames;
            bookOrder = indexes;
        } else {
            // In canonical order the mapping is the identity: position i shows book i.
            for (int i = 0; i < bookNames.length; i++) {
                bookOrder[i] = i;
            }
        }

        // Reset here because the per-book loop accumulates into them.
        totalRead = 0;
        totalCount = 0;
        percentRead = 0;
        progressItems = new ArrayList<>();
        String[] section_names = getResources().getStringArray(R.array.progresso_secoes);
        // Read in parallel with section_names, so this array needs at least as many entries.
        String[] section_ids = getResources().getStringArray(R.array.progresso_secoes_id);

        Log.v("Evento", section_names.length + " " + section_ids.length);

        for (int i = 0; i < section_names.length; i++) {
            CardItem2 cardItem = new CardItem2();
            Log.v("Evento", section_names[i] + " " + section_ids[i]);
            cardItem.name = section_names[i];

            // Each id is either "start;end", an inclusive range, or a single position. Both forms
            // are canonical book indexes, independent of the display order. Integer.valueOf throws on
            // non-numeric text.
            String[] modsplit = section_ids[i].split(";");
            if (modsplit.length > 1) {
                int start = Integer.valueOf(modsplit[0]);
                int end = Integer.valueOf(modsplit[1]);

                int bookRead = 0;
                int bookTotal = 0;
                // Inclusive range; "0;4" sums read and total chapters for books 0 through 4.
                for (int j = start; j <= end; j++) {
                    int read_tmp = preferences.getInt("readtotal_" + AppUtils.getBookCode(j), 0);
                    int total_tmp = AppUtils.getChapterCount(AppUtils.getBookCode(j));

                    bookRead += read_tmp;
                    bookTotal += total_tmp;
                }

                // Integer division truncates, so 7 of 50 chapters gives 14. A range whose chapter
                // counts sum to 0 would throw ArithmeticException.
                int bookPercentRead = bookRead * 100 / bookTotal;
                // link carries the percent text and key the "read/total" text for the adapter.
                cardItem.link = bookPercentRead + "%";
                cardItem.key = bookRead + "/" + bookTotal;
                progressItems.add(cardItem);
            } else {
                int start = Integer.valueOf(modsplit[0]);

                int bookRead = preferences.getInt("readtotal_" + AppUtils.getBookCode(start), 0);
                int bookTotal = AppUtils.getChapterCount(AppUtils.getBookCode(start));

                int bookPercentRead = bookRead * 100 / bookTotal;
                cardItem.link = bookPercentRead + "%";
                cardItem.key = bookRead + "/" + bookTotal;
                progressItems.add(cardItem);
            }
        }

        // Book rows follow the section rows in display order. bookOrder[i] turns the display
        // position into the canonical index for the preference key and chapter count.
        for (int i = 0; i < bookNames.length; i++) {
            CardItem2 cardItem = new CardItem2();
            cardItem.name = bookNames[i];
            int read = preferences.getInt("readtotal_" + AppUtils.getBookCode(bookOrder[i]), 0);
            int total = AppUtils.getChapterCount(AppUtils.getBookCode(bookOrder[i]));
            int perc = read * 100 / total;
            // Overall totals are summed only from book rows, so section rows that overlap them are
            // not counted twice.
            totalRead = totalRead + read;
            totalCount = totalCount + total;
            cardItem.link = perc + "%";
            cardItem.key = read + "/" + total;
            cardItem.label = AppUtils.getBookCode(bookOrder[i]);

            progressItems.add(cardItem);
        }
        // Truncated like the per-book values, so 1188 read of 1189 gives 99, which keeps
        // openCertificate on its dialog path.
        percentRead = totalRead * 100 / totalCount;

        TextView percentText = (TextView) findViewById(R.id.procentagem_text);
        percentText.setText(String.format(Locale.getDefault(), "%d%%", percentRead));

        TextView readTotal = (TextView) findViewById(R.id.lidos_text);
        readTotal.setText(String.format(Locale.getDefault(), "%d/%d %s", totalRead, totalCount, getString(R.string.progress_read)));

        // In any non-zero mode, the summary text, back arrow and overflow icon are drawn white.
        // This relies on setSupportActionBar having run before populateList.
        if (mode > 0) {
            percentText.setTextColor(Color.WHITE);
            readTotal.setTextColor(Color.WHITE);

            Drawable backArrow;
            Resources res = getResources();

            backArrow = ResourcesCompat.getDrawable(res, R.drawable.ic_arrow_white_black_24dp, null);
            backArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backArrow);

            Drawable overflowMenu = ResourcesCompat.getDrawable(res, R.drawable.ic_more_vert_black_24dp, null);
            overflowMenu.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            toolbar.setOverflowIcon(overflowMenu);
        }

        RecyclerView myList = (RecyclerView) findViewById(R.id.myList);
        myList.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myList.setLayoutManager(layoutManager);

        myList.addItemDecoration(new LineDividerDecoration(this));

        // The click listener is empty, so tapping a row does nothing.
        adapter = new ProgressAdapter(progressItems, new ProgressAdapter.ProgressItemListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });

        try {
            // Exceptions while attaching the adapter are swallowed, leaving the list empty.
            myList.setNestedScrollingEnabled(false);
            myList.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

    /**
     * Show dialog to go reset history
     */
    protected void showResetDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.progress_action_reset))
                .setMessage(getString(R.string.progress_action_reset_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, ?> keys = preferences.getAll();

                        for (Map.Entry<String, ?> entry : keys.entrySet()) {
                            // Both tests are needed because "readtotal_" keys do not contain
                            // "read_". Any key containing either substring anywhere is removed.
                            if (entry.getKey().contains("read_") || entry.getKey().contains("readtotal_")) {
                                preferencesEditor.remove(entry.getKey());
                            }
                        }
                        // commit writes synchronously, so the restarted instance reads the cleared
                        // counts. dataChanged then schedules a backup of the new state.
                        preferencesEditor.commit();
                        backupManager.dataChanged();

                        // Restarting with the same intent rebuilds the list and totals from the
                        // cleared preferences.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
                )
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
                ).show();
    }

    protected void openCertificate() {
        // At 99% or less, the user confirms in a dialog first. Above 99%, the certificate screen
        // opens directly with "tipo" true.
        if (percentRead <= 99) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.certificado))
                    .setMessage(getString(R.string.certificado_msg))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // percentRead is not recomputed while the dialog is open, so on this
                            // path it is still 99 or less. Confirming therefore normally opens the
                            // sample certificate with "tipo" false.
                            if (percentRead > 99) {
                                Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                                intent.putExtra("tipo", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                                intent.putExtra("tipo", false);
                                startActivity(intent);
                            }
                        }
                    }
                    ).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                    ).show();
        } else {
            Intent intent = new Intent(this, CertificadoActivity.class);
            intent.putExtra("tipo", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        mode = preferences.getInt("modo", 0);

        // The "versaob" preference falls back to the string resource, and the book names depend on
        // that version.
        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(bibleVersion, context);
        // Sized to the book count here and filled in populateList.
        bookOrder = new Integer[bookNames.length];

        sortOrder = preferences.getInt("sort", 0);
        noAds = preferences.getBoolean("compra_noads", false);

        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false));
        }

        setContentView(R.layout.activity_progress);
        // A blank title keeps the expanded toolbar empty. The offset listener below sets the real
        // title when collapsed.
        setTitle(" ");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button is hidden and its listener does nothing.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        try {
            // Exceptions such as a missing action bar are ignored.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        // Show the title only while the toolbar is collapsed
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first offset callback and cached for the life of
                // the listener.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the scroll range, so a zero sum means
                // fully collapsed: a range of 300 collapses at offset -300. isShow makes the title
                // reset only once when leaving that state.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.menu_progress));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
        if (mode > 0) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        }

        // Must come after setSupportActionBar, because populateList changes the action bar's home
        // indicator and the toolbar's overflow icon.
        populateList(toolbar);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // adView is created only without the no-ads purchase. Otherwise it stays null, which the
        // lifecycle methods check.
        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            ViewTreeObserver vto = adContainer.getViewTreeObserver();
            // The listener is never removed and fires on every layout pass. loadAdOnce ignores all
            // calls after the first.
            vto.addOnGlobalLayoutListener(this::loadAdOnce);
        }

        Button button_certificado = (Button) findViewById(R.id.certificado);
        button_certificado.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCertificate();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_progress, menu);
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
        switch (item.getItemId()) {
            case R.id.item_progress_reset:
                showResetDialog();
                return true;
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
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar_name);
        // Animates from 0 to percentRead over 2000 ms on every resume, including when returning
        // from the certificate screen. onCreate has already set percentRead before the first
        // onResume.
        Animation animation = new ProgressAnimation(progressbar, 0, percentRead);
        animation.setDuration(2000);
        progressbar.startAnimation(animation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
