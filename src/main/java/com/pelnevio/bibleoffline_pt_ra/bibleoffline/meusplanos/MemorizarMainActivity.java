/*
 * Lets the user memorize a daily verse by hiding more and more of its words. A horizontal strip of
 * 366 date buttons picks a day. showVerseOfDay looks up that day's reference in the verseswidget
 * array, reads the verse from the "bible" table, stores its words in verses and resets hideFactor
 * to 1. The plus and minus buttons double or halve hideFactor and redraw the verse with evenly
 * spaced words turned into asterisks. Unless the no-ads purchase flag is set, one banner is
 * requested after the first layout pass and follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.model.ImageItem;
import app.bible.ui.AppUtils;
import app.database.BibleDbHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MemorizarMainActivity extends AppCompatActivity {

    RecyclerView recycler;
    VerseAdapter adapter;
    FloatingActionButton fabPlus;
    FloatingActionButton fabMinus;

    private List<ImageItem> days;
    String [] verseRefs;
    String book, chapter, verseNumber;
    TextView verseView;
    String fullReference;

    /**
     * verses holds the words of the whole displayed string, book title and chapter.verse included;
     * hideFactor is how many evenly spaced slices those words are split into, from 1 up to
     * verses.length.
     */
    String[] verses, bookNames;
    int verseCount, hideFactor;

    private AdView adView;
    private FrameLayout adContainer;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    BibleDbHelper database;

    Integer mode, dayOfYear;
    String bibleVersion;
    Boolean noAds;



    /**
     * Becomes true on the first request and is never reset, so at most one banner load happens per
     * activity instance.
     */
    private Boolean adRequested = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; 1080 px at density 2.75
     * gives 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        float density = metrics.density;
        int adWidth = (int)((float)widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void requestAdOnce() {
        if (!adRequested) {
            adRequested = true; // prevent multiple requests
            loadBannerAd();
        }
    }

    private void loadBannerAd() {

        AdSize adSize = buildAdSize();
        adView.setAdUnitId(getString(R.string.banner_principal));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    /**
     * adView stays null when the no-ads flag is set, so these lifecycle hooks only forward to a
     * banner that was actually created.
     */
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
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        // Applied before setContentView, because views inflated afterwards take the theme.
        if(mode>=1){
            setTheme(AppUtils.themeForMode(mode, true));
        }
        setContentView(R.layout.activity_memorizar_main);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if(!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has loaded, so without an ad it
                    // keeps its layout background.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            final MemorizarMainActivity activity = this;
            // The request waits for a layout pass, and the listener fires on every later pass too;
            // requestAdOnce turns all of those into one load.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                activity.requestAdOnce(); // called on every layout pass; the ad is requested only once
            });
        }

        setTitle(getString(R.string.memorizar));
        recycler = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        days = buildDays();
        adapter = new VerseAdapter(days, this.getApplication());
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(MemorizarMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(horizontalLayoutManagaer);
        recycler.setAdapter(adapter);

        verseRefs = getResources().getStringArray(R.array.verseswidget);
        verseView = (TextView) findViewById(R.id.verseday);

        dayOfYear = Integer.valueOf(new SimpleDateFormat("D").format(new Date()));
        // Shows today's verse, then scrolls the strip so that day's button (position dayOfYear -
        // 1) is in view.
        showVerseOfDay(dayOfYear);
        recycler.scrollToPosition(dayOfYear - 1);

        fabPlus = (FloatingActionButton) findViewById(R.id.fabplus);
        fabMinus = (FloatingActionButton) findViewById(R.id.fabminus);

        fabPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // verses stays null until showVerseOfDay has loaded a verse, and the masking below
                // needs it.
                if (verses == null) {
                    return;
                }

                String hexColor = String.format("#%06X", (0xFFFFFF & verseView.getCurrentTextColor()));

                // Doubling from 1 gives 2, 4, 8 and so on, clamped to the word count so the step
                // below never drops to zero.
                hideFactor *= 2;

                if (hideFactor >= verses.length) {
                    hideFactor = verses.length;
                }

                // The gap between masked words. For 10 words, hideFactor 2 gives a gap of 5 (words
                // 0 and 5 masked), 4 gives 2 (words 0, 2, 4, 6, 8), and 8 gives 1 (every word).
                int factor = verses.length / hideFactor;

                ArrayList<Integer> positions = new ArrayList<Integer>();
                // Collects indexes 0, factor, 2·factor and so on; an index equal to verses.length
                // can be added but matches no word.
                for (int i=0;i<=verses.length;i=i+factor-1+1) {
                    positions.add(i);
                }

                String newVerse = "";

                // Each chosen word becomes as many asterisks as it has characters, so the line
                // keeps its shape; index 0, the book title, is always masked once any word is.
                for (int i=0;i<verses.length;i++) {
                    String temp = "";
                    if (positions.contains(i)) {
                        for (int j=0;j<verses[i].length();j++) {
                            temp += "*";
                        }
                        newVerse += temp + " ";
                    } else {
                        newVerse += verses[i] + " ";
                    }
                }
                // The flag-taking overload of Html.fromHtml exists only from API 24, so older
                // devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    verseView.setText(Html.fromHtml(newVerse, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    verseView.setText(Html.fromHtml(newVerse));
                }

            }
        });

        fabMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verses == null) {
                    return;
                }
                String hexColor = String.format("#%06X", (0xFFFFFF & verseView.getCurrentTextColor()));

                // Halving undoes the plus button; the floor of 1 means one or more presses at the
                // start simply show the whole verse.
                hideFactor /= 2;

                if (hideFactor <= 1) {
                    hideFactor = 1;
                }

                int factor = verses.length / hideFactor;

                ArrayList<Integer> positions = new ArrayList<Integer>();
                // Only when hideFactor is above 1 does it add index i and advance by factor - 1
                // more, so with the loop's own i++ the indexes step by factor. At hideFactor 1 no
                // index is added and nothing is masked.
                for (int i=0;i<=verses.length;i++) {
                    if (hideFactor > 1) {
                        positions.add(i);
                        i=i+factor-1;
                    }
                }

                String newVerse = "";

                for (int i=0;i<verses.length;i++) {
                    String temp = "";
                    if (positions.contains(i)) {
                        for (int j=0;j<verses[i].length();j++) {
                            temp += "*";
                        }
                        newVerse += temp + " ";
                    } else {
                        newVerse += verses[i] + " ";
                    }
                }
                // The string is run through Html.fromHtml here as on the plus path, but always
                // with the single-argument overload.
                verseView.setText(Html.fromHtml(newVerse));
            }
        });

    }

    public class VerseAdapter extends RecyclerView.Adapter<VerseAdapter.VerseHolder> {
        List<ImageItem> days = Collections.emptyList();
        Context context;

        public VerseAdapter(List<ImageItem> days, Context context) {
            this.days = days;
            this.context = context;
        }

        @Override
        public VerseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vertical_menu_memorizar, viewGroup, false);
            VerseHolder topicHolder = new VerseHolder(view);
            return topicHolder;
        }

        @Override
        public void onBindViewHolder(VerseHolder polygonHolder, final int position) {
            // The label is 1 January of the current year offset by the position through
            // AppUtils.addDays, so position 0 reads " Jan 01". A failure leaves the button text as
            // it was.
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.MONTH, 0);
                Date newDate = AppUtils.addDays(calendar.getTime(), position);
                final String date = new SimpleDateFormat(" MMM dd").format(newDate);
                polygonHolder.button.setText(date);
            } catch (Exception e) {}
            polygonHolder.button.bringToFront();

            polygonHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position + 1 turns the zero-based row back into a day number, so tapping
                    // position 0 loads day 1 and resets the masking.
                    dayOfYear = position + 1;
                    showVerseOfDay(dayOfYear);
                }
            });

        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        public class VerseHolder extends RecyclerView.ViewHolder {

            Button button;

            public VerseHolder(View itemView) {
                super(itemView);

                button = (Button) itemView.findViewById(R.id.txtview);

            }
        }
    }

    /**
     * One entry per possible day, 1 to 366, the same set the strip in the sharing screen uses.
     */
    public List<ImageItem> buildDays() {
        List<ImageItem> images = new ArrayList<>();
        for (int i=1; i<=366; i++) {
            images.add(new ImageItem(1, i+"", true, i+".jpg"));
        }
        return images;
    }

    public void showVerseOfDay(Integer dayOfYear) {

        // A new helper is created and opened on every call and closed in the finally block below,
        // so no connection stays open between days.
        database = new BibleDbHelper(getApplicationContext());
        bookNames = AppUtils.getBookNames(bibleVersion, getApplicationContext());
        try {
            database.ensureDatabase();
        } catch (IOException ioe) {
            // Failing to prepare the database file is turned into an Error, which the catch in
            // this method does not intercept.
            throw new Error("Unable to create database");
        }
        try {
            database.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        String[] verseArray = getResources().getStringArray(R.array.verseswidget);

        // Wraps the day once when it passes the array's length; with 365 references, day 366 reads
        // the first reference.
        if (dayOfYear > verseArray.length) {
            dayOfYear = dayOfYear - verseArray.length;
        }

        String nextVerseReference = verseArray[dayOfYear - 1];

        // Each reference is "book|chapter|verse", and the three parts fill the query's livro,
        // capitulo and versiculo conditions.
        String[] reference = nextVerseReference.split("\\|");

        Cursor results = null;
        try {

            SQLiteDatabase db = database.getWritableDatabase();

            String [] p = {"livro","capitulo","versiculo","texto"};
            String query;

            query = "livro = '" + reference[0] + "' and capitulo = '" + reference[1] + "' and versiculo = '" + reference[2] + "'";

            results = db.query("bible", p, query, null, null, null, null);
            // Only the first matching row is read.
            results.moveToPosition(0);
            book = results.getString(0);
            // The livro value is mapped to a position in the book names for the chosen bible
            // version to get a readable title.
            String bookTitle = bookNames[AppUtils.getBookIndex(results.getString(0))];
            chapter = results.getString(1);
            verseNumber = results.getString(2);
            String verseString = "";
            // Replaces U+FFFD with "à", removes "{~}", and deletes the text between <n> and </n>
            // while keeping the tags. Html.fromHtml then turns the markup into plain text for the
            // string.
            verseString += Html.fromHtml(results.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));

            // Gives a line such as "Title - 3.16: text…", which is then split into words, so the
            // title and the reference count as words to hide.
            fullReference = bookTitle + " - " + chapter + "." + verseNumber + ":" + " " + verseString;

            verses = null;
            verses = splitWords(fullReference);
            verseCount = verses.length;

            verseView.setText(fullReference);
            // Each newly loaded verse starts fully visible.
            hideFactor = 1;

        } catch (Exception e) {
        } finally {
            if (results != null) {
                results.close();
            }
            database.close();
        }

    }

    /**
     * Splits on runs of whitespace, so several spaces never produce empty words.
     */
    protected String [] splitWords (String stringToSplit) {
        return stringToSplit.split("\\s+");
    }

}
