/*
 * Shows the end-of-game score screen. onCreate reads the theme mode from the "Options" preferences
 * before inflating the layout, then reads the points passed in the launching Intent's extras and
 * counts them up on screen with animateCount. The total-score line is shown only for the ranked
 * mode "perguntasrank" and hidden otherwise. The single button sends the player back to
 * GameMainActivity and finishes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

public class GameFinalActivity extends AppCompatActivity {

    String gameMode;
    String gameType;
    int totalPoints;
    int localPoints;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Boolean noAds;

    int mode;

    /**
     * Counts a TextView from initialValue to finalValue over duration milliseconds; on each
     * animation frame the current integer is written, followed by the localized result label. For
     * example, 0 to 120 over 1000 ms shows a rising number that ends at 120.
     */
    private void animateCount(int initialValue, int finalValue, final TextView tv, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv.setText(String.format("%s %s",animation.getAnimatedValue().toString(),getString(R.string.tab_jogos_result)));
            }
        });
        valueAnimator.start();
    }

    /**
     * Finishing after starting the menu keeps this screen off the back stack, so back from the
     * menu does not return here; the view argument is not read.
     */
    private void returnToMenu(View view) {
        Intent intent = new Intent(this, GameMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Backup
        backupManager = new BackupManager(this);

        //Editor de Lembrancas
        prefs = getSharedPreferences("Options",0);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads",false);
        mode = prefs.getInt("modo", 0);
        // The theme must be set before setContentView so the inflated views use it; mode 0 keeps
        // the activity's default theme.
        if (mode>=1) {
            this.setTheme(AppUtils.themeForMode(mode, true));
        }
        setContentView(R.layout.activity_game_final);

        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.finalayout);
        TextView textViewTotal = (TextView) findViewById(R.id.totalpontos);
        TextView textViewLocal = (TextView) findViewById(R.id.localpontos);
        constraintLayout.setBackgroundColor(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));
        // Without extras nothing is animated and both views keep their layout text, while
        // gameMode, gameType and the points keep their field defaults.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameMode = extras.getString("modojogo","perguntastreino");
            gameType = extras.getString("tipo","arca");
            // Missing point extras default to 0, so the count animates from 0 to 0.
            totalPoints = extras.getInt("totalpontos",0);
            localPoints = extras.getInt("totalpontoslocal",0);
            animateCount(0,localPoints,textViewLocal,1000);
            if (gameMode.contentEquals("perguntasrank")) {
                animateCount(0,totalPoints,textViewTotal,1000);
                textViewTotal.setVisibility(View.VISIBLE);
            } else {
                textViewTotal.setVisibility(View.GONE);
            }

        }
        // Runs whether or not extras were present, turning both score views white for the themes
        // AppUtils.lightTema selects.
        if (AppUtils.lightTema(mode)) {
            textViewLocal.setTextColor((Color.WHITE));
            textViewTotal.setTextColor(Color.WHITE);
        }
        Button button = findViewById(R.id.button2);
        button.setOnClickListener(view -> returnToMenu(view));
    }
}
