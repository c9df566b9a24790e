/*
 * Shows one dictionary entry. The term from the "palavra" extra becomes the screen title, and the
 * "texto" extra fills the single text view inside a scroll view. The theme and background follow
 * the saved "modo" preference in the "Options" store.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

public class DicionarioInsideActivity extends androidx.appcompat.app.AppCompatActivity {

    String text;
    String word;
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        editor = prefs.edit();
        mode = prefs.getInt("modo", 0);

        // The theme is set before setContentView so that the inflated views use it. The default
        // mode 0 keeps the activity's own theme.
        if (mode>=1)
            setTheme(AppUtils.themeForMode(mode, true));

        setContentView(R.layout.activity_dicionario_inside);

        ScrollView layout = findViewById(R.id.mainlinear);
        // Only modes 1 and 15 get a black background. Every other value, including 0, gets white.
        if (mode==1|| mode==15)
            layout.setBackgroundResource(R.color.black);
        else
            layout.setBackgroundResource(R.color.white);

        Bundle extras = getIntent().getExtras();
        // Without extras, the text view and the title keep their layout defaults.
        if (extras != null) {
            word = extras.getString("palavra");
            text = extras.getString("texto");
            ((TextView) findViewById(R.id.texto)).setText(text);
            setTitle(word);
        }

    }
}
