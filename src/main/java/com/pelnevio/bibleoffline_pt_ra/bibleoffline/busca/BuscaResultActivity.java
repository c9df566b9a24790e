/*
 * Runs a Bible text search for the term saved under "textpesq" and lists the matching verses.
 * onCreate reads the options, adds this screen's name to a "tfragment_" list in preferences and,
 * when "realpesq" is set, starts SearchTask. The task first asks a remote search service when a
 * network is active. If that request fails, its JSON cannot be parsed or it returns no rows, the
 * task runs a LIKE query on the local "bible" table instead. Both paths fill four parallel arrays,
 * which onPostExecute binds to the list; a tap saves that verse's position and opens a reading
 * screen. A banner ad is requested once, on the first layout pass, unless the no-ads flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import app.bible.ui.AppUtils;
import app.database.BibleDbHelper;
import app.nearby.HttpDownloader;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows search results, taken from the remote search service when the
 * network is available and otherwise from the local database.
 */
public class BuscaResultActivity extends AppCompatActivity {

    private ListView resultList;

    /**
     * searchMode mirrors "pconf": 0 searches everything, 1 and 2 restrict by the last letter of
     * the book code, 3 restricts to the single book in "plivro". themeMode comes from "modo" and
     * realSearch gates whether any search runs at all.
     */
    Integer         searchMode; Integer themeMode; boolean realSearch;
    /**
     * Both point at the "Options" file; the one editor is shared by onCreate and the item click
     * handler, so edits from either are flushed by whichever commit comes next.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Notified after a tapped verse's position is written, so the changed preferences are queued
     * for backup.
     */
    private BackupManager     backupManager;
    private Context           appContext;

    Boolean noAds;

    private FrameLayout adContainer;
    private AdView      adView;

    /**
     * Count shown in the Snackbar; it differs from numResults when nothing matches, where
     * numResults is 1 (the placeholder row) but resultTotal is 0.
     */
    Integer    resultTotal;

    /**
     * Created on the background thread only for the local search and closed again in onStop and
     * onDestroy; resultCursor holds that query's rows.
     */
    BibleDbHelper  myDbHelper;
    Cursor         resultCursor;

    /**
     * Display names for the current translation, indexed by AppUtils.getBookIndex applied to a
     * book code.
     */
    String[]   bookNames;

    /**
     * One row per result in the form "Name chapter.verse - text"; the adapter relies on the first
     * "-" to find where the reference ends.
     */
    String[]   resultTexts;

    /** Book the search is restricted to. */
    String     selectedBook;

    Integer    numResults;

    /**
     * Parallel to resultTexts: index i holds the book code, chapter and verse of row i, which the
     * click handler writes back to preferences.
     */
    String[]   bookIndexes;
    Integer[]  chapters, verses;

    /**
     * matchPartialWords sends fixed="" to the server and makes the local query use one "%term%"
     * pattern; sortAlphabetically only affects the remote request, through orderAZ.
     */
    boolean matchPartialWords, sortAlphabetically;
    /**
     * Taken from "versaob"; it selects the book names, the remote "trad" parameter and which SQL
     * form the local query uses.
     */
    String  translation;

    /* AsyncTask instance kept for life‑cycle control */
    private SearchTask task;

    /* ┌───────────────────────────────────────────────────────────────┐ */
    /* │  Search result adapter (plain list)                           │ */
    /* └───────────────────────────────────────────────────────────────┘ */
    private class SearchResultAdapter extends ArrayAdapter<String>{
        /**
         * items is the same array handed to the ArrayAdapter constructor, so getView reads the
         * rows by position directly.
         */
        String[]       items; LayoutInflater inflater;

