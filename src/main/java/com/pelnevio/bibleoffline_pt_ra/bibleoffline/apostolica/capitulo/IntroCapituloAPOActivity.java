/*
 * Shows one book's introduction as HTML in a WebView, read from a file under the app's unzipped
 * content folder. onCreate reads the display mode, font size and bible version from the Options
 * preferences, applies a theme and inflates the layout. When the intent carries a book key, it
 * then sets the title from the localized book names and calls loadChapterHtml. That method relies
 * on the display mode and font size fields already being set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IntroCapituloAPOActivity extends AppCompatActivity {

    /**
     * Configures the WebView for zoom, wide viewport and the stored font size, then loads the
     * book's HTML file, restyled for dark modes.
     */
    protected void loadChapterHtml(String livro) {
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Scales the stored size so the default of 18 gives a minimum of 60. For example, 24 gives
        // 24*60/18 = 80, and 20 gives 66.67, which rounds to 67.
        settings.setMinimumFontSize(Math.round(fontSize * 60 / 18));
        // The TEXT_AUTOSIZING layout exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        settings.setSupportZoom(true);
        try {
            // For example, livro gen resolves to the files dir followed by
            // /unzipFolder/files/capitulos/gen.html.
            String filename = getFilesDir().toString() + "/unzipFolder/files/" + "capitulos" + "/" + livro + ".html";
            File f = new File(filename);

            InputStream is = new FileInputStream(f);
            // Reads the whole file in one call sized by available(), then decodes the bytes as
            // UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String html = new String(buffer, "UTF-8");

            // Dark display modes get light text on a black background
            if (displayMode == 1 || displayMode == 15) {
                // String.replace rewrites every <style> tag, so a page without one keeps its own
                // colours.
                html = html.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #000000;");
            }
            // With a null base URL, the page loads from the string alone, with no base for
            // relative links.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception error) {
            // A missing or unreadable file only logs, and the WebView stays empty.
            Log.e("IntroCapituloAPOActivity", "Could not load introduction for " + livro, error);
        }
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Boolean adsPurchased;

    Integer displayMode;
    String bibleVersion;
    String bookNames[];
    Float fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(IntroCapituloAPOActivity.this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        adsPurchased = prefs.getBoolean("compra_noads", false);
        displayMode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        fontSize = prefs.getFloat("fonte", 18.0F);

        bookNames = AppUtils.getBookNames(bibleVersion, this);

        // Mode 0 keeps the manifest theme. setTheme must run before setContentView to affect the
        // inflated views.
        if (displayMode >= 1) {
            setTheme(AppUtils.themeForMode(displayMode, true));
        }

        setContentView(R.layout.activity_intro_capitulo_apo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any failure here, such as a book key that is absent or unknown, silently skips both
            // the title and the content.
            try {
                String intro = extras.getString("livro");
                setTitle(getString(R.string.apo_introducao_menu) + " - " + bookNames[AppUtils.getBookIndex(intro)]);
                loadChapterHtml(intro);
            } catch (Exception error) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // The action bar's up arrow behaves like the back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
