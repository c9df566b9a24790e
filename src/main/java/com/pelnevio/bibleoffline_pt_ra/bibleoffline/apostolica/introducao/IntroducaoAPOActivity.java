/*
 * Shows an introduction page, read from an HTML file under the app's files directory, in a WebView
 * styled by saved preferences. onCreate reads the "Options" preferences, applies a theme for modes
 * of 1 or more, sets the layout and only then calls loadIntroducao. That order matters because
 * loadIntroducao needs the layout's WebView and the mode and fontSize fields already set. Modes 1
 * and 15 get extra CSS injected so the text shows white on a transparent background.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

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

public class IntroducaoAPOActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Integer mode;
    Float fontSize;
    String bibleVersion;
    Boolean purchasedNoAds;
    private BackupManager backupManager;

    protected void loadIntroducao() {
        WebView webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Scales the saved font size so the default of 18 maps to a minimum of 60; for example 12
        // gives round(12 * 60 / 18) = 40.
        settings.setMinimumFontSize(Math.round(fontSize * 60f / 18f));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        settings.setSupportZoom(true);
        try {
            // The page is files/unzipFolder/files/introducao/introducao.html in the app's private
            // storage; if it is missing, the FileInputStream constructor throws and the outer
            // catch only logs it, leaving the WebView blank.
            String path = getFilesDir().toString () + "/unzipFolder/files";
            String folderpath = path + "/introducao";
            File filename = new File(folderpath + "/introducao.html");
            FileInputStream stream = new FileInputStream(filename);
            try {
                // The buffer is sized from available(), and a single read() fills it before the
                // bytes are decoded as UTF-8.
                int size=stream.available();
                byte[] buffer=new byte[size];
                stream.read(buffer);
                stream.close();
                String read=new String(buffer, StandardCharsets.UTF_8);
                // Dark modes: white text on a transparent background
                if (mode == 1||mode == 15) {
                    // The rule is spliced in right after every "<style>" tag, so a page without
                    // one is shown unchanged.
                    read = read.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;");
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
        if (mode >= 1) {
            // setTheme has to run before setContentView for the theme to reach the inflated views;
            // mode 0 keeps the default theme.
            this.setTheme(AppUtils.themeForMode(mode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_introducao_apo);
        setTitle(getString(R.string.apo_introducao_menu));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        loadIntroducao();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The action bar's up arrow behaves like the back button.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
