/*
 * Shows a menu of cards in a scrolling grid and hands them to MainMenuAdapter. The theme saved
 * under "modo" in the "Options" preferences is applied first. The grid has two columns in portrait
 * and four in landscape. The cards come from three parallel resource arrays read by the same
 * index, and the length of the background array sets how many there are.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import app.model.CardItem;

import app.ui.adapters.MainMenuAdapter;

import app.ui.adapters.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ApostolicaMainActivity extends AppCompatActivity {

    private List<CardItem> items;
    private MainMenuAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Integer themeMode;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A "modo" of 0 keeps the theme the manifest gives. A value of 1 or more is mapped to a
        // theme resource by AppUtils.themeForMode. setTheme has to run before setContentView, or
        // views already inflated would not pick up the theme.
        themeMode = prefs.getInt("modo", 0);
        if (themeMode>=1) {
            setTheme(AppUtils.themeForMode(themeMode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_apostolica_main);

        setTitle(getString(R.string.apo_biblia_menu));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.cardList);

        recyclerView.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, which is why it fits this declared type.
        // Portrait gets two columns; landscape replaces the manager with a four-column one.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            mLayoutManager = new GridLayoutManager(this, 4);
        }
        // 1 is the vertical orientation constant, so cards fill each row across the columns and
        // the list scrolls top to bottom.
        mLayoutManager.setOrientation(1);

        recyclerView.setLayoutManager(mLayoutManager);

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(
                getApplicationContext(),
                R.dimen.item_rec_margin
        );

        recyclerView.addItemDecoration(spacingItemDecoration);

        // Only this array's length decides the card count. The icon and title arrays are read at
        // the same indexes, so each must have at least this many entries.
        int items =  getResources().getStringArray(R.array.apo_image_fundo_main).length;

        adapter = new MainMenuAdapter(loadItems(items), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds one CardItem per index, from 0 up to size minus 1, pairing the icon, background
     * string and title found at that index. The list is also kept in the items field.
     */
    private List<CardItem> loadItems(int size) {
        items = new ArrayList<>();
        Resources resources = getResources();
        TypedArray image_icon = resources.obtainTypedArray(R.array.apo_image_icon_main);
        TypedArray image_fundo = resources.obtainTypedArray(R.array.apo_image_fundo_main);
        TypedArray string_titulo = resources.obtainTypedArray(R.array.apo_string_titulo_main);

        for (int i = 0; i < size; i++) {
            CardItem item = new CardItem();
            // getResourceId returns the given default of 0 when the slot at this index holds no
            // resource.
            item.image_icon = VectorDrawableCompat.create(getResources(), image_icon.getResourceId(i, 0), this.getTheme());
            item.image_fundo = image_fundo.getString(i);
            item.string_titulo = string_titulo.getString(i);
            items.add(item);
        }
        // TypedArrays come from a shared pool and must be recycled once read. This happens after
        // the loop because every iteration reads from all three.
        image_icon.recycle();
        image_fundo.recycle();
        string_titulo.recycle();
        return items;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed(); // Backs to previous activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
