/*
 * Lists the verses linked to a theme word received in the Intent extras, reading each verse's text
 * from the local Bible database, and lets the user filter and reorder the list. loadVerses parses
 * the "verses" extra into parallel arrays of book, chapter, start verse and end verse, fetches
 * each text through getVerseText, and passes the arrays to buildResults, which turns them into
 * LangEntry items for a NoteAdapter. Entries keep their received order unless the "reorder_temas"
 * preference is set, in which case compareEntries sorts them; toggleOrder flips that preference
 * and reloads. Each change to the search text filters the full result list again. A banner ad is
 * shown unless the no-ads flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.database.BibleDbHelper;

import app.bible.ui.AppUtils;
import app.bible.ui.LangEntry;
import app.bible.ui.NoteAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.view.MenuItemCompat;

public class TemasInsideActivity extends AppCompatActivity implements SearchView.OnQueryTextListener  {

    /**
     * Shared cursor that each getVerseText call reassigns and closes after reading its rows.
     */
    Cursor cursor;
    BibleDbHelper dbHelper;
    private NoteAdapter adapter;
    /**
     * The full, unfiltered list from the latest buildResults call. Filtering always starts from
     * it, so clearing the search brings every entry back.
     */
    private List<LangEntry> results;
    Boolean noResults = false;
    private SharedPreferences prefs;
    /**
     * Bible version id from "versaob", falling back to the app's default string; it selects the
     * book names and is sent with the analytics event.
     */
    String versionId;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    /**
     * Parallel arrays: index i in each one describes the same entry. loadVerses fills them and
     * buildResults reads them.
     */
    String[] verseTexts, books, bookNames;
    Integer[] chapters;
    Integer mode;
    Integer[] startVerses, endVerses;
    Boolean reorder;
    Boolean adsPurchased;
    String word;
    private FirebaseAnalytics analytics;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Makes sure the layout listener triggers loadAd only once.
     */
    private Boolean adRequested = false;
    /** extrai o tamanho do device **/
    private AdSize getAdSize() {

        // Width in density-independent units, truncated, e.g. 720 px at density 2 gives 360, which
        // sizes the adaptive banner.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        versionId = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(versionId, this);
        mode = prefs.getInt("modo", 0);
        reorder = prefs.getBoolean("reorder_temas", false);
        adsPurchased = prefs.getBoolean("compra_noads", false);

        // The theme is chosen before setContentView so the inflated layout uses it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, Boolean.TRUE));
        }

        setContentView(R.layout.activity_temas_inside);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        adContainer = findViewById(R.id.ad_view_container);


        // adView stays null when ads were purchased, and the lifecycle methods check for that
        // before touching it.
        if (!adsPurchased) {
            // Inicializar o AdView
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Adicionar o listener para garantir que o carregamento ocorra apenas quando o layout estiver visível
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> requestAdOnce()
            );
        }

        // The stored order preference decides whether entries are sorted on first display.
        loadVerses(reorder);
    }

    private List<LangEntry> buildResults(String[] verseTexts) {

        // Replaces the previous list, so results always matches the arrays from the latest load.
        results = new ArrayList<>();

        // populate results list
        for (int i = 0; i < verseTexts.length; i++) {
            LangEntry language = new LangEntry();
            language.name = verseTexts[i];
            if (noResults){
                language.code  = "";
            } else {
                // The label uses the book's display name and shows a range only when it covers
                // more than one verse, e.g. chapter 5 verses 3 to 7 gives "Name 5:3-7", while 3 to
                // 3 gives "Name 5:3".
                if (endVerses[i] > startVerses[i]){
                    language.code  = bookNames[AppUtils.getBookIndex(books[i])] + " " + chapters[i] + ":" + startVerses[i] + "-" + endVerses[i];
                } else{
                    language.code  = bookNames[AppUtils.getBookIndex(books[i])] + " " + chapters[i] + ":" + startVerses[i];
                }
            }
            language.sortOrder  = AppUtils.getBookIndex(books[i]);
            language.flagRes = chapters[i];
            language.iconRes = startVerses[i];
            results.add(language);
        }

        return results;
    }

    private List<LangEntry> filterResults(List<LangEntry> langs, String query) {
        // Matching is a case-insensitive substring test on the reference label or the verse text.
        // An empty query matches every entry, a null list gives an empty result, and an exception
        // stops the scan and returns the matches found so far.
        query = query.toLowerCase();
        final List<LangEntry> filteredResultsList = new ArrayList<>();
        try {
            if (langs != null) {
                for (LangEntry lang : langs) {
                    final String text = lang.getCode().toLowerCase();
                    final String text2 = lang.getName().toLowerCase();
                    if (text.contains(query) || text2.contains(query)) {
                        filteredResultsList.add(lang);
                    }
                }
            }
        } catch (Exception e){

        }
        return filteredResultsList;
    }

    private void loadVerses(Boolean reorder){

        // The extras are read again on every call, so toggleOrder rebuilds from the order as
        // received rather than from the current display.
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        if (b != null)
        {
            try {
                word = b.getString("palavra");
                String verses = b.getString("verses");
                setTitle(word);

                analytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString("word", word);
                params.putString("versionsid", versionId);
                analytics.logEvent("biblethemes", params);

                // Entries are separated by "@", and each one has the form book_chapter_verse or
                // book_chapter_start-end.
                String[] aux = verses.split("@");
                int total = aux.length;
                for (int i = 0; i < aux.length; i++) {
                    Log.v("Temas", aux[i]);
                }
                if (reorder) {
                    // Sorting compares the book index, then the chapter and the start verse as
                    // numbers. Without sorting, the order received in the extras is kept.
                    Arrays.sort(aux, this::compareEntries);
                }
                verseTexts = new String[total];
                books = new String[total];
                chapters = new Integer[total];
                startVerses = new Integer[total];
                endVerses = new Integer[total];
                for (int i = 0; i < total; i++) {
                    // Parsing example: "B_5_3-7" gives book B, chapter 5, start 3 and end 7, while
                    // "B_5_3" gives start and end both 3. An entry with missing parts or
                    // non-numeric fields throws, and the surrounding catch ends the load before
                    // any list is built.
                    String aux2[] = aux[i].split("_");
                    books[i] = aux2[0];
                    chapters[i] = Integer.valueOf(aux2[1]);
                    String aux3[] = aux2[2].split("-");
                    startVerses[i] = Integer.valueOf(aux3[0]);
                    if (aux3.length >= 2) {
                        endVerses[i] = Integer.valueOf(aux3[1]);
                    } else {
                        endVerses[i] = Integer.valueOf(aux3[0]);
                    }
                    // Each entry costs one database query, and every query opens and closes its
                    // own helper.
                    verseTexts[i] = getVerseText(books[i], chapters[i], startVerses[i], endVerses[i]);
                }

                RecyclerView notesList = (RecyclerView) findViewById(R.id.cardList);
                notesList.setHasFixedSize(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                notesList.setLayoutManager(layoutManager);
                if (verseTexts == null) {
                    noResults = true;
                    verseTexts = new String[1];
                    verseTexts[0] = getString(R.string.resultado2);
                }
                // Each load creates a new adapter that replaces the previous one on the list.
                adapter = new NoteAdapter(buildResults(verseTexts),this);
                notesList.setAdapter(adapter);
            } catch (Exception e) {

            }
        }

    }

    /**
     * A plain string comparison would put "B_3_16" before "B_3_2"; comparing the numbers puts
     * verse 2 first. Entries that tie on all three keys return 0, and because Arrays.sort on
     * objects is stable they keep their received order.
     */
    private int compareEntries(String a, String b) {
        String[] pa = a.split("_"), pb = b.split("_");
        int c = Integer.compare(AppUtils.getBookIndex(pa[0]), AppUtils.getBookIndex(pb[0]));
        if (c == 0) c = Integer.compare(Integer.parseInt(pa[1]), Integer.parseInt(pb[1]));
        if (c == 0) c = Integer.compare(Integer.parseInt(pa[2].split("-")[0]), Integer.parseInt(pb[2].split("-")[0]));
        return c;
    }

    /**
     * Load the banner only once
     */
    private void requestAdOnce() {
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    /**
     * Função de carregar o banner
     */
    private void loadAd() {

        // Reached only through requestAdOnce, so the unit id and size are set once, before the
        // single load.
        AdSize adSize = getAdSize();

        // Set the ad unit ID and size
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        // Criar o AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Carregar o anúncio
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_temas_biblia_order, menu);

        // Light-theme modes tint every menu icon white; mutate keeps that change off the shared
        // drawable.
        if (AppUtils.lightTema(mode)) {
            for (int i=0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Get the search menu.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // Query changes are routed to onQueryTextChange. If the item has no action view, search is
        // not wired and the list stays unfiltered.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null)
            searchView.setOnQueryTextListener(this);

        // Modify MenuItem Actionbar Item
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    private void toggleOrder(){
        // Reads the stored value rather than the field, writes its opposite and asks for a backup
        // of the changed preferences. It then shows which order is now active and reloads the list
        // in that order.
        reorder = prefs.getBoolean("reorder_temas", false);
        if (reorder){
            prefsEditor.putBoolean("reorder_temas", false);
            prefsEditor.apply();
            backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_temas), getString(R.string.order_temas_relevancia),Snackbar.LENGTH_LONG).show();
            loadVerses(false);
        } else{
            prefsEditor.putBoolean("reorder_temas", true);
            prefsEditor.apply();
            backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_temas), getString(R.string.order_temas_livro),Snackbar.LENGTH_LONG).show();
            loadVerses(true);
        }

    }

    /**
     * Joins the texts of one chapter's verses from verse to verse2. It returns an empty string
     * when no row matches or the query throws.
     */
    public String getVerseText(String book, Integer chapter, Integer verse, Integer verse2){

        String verseText = "";
        dbHelper = new BibleDbHelper(this);
        try {
            // A failure to create the database becomes an Error; an SQLException from opening it
            // is rethrown unchanged.
            dbHelper.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The ORDER BY in the selection returns rows from the highest verse down. Because the
            // loop prepends each text, the result reads in ascending order: verses 3 to 5 arrive
            // as 5, 4, 3 and build "3 4 5 " with a trailing space.
            cursor = db.query("bible", new String[]{"texto, versiculo"}, "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ? ORDER by versiculo DESC",
                    new String[]{String.valueOf(book), String.valueOf(chapter), String.valueOf(verse), String.valueOf(verse2)}, null, null, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                verseText = cursor.getString(0).replace("\uFFFD", "à") + " " + verseText;
            }
            cursor.close();

        } catch (Exception e){

        } finally {
            // The helper is closed on every path, so the next call opens it again.
            dbHelper.close();
        }
        return verseText;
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
            case android.R.id.home:
                onBackPressed();
                return true;
            // Reorders and reloads the list, then falls through to the super call instead of
            // returning true.
            case R.id.action_order:
                toggleOrder();
                break;
            default:
                break;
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
        try {
            final List<LangEntry> filteredResults = filterResults(results, query);
            // The adapter always receives a filtered list built from results. Any exception is
            // ignored, including the case where no adapter exists because loading failed.
            adapter.replaceNotes(filteredResults);
        } catch (Exception e){

        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

}
