/*
 * Lists the signed-in user's prayers from Firebase Realtime Database and, unless the no-ads
 * preference is set, shows an adaptive banner ad. onCreate sets up the views and starts a load.
 * onResume resets the progress and empty views and loads again, so a prayer saved in
 * OracaoAddActivity appears when the user returns; because onResume also runs right after
 * onCreate, a first open starts two reads. loadPrayers reads the "oracao/<uid>" node once and
 * pairs each entry's text with its "lida" flag through buildPrayers. The resulting list goes into
 * a new PrayerAdapter. The empty layout and the floating button both open OracaoAddActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import app.bible.model.ChapterProgress;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

import adapters.PrayerAdapter;

public class OracaoAPOActivity extends AppCompatActivity {

    private FrameLayout adViewContainer;
    private AdView adView;

    /**
     * Theme number from the "modo" preference, default 0; values of 1 or more pick a theme through
     * AppUtils.themeForMode.
     */
    Integer mode;
    /**
     * Value of the "compra_noads" preference; when true no AdView is built, so adView stays null
     * and the lifecycle methods skip it.
     */
    Boolean noAds;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    /**
     * Shown when there is no user, no prayers, or a cancelled read; tapping it opens the add
     * screen.
     */
    LinearLayout emptyLayout;
    ProgressBar progressBar;

    RecyclerView recyclerView;

    /**
     * Replaced by a new list on each buildPrayers call, and the adapter receives that same list.
     */
    private List<ChapterProgress> prayers;
    private PrayerAdapter adapter;

    /**
     * Pairs the two lists by index, so lida needs at least as many entries as prayers; the caller
     * adds exactly one flag per entry to keep them aligned. Example: titles ["A","B"] with flags
     * [true,false] give two items, A read and B unread.
     */
    private List<ChapterProgress> buildPrayers(ArrayList<String> prayers, ArrayList<Boolean> lida) {

        this.prayers = new ArrayList();

        for (int i = 0; i < prayers.size(); i++) {
            ChapterProgress prayer = new ChapterProgress();
            prayer.title = prayers.get(i);
            prayer.lida = lida.get(i);
            this.prayers.add(prayer);
        }

        return this.prayers;
    }

    /**
     * The adaptive banner API takes a width in density-independent units, so the pixel width is
     * divided by density and truncated. Example: 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        int adWidth = (int) (adWidthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Set on the first global layout pass so that later passes do not request a second banner.
     */
    private Boolean adRequested = false;

    /**
     * Uses a single-value read, not a live listener, so changes made elsewhere show only on the
     * next call, which onResume makes.
     */
    private void loadPrayers() {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();


        // Without a user nothing is read; progress is hidden and the empty layout shown.
        if (user != null) {

            Log.v("Oracao 1", "Entrei 123");
            FirebaseDatabase database = FirebaseDatabase.getInstance();

            // Children arrive in ascending order of their "data" child, and getChildren keeps that
            // order in the list.
            database.getReference()
                    .child("oracao").
                    child(user.getUid())
                    .orderByChild("data")

                    .addListenerForSingleValueEvent(new ValueEventListener() { @Override public void onDataChange(DataSnapshot dataSnapshot) {

                        Log.v("Oracao 1", "Entrei");

                        ArrayList<String> prayers = new ArrayList<>();
                        ArrayList<Boolean> lida = new ArrayList<>();

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            // getValue yields null when an entry has no "oracao" child, so a title
                            // can be null.
                            prayers.add( snapshot.child("oracao").getValue(String.class));
                            // An entry without a "lida" child counts as unread, which keeps both
                            // lists the same length.
                            if (snapshot.child("lida").exists()) {
                                lida.add(snapshot.child("lida").getValue(Boolean.class));
                            } else {lida.add(false);}

                        }

                        // The adapter is still rebuilt for an empty result, so a previously shown
                        // list is cleared.
                        if (prayers.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        // Each load installs a new adapter instead of updating the old one.
                        adapter = new PrayerAdapter(buildPrayers(prayers, lida), getApplicationContext());
                        recyclerView.setAdapter(adapter);
                        progressBar.setVisibility(View.GONE);

                    } @Override public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read ends like the no-user case: progress hidden and the
                            // empty layout shown.
                            Log.v ("Oracao 1",  databaseError.getMessage().toString());

                        progressBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
        } else {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Guards loadAd because the layout listener fires on every layout pass.
     */
    private void loadAdOnce() {
        if(!adRequested){
            adRequested = true;
            loadAd();
        }
    }

    /**
     * The size and unit id are set on the AdView before the request is built, because the view
     * needs both to load.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        // Step 5 - Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Step 6 - Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        noAds = preferences.getBoolean("compra_noads", false);

        mode = preferences.getInt("modo", 0);

        // The theme is applied before setContentView so that the inflated views use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode,true));
        }

        setContentView(R.layout.activity_oracao_apo);

        adViewContainer = findViewById(R.id.ad_view_container);


        ActionBar menu = null;
        // If the action bar is absent or the call throws, the exception is swallowed and the
        // screen has no up arrow.
        try {
            menu = getSupportActionBar();
            menu.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {}

        emptyLayout = findViewById(R.id.linearno);

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent oracao = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(oracao);


            }
        });

        // Stays hidden until a load reports nothing to show.
        emptyLayout.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);

        recyclerView = findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(this);

        llm.setOrientation (RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // First load; onResume starts another right after.
        loadPrayers();


        setTitle(getString(R.string.apo_oracao_menu));


        FloatingActionButton addPrayer = findViewById(R.id.addPrayer);

        addPrayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                    Intent oracao = new Intent(getApplicationContext(), OracaoAddActivity.class);
                    startActivity(oracao);


            }
        });

        // With no-ads set, none of the banner setup runs.
        if (noAds == false) {

            // Step 1 - Create an AdView.
            adView = new AdView(this);

            adViewContainer.addView(adView);

            // The container turns black only once a banner has actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewContainer.setBackgroundColor(Color.BLACK);
                }
            });


            // The request waits for the container's first layout pass; the listener stays
            // registered, and loadAdOnce drops the repeat calls.
            ViewTreeObserver viewTreeObserver = adViewContainer.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadAdOnce();

                }
            });

        }




    }

    /**
     * Frees the banner if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Shows progress and hides the empty layout before reloading, so stale state is cleared during
     * the read.
     */
    @Override
    public void onResume() {
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        loadPrayers();
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
