/*
 * Shows a reading plan as one tab per day: a single database read fetches the number of days, a
 * fragment page is built for each day, and the pager then opens on today's day-of-year index.
 * onCreate reads the "Options" preferences, applies the theme, optionally attaches a banner ad and
 * computes today's index. It then calls setupTabs before setupLayout, because setupLayout
 * configures the toolbar that setupTabs installs as the support action bar. A header image is
 * loaded from a path under the app's base URL, and a button logs an analytics event before opening
 * an external link. When an ad view exists, it follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.TabsPagerAdapter;
import fragments.TalmidimFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TalmidimActivityAnimation extends AppCompatActivity {

    TabLayout tabLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    private FirebaseAnalytics analytics;
    /**
     * Theme mode from the "modo" preference; values of 1 or more choose a theme in onCreate, and
     * the mode also decides whether menu icons are tinted.
     */
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Zero-based page index for today, computed in onCreate and used only after the day pages have
     * been added.
     */
    int currentDay;
    CoordinatorLayout coordinatorLayout;
    // Banner
    private AdView adView;
    private BackupManager backupManager;
    private FrameLayout adContainer;
    /**
     * True when the "compra_noads" preference is set; then no AdView is created and adView stays
     * null, which is why every lifecycle method checks it.
     */
    Boolean adsPurchased;
    float textSize;
    private DatabaseReference database;
    ProgressBar progressBar;
    int pushPlan;
    /**
     * Position of the last tab the user picked, kept current by the listener added in setupTabs.
     */
    int selectedTab;
    String version;
    // Evita múltiplos carregamentos
    private Boolean adRequested = false;

    /** Retorna o tamanho do banner adaptativo */
    private AdSize getAdSize() {
        // Screen width is converted from pixels to density-independent units for the adaptive
        // banner, e.g. 1080 px at density 2.75 gives 392.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /** Layout base */
    private void setupLayout() {
        // Depends on setupTabs having already called setSupportActionBar, so these settings apply
        // to the toolbar from the layout.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = findViewById(R.id.rootLayout);
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        textSize = pref.getFloat("tamanhotexto", 18);
        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(".");
        appBar = findViewById(R.id.appBarLayout);

        // Clearing the translucent flag and asking the window to draw system bar backgrounds lets
        // the theme's status bar colour show; those flags need Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);
    }

    /** Setup das abas */
    private void setupTabs() {
        toolbar = findViewById(R.id.toolbar);
        // setupPager runs before tabLayout is assigned; it only touches tabLayout later, inside
        // the asynchronous database callback.
        viewPager = findViewById(R.id.tabanim_viewpager);
        setupPager(viewPager);
        tabLayout = findViewById(R.id.tabanim_tabs);
        // Linking now gives an empty tab strip; the database callback links again once pages
        // exist, so the tabs get their titles.
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabReselected(TabLayout.Tab tab) {}
            @Override public void onTabSelected(TabLayout.Tab tab) { selectedTab = tab.getPosition(); }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
        });
    }

    /** Requisita o banner apenas uma vez */
    private void requestAdOnce() {
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    /** Carrega o anúncio adaptativo */
    private void loadAd() {
        AdSize adSize = getAdSize();
        // Unit id and size are set right before the first load; this method is reached only
        // through requestAdOnce.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // One read of talmidim/total, the number of days. The pager starts empty, and the progress
        // bar stays up until the answer arrives.
        database = FirebaseDatabase.getInstance("https://sample-database.example/").getReference();
        database.child("talmidim").child("total").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                Integer value = dataSnapshot.getValue(Integer.class);
                // When the node holds no value, no pages are added and the progress bar stays
                // visible.
                if (value != null) {
                    // One page per day, numbered from 1 and titled with two digits, e.g. day 7
                    // becomes "07" and day 12 stays "12"; a page's position is its day number
                    // minus one.
                    for (int i = 1; i <= value; i++) {
                        Log.v("Entrei ", String.format(java.util.Locale.ENGLISH,"%02d", i));
                        adapter.addFragment(TalmidimFragment.newInstance(version, i), String.format(java.util.Locale.ENGLISH,"%02d", i));
                    }
                    // Tells the pager about the new pages, then relinks the tab strip so it picks
                    // up their titles.
                    adapter.notifyDataSetChanged();
                    tabLayout.setupWithViewPager(viewPager);

                    try {
                        // Opens today's page, e.g. currentDay 31 selects the page titled "32". If
                        // this throws, the exception is ignored and the progress bar is left
                        // showing.
                        viewPager.setCurrentItem(currentDay);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {}
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a cancelled or failed read, only the progress bar is hidden; the pager keeps
                // no pages.
                try { progressBar.setVisibility(View.GONE); } catch (Exception ignored) {}
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adsPurchased = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        pushPlan = prefs.getInt("pushplanoF", 0);

        // The theme must be set before setContentView so the inflated views use it; mode 0 keeps
        // the manifest theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, Boolean.FALSE));
        }

        setContentView(R.layout.talmidimaanimation);

        adContainer = findViewById(R.id.ad_view_container);

        // Without the no-ads purchase, an AdView is created in code and placed in the container,
        // and the container turns black once a banner loads.
        if (!adsPurchased) {
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // Garante que o banner só seja requisitado uma vez
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> requestAdOnce()
            );
        }

        progressBar = findViewById(R.id.progressBart);
        progressBar.setVisibility(View.VISIBLE);
        analytics = FirebaseAnalytics.getInstance(this);
        Intent intent = getIntent();

        Date currentDateTime = new Date(System.currentTimeMillis());
        // Pattern "D" formats the day of the year, 1 to 366.
        SimpleDateFormat dateFormat = new SimpleDateFormat("D");

        // Subtracting one turns the day into a page index, e.g. 1 February is day 32 and index 31.
        currentDay = Integer.valueOf(dateFormat.format(new Date())) - 1;
        Log.v("Talmidim", "" + currentDay);
        // Day 366 of a leap year would give index 365, so it is clamped to 364.
        if (currentDay >= 365) currentDay = 364;

        setupTabs();
        setupLayout();

        ImageView imageView = findViewById(R.id.talmidimimg);
        String absolutePath = AppUtils.getBaseUrl();
        String cleanPath = absolutePath + "/res/drawable/planos/talmidim.jpg";
        // Load errors are ignored, so the ImageView keeps whatever the layout gave it.
        Picasso.get().load(cleanPath).into(imageView, new Callback() {
            @Override public void onSuccess() {}
            @Override public void onError(Exception e) {}
        });

        Button button = (Button) findViewById(R.id.compradevocional);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("item_id", "edrene");
                // The analytics event carries a fixed item id and is logged before the link opens.
                analytics.logEvent("clickBuyPlano", params);
                AppUtils.openLink(TalmidimActivityAnimation.this, "https://www.amazon.com.br/gp/product/8573258306/ref=as_li_qf_asin_il_tl?ie=UTF8"
                        + "&tag=YOUR_ASSOCIATE_TAG&creative=9325&linkCode=as2&creativeASIN=8573258306&linkId=YOUR_LINK_ID",
                        "Talmidim");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meusplanos, menu);

        // In light-theme modes every menu icon is tinted white; mutate keeps the tint off the
        // drawable instance shared with other users of that resource.
        if (AppUtils.lightTema(mode)) {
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
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_meusplanos:
                // Shows the rights notice for the plan text; this case breaks out to the super
                // call instead of returning true.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.talmidim))
                        .setMessage("Copyright © 2012 por Ed René Kivitz\nPublicado por Editora Mundo Cristão.\nTodos os direitos reservados em língua portuguesa.\nUsado com permissão.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        })
                        .show();
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
