/*
 * Shows one character page in a WebView. The page is read from "<name>.html" under the unzipped
 * "personagens" folder in app storage. onCreate reads the preferences and applies the theme, then
 * passes the "item" extra to loadCharacterPage. That method sets zoom and layout options and a
 * minimum font size scaled from the "fonte" preference, reads the file as UTF-8 and loads the
 * text. For modes 1 and 15 it first edits the page's style rules.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PersonagensInsideActivity extends AppCompatActivity {

    String bibleVersion;
    /**
     * Font size from the "fonte" preference, default 18; it only sets the WebView's minimum font
     * size.
     */
    Float fontSize;
    Integer mode;
    Boolean noAds;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    String[] bookNames;

    /**
     * hinoM is the file's base name; ".html" is appended to it.
     */
    protected void loadCharacterPage(String hinoM){

        WebView wv = (WebView)findViewById(R.id.webView);
        wv.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = wv.getSettings();

        settings.setDisplayZoomControls(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // TEXT_AUTOSIZING needs API level 19 or higher, so older devices keep the default layout
        // algorithm.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        settings.setSupportZoom(true);

        // Scales the preference so that 18 maps to 60: a value of 12 gives 12*60/18 = 40, rounded
        // to an int.
        settings.setMinimumFontSize(Math.round((fontSize * 60) / 18));

        InputStream is = null;
        try {

            String pathHtml = getFilesDir().toString() + "/unzipFolder/files/personagens";



            is = new FileInputStream(new File(pathHtml +  '/' + hinoM + ".html"));



            // The buffer is sized from available() and filled by one read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String text = new String(buffer, "UTF-8");

            String style;

            style = text;

            // Dark themes: white text on a transparent background
            if (mode == 1 || mode == 15){

                // replace changes every "<style>" tag and every literal "color:black" in the page,
                // not just the first.
                style = text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;");
                style = style.replace("color:black", "color:white");

            }

            // The text is passed in directly with a null base URL, so the page's relative links
            // have no base.
            wv.loadDataWithBaseURL(null, style, "text/html", "utf-8", null);

        } catch (Exception e) {
            // Any read or decode failure is only logged, and the WebView stays empty.
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();


        noAds = preferences.getBoolean("compra_noads", false);

        mode = preferences.getInt("modo", 0);

        bibleVersion = preferences.getString("versaob", getString(R.string.versaob));

        fontSize = preferences.getFloat("fonte", 18f);

        bookNames = AppUtils.getBookNames(bibleVersion, this);


        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode,true));
        }

        setContentView(R.layout.activity_estudos_inside);

        ActionBar menu = getSupportActionBar();
        menu.setDisplayHomeAsUpEnabled(true);
        menu.setHomeButtonEnabled(true);



        Bundle b  = getIntent().getExtras();
        // Without extras nothing is loaded and the title is not set; an exception in this block is
        // swallowed.
        if (b != null){
            try {
                String hymn = b.getString("item");

                setTitle(getString(R.string.apo_personagens_menu));

                loadCharacterPage(hymn);

            } catch (Exception e){
            }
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
}
