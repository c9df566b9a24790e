/*
 * Lists messages from the "inbox" node of a Firebase Realtime Database in a vertical RecyclerView,
 * showing a progress bar while data loads. onCreate applies the saved theme and sets up the list
 * before calling loadInbox. Its listener stays attached and rebuilds the adapter on every data
 * change until onDestroy removes it. Unless the no-ads purchase flag is set, a banner is added and
 * requested once after the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import inbox.InboxAdapter;

import app.bible.model.ReadingItem;

import app.bible.ui.LineDividerDecoration;
import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class InboxMainActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    Integer modo;
    String versao;
    private FrameLayout adViewContainer;
    private AdView adView;
    RecyclerView myList;
    InboxAdapter adapter;
    ProgressBar progressBar;
    private Boolean adRequested = Boolean.FALSE;
    Boolean compraNoAds;

    /**
     * Banner width in dp is the pixel width divided by the density, truncated; e.g. 720 px at
     * density 2.0 gives 360.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The layout listener fires on every layout pass, so the flag limits this to a single ad
     * request.
     */
    private void loadAdOnce() {

        if (!adRequested){
            adRequested = Boolean.TRUE;
            loadAd();
        }
    }

    private void loadAd() {
        AdSize adSize = createAdSize();

        // Unlike the detail screen, this one uses the banner_devocionais ad unit.
        adView.setAdUnitId(getString(R.string.banner_devocionais));
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
        .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The query and listener are kept in fields so that onDestroy can detach the listener.
     */
    private DatabaseReference database;
    private List<ReadingItem> posts;
    private com.google.firebase.database.Query inboxQuery;
    private com.google.firebase.database.ValueEventListener inboxListener;

    protected void loadInbox() {

        // The spinner is shown until either callback below hides it.
        progressBar.setVisibility(View.VISIBLE);

        database = FirebaseDatabase.getInstance("https://YOUR-PROJECT-ID.firebaseio.com/").getReference();
        // Negated current time in whole seconds. The integer division happens before the sign
        // flip, so 5,250 ms becomes 5 and then -5. The query returns only children whose "aatimen"
        // is at least this value, in ascending order, capped at 20.
        long iniDate = System.currentTimeMillis()/1000*-1;


        inboxQuery = database.child("inbox")
                .orderByChild("aatimen")
                .startAt(iniDate)
                .limitToFirst(20);
        // A value listener is called once with the current result and again after every later
        // change, until it is removed.
        inboxListener = inboxQuery
                .addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                        // A failed or refused read is only logged and the spinner hidden, so the
                        // list keeps whatever it showed before.
                        Log.w( "inbox", "loadPost:onCancelled", databaseError.toException() );
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each callback builds a fresh list and a new adapter rather than editing
                        // the old one, so the screen always shows the latest full result.
                        posts = new ArrayList<>();

                            for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                Log.v("inbox", postSnapshot.getKey());
                                ReadingItem post = postSnapshot.getValue(ReadingItem.class);
                                // The snapshot key is not part of the stored value, so it is
                                // copied onto the item by hand.
                                post.key = postSnapshot.getKey(); //get key
                                posts.add(post);
                            }
                            adapter = new InboxAdapter(posts, InboxMainActivity.this);


                        myList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        backupManager = new BackupManager(this);
        // Get current preference
        prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Get an editor (used for writing data to preferences)
        prefsEditor = prefs.edit();

        modo = prefs.getInt("modo", 0);
        versao = prefs.getString("versaob", getString(R.string.versaob));
        compraNoAds = prefs.getBoolean("compra_noads",false);

        if (modo >= 1)
            setTheme(AppUtils.themeForMode(modo, true));

        setContentView(R.layout.activity_inbox_main);

        adViewContainer = findViewById(R.id.ad_view_container);

        progressBar = findViewById(R.id.progressBar3);

        myList = findViewById(R.id.myList);
        myList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myList.setLayoutManager(layoutManager);
        myList.addItemDecoration(new LineDividerDecoration(this));

        AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent);

        // Must come after progressBar and myList are assigned, because loadInbox and its callbacks
        // use both.
        loadInbox();

        if (!compraNoAds) {
            adView = new AdView(this);
            adViewContainer.addView(adView);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adViewContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Delay loading the ad until the initial layout is complete.
            adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    this::loadAdOnce);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inboxQuery != null && inboxListener != null) {
            // Detaching stops further database callbacks from reaching the views of a destroyed
            // activity.
            inboxQuery.removeEventListener(inboxListener);
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until the first data arrives. After that, it is reattached and refreshed
        // each time the screen returns to the foreground.
        if (null != adapter){
            myList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
