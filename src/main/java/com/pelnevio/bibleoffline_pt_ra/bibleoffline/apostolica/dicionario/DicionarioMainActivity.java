/*
 * Lists dictionary terms read from a JSON file in app storage, lets the user filter them with a
 * search view, and jumps to the first term of a chosen initial letter. onCreate parses the file
 * into parallel title and text arrays. buildItems turns those into ChapterProgress rows grouped by
 * their capitalised first letter, and a TopicAdapter displays them. Two lists are kept: items
 * always holds every row, while shownItems follows what the adapter currently displays, so the
 * scroll label and the letter dialog index into the list the user sees. A banner ad is requested
 * once after layout unless the "compra_noads" preference is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import app.ui.adapters.TopicAdapter;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DicionarioMainActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Distinct first letters in the order buildItems meets them. These are the choices offered by
     * the letter dialog.
     */
    ArrayList<String> letters;
    /**
     * Index in the full list where each entry of letters starts. It runs parallel to letters and
     * has the same length.
     */
    ArrayList<Integer> letterPositions;
    TextView letterFloat;
    RecyclerView recyclerView;
    int position;
    FloatingActionButton floatButton;
    Boolean noAds;
    private AdView adView;
    /**
     * Set on the first loadAdOnce call so that later layout passes don't request another ad.
     */
    private Boolean adLoaded = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    private TopicAdapter adapter;
    private List<ChapterProgress> items;
    /**
     * The list the adapter currently shows. It is items after onCreate or after the search view
     * collapses, and the latest search result while filtering.
     */
    private List<ChapterProgress> shownItems;
    private FrameLayout adContainer;
    Integer mode;


    /**
     * Opens a list dialog of the initial letters plus a Cancel button that only dismisses it.
     * Picking a letter scrolls to the first row of shownItems whose nota equals that letter. If no
     * shown row has that letter, nothing scrolls.
     */
    private void showLetterDialog() {
        Log.v("Temas", letters.toString());
        Log.v("Temas", letterPositions.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // list of the first letters
        ArrayAdapter adp = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, letters);
        // add a Cancel button
        builder.setNegativeButton(getString(android.R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton)
                    {
                        dialog.dismiss();
                    }
                }
        );

        builder.setAdapter(adp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                String letter = letters.get(position);
                // The position is searched in shownItems rather than taken from letterPositions.
                // letterPositions index the full list, and an active filter may have moved or
                // removed rows.
                for (int i = 0; i < shownItems.size(); i++) {
                    if (shownItems.get(i).getNota().contentEquals(letter)) {
                        recyclerView.scrollToPosition(i);
                        break;
                    }
                }
            }
        });

        // create and show the alert dialog
        builder.show();
    }


    /**
     * Pairs titles[i] with verses[i] into rows and records the letter groups. verses must be at
     * least as long as titles, and every title must be non-empty because charAt(0) is read. A
     * letter is appended whenever it differs from the previous row's. For example, "amor", "Abel",
     * "Baal" give notas A, A, B, so letters becomes [A, B] and letterPositions [0, 2]. Unsorted
     * input repeats letters: A, B, A gives [A, B, A].
     */
    private List<ChapterProgress> buildItems(String[] titles, String[] verses) {
        // This assigns the items field as well as returning it, and onCreate reads the field right
        // after the call.
        items = new ArrayList<>();
        String last_letter = "";
        for (int i = 0; i < titles.length; i++) {
            ChapterProgress item = new ChapterProgress();
            String[] parts;
            parts = titles[i].split("\\|");
            item.verses = verses[i];
            item.title = titles[i];
            item.nota = String.valueOf(titles[i].charAt(0)).toUpperCase();
            if (!item.nota.contentEquals(last_letter)) {
                letters.add(item.nota);
                letterPositions.add(i);
                last_letter = item.nota;
            }

            items.add(item);
        }
        return items;
    }

    /**
     * Returns a new list, in the original order, of the rows whose nota or title contains the
     * query, ignoring case. The passed list is left unchanged. An empty query matches every row,
     * because every string contains "".
     */
    private List<ChapterProgress> filterItems(List<ChapterProgress> items, String query) {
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

        // Converts the screen width from pixels to dp for an anchored adaptive banner. For
        // example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The global layout listener that calls this can fire on every layout pass and is never
     * removed. This flag is what limits the activity to one ad request.
     */
    private void loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    /**
     * The unit ID and size must be set before loadAd. This runs only through loadAdOnce, so adView
     * already exists.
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

    /**
     * Reads the whole dictionary.json under the app's files directory and decodes it as UTF-8. It
     * returns null on any exception, such as a missing file.
     */
    public String readDictionaryJson(Context context) {
        try {
            String dir = getFilesDir().toString() + "/unzipFolder/files/dicionario";
            File yourFile = new File(dir + "/dicionario.json");
            InputStream stream = null;
            stream = new FileInputStream(yourFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        editor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);

        // The theme must be applied before setContentView to affect the inflated layout.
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
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Shows the nota of the first visible row in letterFloat. It reads shownItems so the
        // letter matches the filtered list. When nothing is visible, the first position is
        // RecyclerView.NO_POSITION (-1), so get throws, and the empty catch leaves the label
        // unchanged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // show the letter of the first visible item
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    letterFloat.setText(shownItems.get(firstVisibleItemPosition).getNota());
                }
                catch (Exception e) {

                }
            }
        });

        Bundle extras = getIntent().getExtras();
        boolean mulheres = false;
        if (extras != null) {
            mulheres = extras.getBoolean("mulheres", false);
        }

        List<String> dicionario_titles = new ArrayList<String>();
        List<String> dicionario_texto = new ArrayList<String>();
        // Each array element is expected to carry "termo" and "texto" strings. Parsing stops at
        // the first exception, which the empty catch swallows, so the screen can open with fewer
        // entries or none.
        try {
            JSONArray jArray = new JSONArray(readDictionaryJson(this));
            for(int i = 0; i < jArray.length(); i++){
                dicionario_titles.add(jArray.getJSONObject(i).getString("termo"));
                dicionario_texto.add(jArray.getJSONObject(i).getString("texto"));
            }
        } catch (Exception e) {

        }

        // These lists must exist before buildItems runs, because it appends to them.
        letters = new ArrayList<String>();
        letterPositions = new ArrayList<Integer>();
        String[] titles = new String[dicionario_titles.size()];
        titles = dicionario_titles.toArray(titles);
        String[] verses = new String[dicionario_texto.size()];
        verses= dicionario_texto.toArray(verses);


        adapter = new TopicAdapter(buildItems(titles, verses), getApplicationContext());
        // shownItems starts as the full list, using the items field that buildItems just filled.
        shownItems = items;
        recyclerView.setAdapter(adapter);

        letterFloat = (TextView) findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        position = 0;

        // The button opens the letter dialog. The dialog works on whatever shownItems holds at
        // that moment.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLetterDialog();
            }
        });

        setTitle(getString(R.string.apo_dicionario_menu));

        // With "compra_noads" set, adView stays null. That is why onPause, onResume and onDestroy
        // check it.
        if (!noAds) {
            // AdMob
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // The ad request is deferred to the first layout pass, and the adLoaded flag keeps
            // later passes from repeating it.
            adContainer
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> {
                                loadAdOnce();
                            });
        }
        // The data above is parsed synchronously, so the spinner is hidden as soon as setup ends.
        ProgressBar progress_bar = findViewById(R.id.progressBarCenter);
        progress_bar.setVisibility(View.GONE);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);

        // mutate gives each icon its own drawable state, so the white filter doesn't carry over to
        // other uses of the same drawable resource.
        if (AppUtils.lightTema(mode)) {
            // Tint the menu icons white.
            final int color = ContextCompat.getColor(this, R.color.white);
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // handle search
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // The activity receives query changes only if the menu item actually provides a
        // SearchView.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView != null) {
                searchView.setOnQueryTextListener(DicionarioMainActivity.this);
        }

        // restore the full list when the search view collapses
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view resets both the adapter and shownItems to the full
                // list, so the scroll label and the letter jump follow it again.
                adapter.replaceItems(items);
                shownItems = items;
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
            // The Up button behaves like Back. Other items go to the default handling.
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
        // Returning false leaves the submit to the SearchView's default handling. Filtering
        // already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Always filters the full items list rather than the previous result, so deleting
        // characters widens the result again. shownItems is updated so the scroll label and the
        // letter jump stay in step.
        final List<ChapterProgress> filteredModelList = filterItems(items, query);
        adapter.replaceItems(filteredModelList);
        shownItems = filteredModelList;
        return true;
    }

}
