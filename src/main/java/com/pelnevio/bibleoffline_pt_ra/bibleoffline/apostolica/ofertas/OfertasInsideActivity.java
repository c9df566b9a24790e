/*
 * Shows one offering page as HTML loaded into a WebView from the app's files directory, chosen by
 * the "item" string in the launching intent. onCreate reads the "Options" preferences, applies a
 * theme for modes of 1 or more and inflates the shared activity_estudos_inside layout. Only then
 * does it call loadOferta, which needs the layout's WebView and the mode and fontSize fields.
 * Modes 1 and 15 get injected CSS plus a black-to-white text color replacement.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class OfertasInsideActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Integer mode;
    Float fontSize;
    String bibleVersion;
    Boolean purchasedNoAds;
    private BackupManager backupManager;

    /**
     * Filled in onCreate from AppUtils.getVersionInfo for the saved bible version.
     */
    String[] verses;

    protected void loadOferta(String item) {
        WebView webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The saved font size is scaled so the default of 18 becomes a minimum of 60; 24 gives
        // round(24 * 60 / 18) = 80.
        settings.setMinimumFontSize(Math.round(fontSize * 60f / 18f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        settings.setSupportZoom(true);
        try {
            String path = getFilesDir().toString() + "/unzipFolder/files";
            String folderpath = path + "/ofertas";
            // The file name is the item string plus ".html", and a null item becomes "null.html"
            // through string concatenation. A file that does not exist makes the constructor throw
            // into the outer catch, which only logs it.
            File filename = new File(folderpath + "/" + item + ".html");
            FileInputStream stream = new FileInputStream(filename);
            try {
                int size=stream.available();
                byte[] buffer=new byte[size];
                stream.read(buffer);
                stream.close();
                String read=new String(buffer, StandardCharsets.UTF_8);
                // Dark modes: white text on a transparent background
                if (mode == 1||mode == 15) {
                    // Only the exact spelling "color:black", with no space, is turned white; other
                    // ways of writing black are left as they are.
                    read = read.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;").replace("color:black", "color:white");
                }
                webView.loadDataWithBaseURL(null, read, "text/html", "utf-8", null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        purchasedNoAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        fontSize = prefs.getFloat("fonte", 18f);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        verses = AppUtils.getVersionInfo(bibleVersion, this);
        if (mode >= 1) {
            this.setTheme(AppUtils.themeForMode(mode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_estudos_inside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded and the title is not set; any exception from the lookup
        // or the loading is swallowed.
        if (extras != null) {
            try {
                String item = extras.getString("item");
                setTitle(getString(R.string.apo_ofertas_menu));
                loadOferta(item);
            } catch (Exception ignore) {}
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

}