        public SearchResultAdapter(Context ctx,int layout,int tv,String[] data){
            super(ctx,layout,tv,data);
            items    = data;
            inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        @Override public View getView(int pos, View convert, ViewGroup parent){

            View v = inflater.inflate(R.layout.list_pesquisa,null,false);
            TextView  tv = v.findViewById(R.id.listview);
            tv.setText(items[pos]);

            // The term is reread from preferences for every row, and each occurrence is coloured
            // red while ignoring case and accents.
            Spannable span = highlightMatches(tv.getText().toString(),
                    prefs.getString("textpesq",""),Color.RED);
            try{
                // Bolds the reference: for "Name 3.16 - text" the first "-" is at index 10, so
                // characters 0 to 9 ("Name 3.16 ") become bold. With no "-", indexOf gives -1,
                // setSpan throws and the row keeps only the red highlight.
                span.setSpan(new StyleSpan(Typeface.BOLD),0,
                        tv.getText().toString().indexOf("-"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch(Exception e){/* ignore malformed text */}
            tv.setText(span); return v;
        }
    }

    /**
     * Global layout events fire repeatedly and the listener is never removed, so this flag limits
     * the app to one ad request per activity instance.
     */
    private Boolean adLoaded = Boolean.FALSE;
    /**
     * Triggered when the listener detects the container has been laid out.
     * If we already requested the ad, do nothing.
     */
    private void loadAdIfNeeded() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }
    /**
     * Load an ad immediately after the container is laid out.
     */
    private void loadAd() {
        // The ad size must be set on the AdView before loadAd, and both it and the unit id are
        // applied just before the single request.
        AdSize adSize = buildAdSize();
        adView.setAdUnitId(getString(R.string.banner_vazios));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState); appContext = getApplicationContext();
        backupManager = new BackupManager(this);

        /* ──────────────  preferences  ────────────── */
        prefs = getSharedPreferences("Options",MODE_PRIVATE);
        // Appends this activity's simple name under "tfragment_<size>" and bumps the size, e.g.
        // size 2 writes "tfragment_2" and stores 3. The edit is committed right away only when a
        // search starts; otherwise it waits for the next commit on this editor.
        prefsEditor = prefs.edit(); themeMode = prefs.getInt("modo",0);
        int   ts = prefs.getInt("tfragment_size",0);
        prefsEditor.putString("tfragment_"+ts,this.getClass().getSimpleName())
                .putInt("tfragment_size",ts+1);

        realSearch          = prefs.getBoolean("realpesq",false);
        translation         = prefs.getString("versaob",getString(R.string.versaob));
        matchPartialWords   = prefs.getBoolean("switchincompletos",false);
        sortAlphabetically  = prefs.getBoolean("switchinorder",false);
        noAds               = prefs.getBoolean("compra_noads",false);

        // The theme has to be set before setContentView for the inflated views to use it; mode 0
        // keeps the manifest theme.
        if(themeMode >= 1)
            setTheme(AppUtils.themeForMode(themeMode,true));

        setContentView(R.layout.activity_busca_result); resultList=findViewById(R.id.list);

        getSupportActionBar();

        if(realSearch){
            // The editor is flushed before the task starts, so the "tfragment_" entry is stored
            // even if the search later fails. Without "realpesq" no task runs and the list stays
            // empty.
            prefsEditor.commit(); task = new SearchTask(); task.execute();
        }

        adContainer = findViewById(R.id.ad_view_container);
        if(!noAds){

            // Create the adView.
            adView = new AdView(this);
            adContainer.addView(adView);
            // The container turns black only once an ad has actually arrived.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Register a listener for the global layout event.
            ViewTreeObserver  observer  = adContainer.getViewTreeObserver();
            final ViewTreeObserver.OnGlobalLayoutListener listener =
                    ()->loadAdIfNeeded();
            // Waiting for a layout pass means the window is measured before buildAdSize reads the
            // screen width.
            observer.addOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Converts the screen width to dp for an adaptive banner: 1080 pixels at density 2.625 gives
     * 1080 / 2.625 = 411.43, truncated to 411.
     */
    private AdSize buildAdSize() {
        // Determine the screen width (in dp) to use for ad sizing
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override public void onDestroy(){
        // Cancelling here stops onPostExecute from running against a destroyed activity;
        // onCancelled runs instead.
        if(myDbHelper!=null) myDbHelper.close(); if(task!=null) task.cancel(true);
        if(adView!=null)adView.destroy();
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem itm){
        if(itm.getItemId()==android.R.id.home){ onBackPressed(); return true; }
        return super.onOptionsItemSelected(itm);
    }

    @Override public void onPause(){
        // A pause cancels a running search, and onCreate is not rerun on resume, so the task is
        // not restarted by this activity.
        super.onPause(); if(task!=null) task.cancel(true);
        if(adView!=null)adView.pause();
    }

    @Override public void onResume(){
        if(adView!=null)adView.resume();
        super.onResume();
    }

    @Override public void onStart(){ super.onStart(); }

    @Override public void onStop(){ super.onStop(); if(task!=null) task.cancel(true); if(myDbHelper!=null) myDbHelper.close(); }

    /*-----------------------------------------------------------------*/
    /*  Network check                                                  */
    /*-----------------------------------------------------------------*/
    public boolean isNetworkAvailable(){
        // Counts a network that is still connecting as available, so the remote request can still
        // fail and drop through to the local search.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return(info!=null && info.isConnectedOrConnecting());
    }

    /*-----------------------------------------------------------------*/
    /*  Utility – highlight search term                                */
    /*-----------------------------------------------------------------*/
    private String stripAccents(String s){
        // NFD splits each precomposed accented letter into base plus combining mark, and the regex
        // deletes the marks, so "é" becomes "e".
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]","");
    }
    /**
     * Matches are found in a lowercased, accent-stripped copy, but spans are placed on the
     * original string using the raw term length. This works while stripping keeps lengths equal,
     * as with single precomposed accents. If the positions run past the text, setSpan throws, the
     * catch ends the loop and the spans added so far remain.
     */
    private Spannable highlightMatches(String s, String k, int cor){
        Spannable sp = new SpannableString(s); int start=0;
        try{
            while((start = stripAccents(s.toLowerCase())
                    .indexOf(stripAccents(k.toLowerCase()), start)) >= 0){
                ForegroundColorSpan fg = new ForegroundColorSpan(cor);
                int end = start + k.length();
                sp.setSpan(fg, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); start = end;
            }
        }catch(Exception e){/* ignore */}
        return sp;
    }

    /*-----------------------------------------------------------------*/
    /*  Search task                                                    */
    /*-----------------------------------------------------------------*/
    class SearchTask extends AsyncTask<Void,Void,String>{
        /**
         * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        private ProgressDialog progress;

        @Override protected String doInBackground(Void... none){

            if(isNetworkAvailable()){
                try{
                    // fixed is "1" for whole-word matching and empty for partial; orderAZ is "1"
                    // only when sorting is on.
                    String fixed   = matchPartialWords ? "" : "1";
                    String orderAZ = sortAlphabetically ? "1" : "";

                    searchMode = prefs.getInt("pconf",0);
                    String textpesq = prefs.getString("textpesq","");

                    // Mode 0 sends an empty tipo, 1 "atest", 2 "ntest", and 3 the book code from
                    // "plivro".
                    String tipo = (searchMode==1)?"atest":""; if(searchMode==2) tipo="ntest";
                    if(searchMode==3) tipo = prefs.getString("plivro","01O");

                    // Only the search text is URL-encoded; tipo and the translation name are
                    // appended as stored.
                    String apiUrl = AppUtils.getBaseUrl() + "/ws/busca_api.php?s="
                            + URLEncoder.encode(textpesq, "UTF-8") + "&tipo=" + tipo + "&trad=" + translation
                            + "&fixed=" + fixed + "&orderAZ=" + orderAZ;
                    Log.v("Download", apiUrl); HttpDownloader dl = new HttpDownloader();
                    // Any download exception reaches the outer catch, is logged and leaves the
                    // method to fall through to the local search.
                    String json = dl.download(apiUrl);

                    try{
                        // Expects an object with a "results" array whose items carry
                        // orig_book_index, orig_chapter, orig_verse and text. The shared fields
                        // are filled on this background thread and read in onPostExecute after it
                        // returns.
                        JSONArray res = new JSONObject(json).getJSONArray("results");
                        numResults = res.length(); resultTotal = numResults;
                        resultTexts = new String[numResults];
                        bookIndexes = new String[numResults]; chapters=new Integer[numResults];
                        verses=new Integer[numResults];
                        bookNames = AppUtils.getBookNames(translation, appContext);

                        for(int i=0;i<res.length();i++){
                            JSONObject item = res.getJSONObject(i);
                            // The regex empties each <n>…</n> pair separately because the match is
                            // non-greedy, e.g. "a<n>12</n>b" becomes "a<n></n>b". Html.fromHtml
                            // then converts the remaining markup before its string form is
                            // appended after " - ".
                            String txt = bookNames[AppUtils.getBookIndex(item.get("orig_book_index").toString())]
                                    +" "+item.get("orig_chapter").toString()+"."
                                    +item.get("orig_verse").toString()+" - "
                                    +Html.fromHtml(item.get("text").toString()
                                    .replace("\ufffd","à")
                                    .replace("{~}","")
                                    .replaceAll("(?<=<n>).*?(?=</n>)",""));
                            resultTexts[i]=txt; bookIndexes[i]=item.get("orig_book_index").toString();
                            chapters[i] = Integer.valueOf(item.get("orig_chapter").toString());
                            verses[i]   = Integer.valueOf(item.get("orig_verse").toString());
                        }
                        // With zero remote rows execution continues into the local search, which
                        // overwrites the arrays.
                        if(resultTexts.length>0) return "Done!";
                    }catch(Throwable t){ Log.e("My App","Could not parse malformed JSON: \""+json+"\""); }
                }catch(Exception e){ Log.d("Download", e.toString()); }
            }

            /* ----------  local search fall‑back ---------- */
            myDbHelper = new BibleDbHelper(getApplicationContext());
            // The database must be ensured and opened before getWritableDatabase is called below.
            try { myDbHelper.ensureDatabase(); }
            catch(IOException ioe){ throw new Error("Unable to create database"); }
            try { myDbHelper.openDatabase(); }
            catch(SQLException e){ throw e; }

            String search = prefs.getString("textpesq","");
            if(search.length()>2){
                Log.v("Pesquisa ---->",search.substring(search.length()-1,search.length()));
                Log.v("Pesquisa ---->",search.substring(0,1));
                Log.v("Pesquisa ---->",search.replace("\"", " "));
            }
            SQLiteDatabase bd = myDbHelper.getWritableDatabase();

            String lowercaseSearch = search.toLowerCase().trim();
            // NFD splits accented letters into base letter plus mark, and dropping every non-ASCII
            // character removes the marks. Any other non-ASCII character in the term is dropped as
            // well, except in the Russian translations, where the term is only lowercased.
            String normalizedSearch = (translation.contains("russian_synodal_1876")
                    ||translation.contains("russian_makarij"))
                    ? lowercaseSearch
                    : Normalizer.normalize(lowercaseSearch, Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");

            // Five whole-word LIKE patterns, one per "?" in search3 and in the same order. For
            // "luz" they match at the start of the text, after a hyphen, at the end followed by
            // one character such as "luz.", in the middle between spaces, and followed by one
            // character and a space.
            String[] searchArgs = new String[]{
                    normalizedSearch+" %",
                    "%-"+normalizedSearch+" %",
                    "% "+normalizedSearch+"_",
                    "% "+normalizedSearch+" %",
                    "% "+normalizedSearch+"_ %"};
            // The chained replace calls strip Portuguese accents and cedilla from lower(texto), so
            // the column is compared in the same accent-free form as normalizedSearch. The five
            // clauses are ORed together.
            String search3 = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o'),'ö','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ? or" +
                    "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ? or " +
                    " replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ? or " +
                    " replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ? or " +
                    " replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ö','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ?";

            // These translations are compared on lower(texto) alone, with no accent stripping.
            // contains matches any name holding the substring, so "web" also accepts any other
            // name that contains it.
            if(translation.contentEquals("niv")
                    ||translation.contentEquals("kjv_apocrypha")
                    ||translation.contentEquals("asv")
                    ||translation.contains("basic_english")
                    ||translation.contains("darby")
                    ||translation.contains("douay_rheims")
                    ||translation.contains("webster")
                    ||translation.contains("weymouth_nt")
                    ||translation.contains("web")
                    ||translation.contains("ylt")
                    ||translation.contains("russian_synodal_1876")
                    ||translation.contains("russian_makarij")

            )
                search3="  lower(texto) LIKE ? or" +
                        " lower(texto) LIKE ? or" +
                        " lower(texto) LIKE ? or" +
                        " lower(texto) LIKE ? or" +
                        " lower(texto) LIKE ?";
            if(matchPartialWords)
            {
                // Partial mode replaces all five patterns with one, so search3 must also shrink to
                // one "?" to keep the argument count equal.
                searchArgs = new String[]{"%"+normalizedSearch+"%"};
                search3="  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'ö','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE ?";
                // This list has no Russian names, so in partial mode those translations use the
                // replace chain form.
                if(translation.contentEquals("niv")
                        ||(translation.contentEquals("kjv_apocrypha"))
                        ||(translation.contentEquals("asv"))
                        ||translation.contains("basic_english")
                        ||translation.contains("darby")
                        ||translation.contains("douay_rheims")
                        ||translation.contains("webster")
                        ||translation.contains("weymouth_nt")
                        ||translation.contains("web")
                        ||translation.contains("ylt")
                )
                    search3="  lower(texto) LIKE ?";
            }
            // Reread because the remote branch, which first sets searchMode, may have been
            // skipped.
            searchMode = prefs.getInt("pconf",0); Log.v("Pesquisa ----> ", String.valueOf(searchMode));
            Log.v("Pesquisa ---->", search3);
            try{
                // Only modes 0 to 3 produce a query; any other value leaves resultCursor null, and
                // the exception from getCount is swallowed by the empty catch.
                if(searchMode==0)resultCursor = bd.query("bible", new String[]{
                                "livro", "capitulo", "versiculo", "texto"},
                        " "+search3+" order by livro,capitulo,versiculo", searchArgs, null, null, null);
                if(searchMode==1)resultCursor = bd.query("bible", new String[]{
                                "livro", "capitulo", "versiculo", "texto"},
                        " ("+search3+") and livro like '%O'"+
                                " order by livro,capitulo,versiculo", searchArgs, null, null, null);
                if(searchMode==2)resultCursor = bd.query("bible", new String[]{
                                "livro", "capitulo", "versiculo", "texto"},
                        " ("+search3+") and livro like '%N'"+

                                " order by livro,capitulo,versiculo", searchArgs, null, null, null);
                if(searchMode==3){
                    selectedBook = prefs.getString("plivro","01O");
                    // The book code is bound as one extra argument after the LIKE patterns, e.g. 5
                    // patterns give 6 arguments and the last one fills "livro = ?".
                    String[] bookArgs = Arrays.copyOf(searchArgs, searchArgs.length+1);
                    bookArgs[searchArgs.length] = selectedBook;
                    resultCursor = bd.query("bible", new String[]{"livro",
                                    "capitulo", "versiculo", "texto"},
                            " ("+search3+") and livro = ?"+
                                    " order by livro,capitulo,versiculo", bookArgs, null, null, null);
                }

                Log.v("Pesquisa ---->", search3);
                // On cancellation the arrays are left as they are; the finally block still closes
                // the cursor.
                if(isCancelled()) return "Done!";

                // With no match a single placeholder row is built from the resultado0 string. It
                // points at the stored reading position ("livro", "cap", "ver"), so tapping it
                // reopens where the reader was.
                if(resultCursor.getCount()==0){
                    numResults=1; resultTotal = 0; resultTexts = new String[numResults];
                    bookIndexes = new String[numResults]; chapters=new Integer[numResults];
                    verses = new Integer[numResults];
                    bookNames = AppUtils.getBookNames(translation, appContext);
                    for(int i=0;i<numResults;i++){
                        resultCursor.moveToPosition(i);
                        resultTexts[i]=getResources().getString(R.string.resultado0);
                        bookIndexes[i]=prefs.getString("livro","01O"); chapters[i]=prefs.getInt("cap",1);
                        verses[i]=prefs.getInt("ver",1);
                    }
                }else{
                    // The projection order fixes the columns: 0 livro, 1 capitulo, 2 versiculo, 3
                    // texto.
                    numResults = resultCursor.getCount(); resultTotal = numResults;
                    resultTexts = new String[resultCursor.getCount()];
                    bookIndexes = new String[resultCursor.getCount()];
                    chapters=new Integer[resultCursor.getCount()];
                    verses = new Integer[resultCursor.getCount()];
                    bookNames = AppUtils.getBookNames(translation, appContext);
                    for(int i=0;i<numResults;i++){
                        resultCursor.moveToPosition(i);
                        // Builds the same "Name chapter.verse - text" form as the remote path, so
                        // the adapter's bolding and the click handler treat both sources alike.
                        String txt = bookNames[AppUtils.getBookIndex(resultCursor.getString(0))]+" "
                                + resultCursor.getString(1)+"."+resultCursor.getString(2)+" - "
                                +Html.fromHtml(resultCursor.getString(3)
                                .replace("\ufffd", "à")
                                .replace("{~}","")
                                .replaceAll("(?<=<n>).*?(?=</n>)",""));
                        resultTexts[i]=txt; bookIndexes[i]=resultCursor.getString(0);
                        chapters[i] = Integer.valueOf(resultCursor.getString(1));
                        verses[i] = Integer.valueOf(resultCursor.getString(2));
                    }
                }
                resultCursor.close(); myDbHelper.close();
            }catch(Exception e){}
            finally{ if(resultCursor!=null) resultCursor.close(); }
            // onPostExecute ignores the returned value, so every path returns the same string.
            return "Done!";
        }

        /**
         * Runs on the UI thread after doInBackground. It binds resultTexts to the list, wires the
         * click handler, closes the dialog and shows the count, and any exception here is
         * swallowed.
         */
        @Override protected void onPostExecute(String res){
            super.onPostExecute(res);
            try{

                ListView rl = findViewById(R.id.list);
                SearchResultAdapter adapter = new SearchResultAdapter(getApplicationContext(), R.layout.list_pesquisa,
                        R.id.listview, resultTexts);
                rl.setAdapter(adapter); rl.setTextFilterEnabled(true);
                rl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // commit writes synchronously, so the reading screen started below finds
                        // the new "livro", "cap" and "ver" values.
                        prefsEditor.putString("livro",bookIndexes[position])
                                .putInt("cap",chapters[position])
                                .putInt("ver",verses[position]).commit();
                        backupManager.dataChanged();
                        Intent go;
                        // "escolheumenu" defaults to 1, which opens the drawer variant; any other
                        // value opens the plain main screen.
                        Integer escm = prefs.getInt("escolheumenu",1); go = new Intent(BuscaResultActivity.this,YourAppMainActivity.class);
                        if(escm==1) go = new Intent(BuscaResultActivity.this,YourAppMainActivityDrawer.class);


                        startActivity(go);
                    }
                }); progress.dismiss();
                // resultsfound is formatted with resultTotal, so a search with no matches reports
                // 0 even though one row is shown.
                Snackbar.make(findViewById(R.id.snack), String.format(getString(R.string.resultsfound),resultTotal),
                        Snackbar.LENGTH_LONG).show();
            }catch(Exception e){/* ignore */}
        }

        @Override protected void onPreExecute(){
            // Shown on the UI thread before the background work starts; the dialog is cancelable
            // by the user.
            super.onPreExecute(); progress = new ProgressDialog(BuscaResultActivity.this);
            progress.setMessage(getString(R.string.search_dialog));
            progress.setIndeterminate(false); progress.setCancelable(true); progress.show();
        }

        /**
         * Called instead of onPostExecute when onPause, onStop or onDestroy cancel the task, so
         * the dialog is closed here.
         */
        @Override protected void onCancelled(String res){
            super.onCancelled(res);
            try{ if(progress!=null) progress.dismiss(); }catch(Exception e){/* ignore */}
        }
    }
}
