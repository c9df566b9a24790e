/*
 * Shows a list of three plan cards, built from the conhecer, compartilhar and memorizar strings
 * and images, and handed to PlanAdapter. The grid has one column in portrait and two in landscape,
 * and the theme comes from the "modo" preference. The menu can open MeusPlanosNewsActivity, and
 * the up button returns to the previous screen. The banner lifecycle hooks act only when adView is
 * set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdView;

import app.bible.model.CardItem2;
import app.bible.ui.AppUtils;
import app.cards2.PlanAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeusPlanosActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private RecyclerView recycler;
    private List<CardItem2> plans;
    private PlanAdapter adapter;
    private AdView adView;

    Integer mode;
    String bibleVersion;
    Boolean noAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        // The theme is set before setContentView so the inflated layout picks up the chosen mode.
        if(mode>=1){
            setTheme(AppUtils.themeForMode(mode, true));
        }
        setContentView(R.layout.activity_devocionais);

        recycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        recycler.setHasFixedSize(true);
        // Held as a LinearLayoutManager because GridLayoutManager extends it; landscape switches
        // to two columns, so the three cards fill two rows there.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 2);
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        plans = new ArrayList<>() ;

        // The cards appear in the order they are added.
        CardItem2 cardItem = new CardItem2(getString(R.string.conhecer), getString(R.string.conhecer), "conhecer.jpg", "conhecer", "conhecer");
        plans.add(cardItem);
        cardItem = new CardItem2(getString(R.string.compartilhar), getString(R.string.compartilhar), "compartilhar.jpg", "compartilhar", "compartilhar");
        plans.add(cardItem);
        cardItem = new CardItem2(getString(R.string.memorizar), getString(R.string.memorizar), "memorizar.jpg", "memorizar", "memorizar");
        plans.add(cardItem);

        adapter = new PlanAdapter(plans, this);
        recycler.setAdapter(adapter);

        setTitle(getString(R.string.my_plans));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meusplanos, menu);
        // In light themes every menu icon is tinted white to match the title. mutate() keeps the
        // tint from spreading to other users of the same drawable resource.
        if(AppUtils.lightTema(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // These calls do nothing while adView is null.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This menu item opens MeusPlanosNewsActivity on top of this screen.
            case R.id.item_meusplanos:
                //news
                Intent n = new Intent(this, MeusPlanosNewsActivity.class);
                startActivity(n);
                return true;
            // The action-bar up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
