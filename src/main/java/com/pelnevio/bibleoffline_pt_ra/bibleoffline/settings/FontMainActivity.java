/*
 * Lets the user choose night mode, a text size and one of four font styles, then saves them and
 * reopens the screen that launched it. onCreate reads the stored values from the "Options"
 * preferences and applies the theme before inflating the layout. It also reads the launch extras
 * to remember the caller, either a Bible location or a reflection text, and highlights the saved
 * font button. Font taps and seek bar moves only change fields and labels. Only the OK handler
 * writes to both preference stores, requests a backup and starts the next activity; Cancel just
 * closes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.ui.AppUtils;

public class FontMainActivity extends Activity {

    /**
     * Defaults sent back to TextoBiblicoActivity when the caller gave no location extras.
     */
    Boolean fromBible = false;
    String  bibleBook = "01O";
    String  bibleChapter = "1";
    String  bibleVerse = "1";
    /**
     * Stays null unless extras arrive with fromBible false; a non-null value makes OK return to
     * NewPlanoTexto.
     */
    String  sourceTitle;
    int     sourceIndex;
    int     sourceChapter;
    int     sourceVerse;
    /**
     * fontType holds the pending choice (0 to 3) until OK; savedFontType is the stored value it
     * starts from.
     */
    Integer themeMode, fontType, savedFontType;
    /**
     * Assigned in onCreate before any button is coloured; buttonClicked and updateFontButtons rely
     * on it being set.
     */
    int defaultColor;
    float fontSize;
    Button normalButton, monoSpaceButton, sansSerifButton, serifButton;
    TextView fontSizeLabel;
    SeekBar fontSizeBar;

    /**
     * Two editors write the same choices: preferencesEditor uses the default shared preferences
     * with "NEW_" keys, and optionsEditor writes the "Options" file that onCreate reads.
     */
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private SharedPreferences.Editor optionsEditor;
    private BackupManager backupManager;

    private FirebaseAnalytics analytics;

    /**
     * Highlights the tapped font button with the theme accent colour and resets the other three to
     * defaultColor. It records 0 for normal, 1 for monospace, 2 for sans serif and 3 for serif. A
     * view with any other id changes nothing. The choice is not saved until OK.
     */
    public void buttonClicked(View v){
        if (v.getId() == R.id.buttonNormal){
            normalButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            monoSpaceButton.setTextColor(defaultColor);
            sansSerifButton.setTextColor(defaultColor);
            serifButton.setTextColor(defaultColor);
            fontType = 0;
        }else if (v.getId() == R.id.buttonMonoSpace){
            monoSpaceButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            normalButton.setTextColor(defaultColor);
            sansSerifButton.setTextColor(defaultColor);
            serifButton.setTextColor(defaultColor);
            fontType = 1;
        }else if (v.getId() == R.id.buttonSansSerif){
            sansSerifButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            normalButton.setTextColor(defaultColor);
            monoSpaceButton.setTextColor(defaultColor);
            serifButton.setTextColor(defaultColor);
            fontType = 2;
        }else if (v.getId() == R.id.buttonSerif){
            serifButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            normalButton.setTextColor(defaultColor);
            monoSpaceButton.setTextColor(defaultColor);
            sansSerifButton.setTextColor(defaultColor);
            fontType = 3;
        }
    }
    /**
     * Applies the same colouring as buttonClicked but leaves fontType alone. A value outside 0 to
     * 3 leaves every button as it was, and a null argument would throw when the switch unboxes it.
     */
    public void updateFontButtons (Integer fontTypeColor){
        switch (fontTypeColor){
            case 0:
                normalButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                monoSpaceButton.setTextColor(defaultColor);
                sansSerifButton.setTextColor(defaultColor);
                serifButton.setTextColor(defaultColor);
                break;
            case 1:
                monoSpaceButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                normalButton.setTextColor(defaultColor);
                sansSerifButton.setTextColor(defaultColor);
                serifButton.setTextColor(defaultColor);
                break;
            case 2:
                sansSerifButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                normalButton.setTextColor(defaultColor);
                monoSpaceButton.setTextColor(defaultColor);
                serifButton.setTextColor(defaultColor);
                break;
            case 3:
                serifButton.setTextColor(AppUtils.getThemeColor(this,me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                normalButton.setTextColor(defaultColor);
                monoSpaceButton.setTextColor(defaultColor);
                sansSerifButton.setTextColor(defaultColor);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        // Mode 0 is Context.MODE_PRIVATE; the same "Options" file is read again when the OK
        // handler builds its result.
        preferences = getSharedPreferences("Options",  0);
        optionsEditor = preferences.edit();
        // Tema escuro
        themeMode = preferences.getInt("modo", 0);
        // Tamanho da fonte
        fontSize = preferences.getFloat("fonte", 18);
        // Tipo de fonte
        savedFontType = preferences.getInt("fonte_tipo",0);
        // The theme must be set before setContentView so the layout inflates with it; mode 0 keeps
        // the theme declared for the activity.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, true));
        }
        setContentView(R.layout.activity_font_main);

        this.analytics = FirebaseAnalytics.getInstance(this);

        // With no extras, fromBible stays false and sourceTitle stays null, so OK goes to the home
        // screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.fromBible = extras.getBoolean("bibleoffline.sal.BOL", false);
            if (this.fromBible){
                this.bibleBook = extras.getString("bibleoffline.sal.LIVRO","01O");
                this.bibleChapter = extras.getString("bibleoffline.sal.CAP","1");
                this.bibleVerse = extras.getString("bibleoffline.sal.VER","1");
            }else{
                this.sourceIndex = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_INDEX,0);
                this.sourceTitle = extras.getString(ReflexaoTextoActivityAnimation.EXTRA_TITLE);
                this.sourceChapter = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_CHAPTER,0);
                this.sourceVerse = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_VERSE,0);
            }
        }
        preferencesEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        final Switch nightSwitch = (Switch) findViewById(R.id.noturnoSwitch);
        LinearLayout mainLinear = (LinearLayout) this.findViewById(R.id.mainlinear);

        // Only stored modes 1 and 15 show the switch on with a black background; every other value
        // shows it off on white.
        if (themeMode == 1 || themeMode == 15) {
            nightSwitch.setChecked(true);
            mainLinear.setBackgroundResource(R.color.black);
        } else {
            nightSwitch.setChecked(false);
            mainLinear.setBackgroundResource(R.color.white);
        }

        normalButton = (Button) findViewById(R.id.buttonNormal);
        monoSpaceButton = (Button) findViewById(R.id.buttonMonoSpace);
        sansSerifButton = (Button) findViewById(R.id.buttonSansSerif);
        serifButton = (Button) findViewById(R.id.buttonSerif);

        defaultColor = ContextCompat.getColor(getApplicationContext(), android.R.color.secondary_text_dark);
        // Seeding fontType with the saved value means pressing OK without tapping a font button
        // keeps the old type.
        updateFontButtons(savedFontType);
        fontType = savedFontType;

        fontSizeBar = (SeekBar) findViewById(R.id.seekBarFonte);
        // The stored float is rounded for the bar and the label, for example 18.4 becomes 18.
        fontSizeBar.setProgress(Math.round(fontSize));
        fontSizeLabel = (TextView) this.findViewById(R.id.textFonte);
        fontSizeLabel.setText(String.valueOf(Math.round(fontSize)));
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
            {
                try {
                    // Only the label is clamped: dragging to 7 shows "10" while the bar still
                    // reports 7, and OK clamps again when saving.
                    if (progress <= 10){
                        progress = 10;
                    }
                    fontSizeLabel.setText(String.valueOf(progress));
                }
                catch (Exception e) {

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

        });

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching night mode on stores mode 1. Switching it off restores the value kept
                // under "modo2", or 0 if none was stored.
                if (nightSwitch.isChecked()) {
                    preferencesEditor.putBoolean("NEW_modo", true);
                    optionsEditor.putInt("modo", 1);
                    // Analytics failures are swallowed so the preferences are still written.
                    try{
                        Bundle bundle = new Bundle();
                        bundle.putInt("modo",1);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
                        analytics.logEvent("themecolor", bundle);
                    }catch (Exception exp){}
                }else{
                    preferencesEditor.putBoolean("NEW_modo", false);
                    int modo2 = preferences.getInt("modo2", 0);
                    optionsEditor.putInt("modo", modo2);
                    try{
                        Bundle bundle = new Bundle();
                        bundle.putInt("modo",modo2);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
                        analytics.logEvent("themecolor", bundle);
                    }catch (Exception exp){}
                }
                // Sizes below 11 are saved as 10: progress 6 saves 10, while progress 24 saves 24.
                int x = 10;
                if (fontSizeBar.getProgress() > 10) {
                    x = fontSizeBar.getProgress();
                }
                preferencesEditor.putInt("NEW_fonte", x);
                // The same size goes into the default store as an int and into "Options" as a
                // float. The font type goes in as an int and as a string.
                optionsEditor.putFloat("fonte", x);
                optionsEditor.putInt("fonte_tipo",fontType);
                preferencesEditor.putString("NEW_fonte_tipo", String.valueOf(fontType));

                // Both apply() calls write in the background; dataChanged then asks the backup
                // service to schedule a backup of the changed data.
                preferencesEditor.apply();
                optionsEditor.apply();
                backupManager.dataChanged();

                // The return target is chosen in order: a reflection text if a title was passed,
                // then the Bible location, then a home screen.
                if (sourceTitle != null) {
                    Intent intentResultado = new Intent(FontMainActivity.this, NewPlanoTexto.class);
                    intentResultado.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE, sourceTitle);
                    intentResultado.putExtra(ReflexaoTextoActivityAnimation.EXTRA_INDEX, sourceIndex);
                    intentResultado.putExtra(ReflexaoTextoActivityAnimation.EXTRA_CHAPTER, sourceChapter);
                    intentResultado.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentResultado);
                }else if(fromBible) {
                    Intent intentBible = new Intent(FontMainActivity.this, TextoBiblicoActivity.class);
                    intentBible.putExtra("bibleoffline.sal.LIVRO", bibleBook);
                    intentBible.putExtra("bibleoffline.sal.CAP", bibleChapter);
                    intentBible.putExtra("bibleoffline.sal.VER", bibleVerse);
                    intentBible.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentBible);
                }else{
                    // A stored "escolheumenu" of 1, or no value at all, opens the drawer home; any
                    // other value opens YourAppMainActivity.
                    Integer menuPref = preferences.getInt("escolheumenu", 1);
                    Intent intent = new Intent(FontMainActivity.this, YourAppMainActivity.class);
                    if (menuPref == 1) {
                        intent = new Intent(FontMainActivity.this, YourAppMainActivityDrawer.class);
                    }
                    startActivity(intent);
                }
                // Finishing removes this screen from the back stack on every path.
                finish();
            }
        });

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel discards the pending choices; nothing has been written to either store.
                finish();
            }
        });
    }

}
