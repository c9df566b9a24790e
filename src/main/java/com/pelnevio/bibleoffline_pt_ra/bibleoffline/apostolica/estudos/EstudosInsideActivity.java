/*
 * Displays one study as HTML in a WebView. The page is loaded from "<sigla>.html" in the app's
 * unpacked files directory, where the sigla comes from the "item" intent extra. onCreate first
 * reads the font size and display mode from the "Options" preferences and applies the theme. It
 * then calls loadStudy, which configures zoom and text sizing, reads the file as UTF-8, adds CSS
 * for modes 1 and 15, and loads the result. A failure inside loadStudy is printed and reported
 * with a long toast.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class EstudosInsideActivity extends androidx.appcompat.app.AppCompatActivity {

    Float fontSize;
    Boolean noAds;
    Integer mode;
    String versionName;
    String[] bookNames;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    /**
     * Depends on fontSize and mode, which onCreate sets before calling this.
     */
    protected void loadStudy(String sigla) {
        WebView webView_estudo = (WebView) findViewById(R.id.webView);
        // An ARGB value of zero has alpha 0, so the activity's background shows behind the page.
        webView_estudo.setBackgroundColor(0x00000000);

        // Set a few preferences on the web view.
        WebSettings settings = webView_estudo.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Scale the minimum font size with the saved font size.
        settings.setMinimumFontSize(Math.round(fontSize * 60 / 18));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // Support zooming
        settings.setSupportZoom(true);

        try {
            String dir = getFilesDir().toString() + "/unzipFolder/files/estudosapostolicos";
            File yourFile = new File(dir + "/"+sigla+".html");
            InputStream stream = null;
            stream = new FileInputStream(yourFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            String text = new String(buffer, "UTF-8");

            // Prepends rules to every "<style>" block, making body and h1 text white over a
            // transparent background. A page without "<style>" is shown unchanged.
            if (mode==1 || mode==15)
                text = text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;");

            // With a null base URL, the page is rendered from this string alone.
            webView_estudo.loadDataWithBaseURL(null, text, "text/html",
                    "utf-8", null);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Não foi possível carregar o estudo.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        editor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        // Defaults to 18 when nothing is saved, which loadStudy maps to a minimum font size of 60.
        fontSize = prefs.getFloat("fonte", 18);
        mode = prefs.getInt("modo", 0);
        versionName = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(versionName, this);

        if (mode>=1)
            setTheme(AppUtils.themeForMode(mode, true));


        setContentView(R.layout.activity_estudos_inside);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        String item = "";
        if (extras != null) {
            // Any exception escaping here is swallowed, leaving the screen with whatever was set
            // before it.
            try {
                item = extras.getString("item");
                setTitle(getString(R.string.apo_estudos_menu));
                loadStudy(item);

            }
            catch (Exception e) {

            }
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

}
