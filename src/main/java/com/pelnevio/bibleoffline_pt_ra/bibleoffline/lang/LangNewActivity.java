/*
 * Hosts a three-tab pager of language, version and download fragments, with an optional adaptive
 * banner ad underneath. onCreate reads the shared "Options" preferences to choose a theme and a
 * starting tab, and an intent extra can override that tab. Each page change writes the tab index
 * back to the same preference, so the next launch reopens the last tab. Results delivered to the
 * activity are passed on to every attached fragment. When the no-ads purchase flag is false, an
 * AdView is created and loaded once after layout, and the lifecycle callbacks pause, resume and
 * destroy it only if it exists.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.bible.ui.AppUtils;

import app.languages.LanguageFragment;
import app.languages.NivDownloadFragment;
import app.languages.VersionsFragment;

public class LangNewActivity extends AppCompatActivity {

    /**
     * Created only in onCreate when the no-ads flag is false and null otherwise, which is why
     * every lifecycle method checks it for null first.
     */
    private AdView adView;

    private LangPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private BackupManager backupManager;
    Integer mode;
    Boolean compraNoAds;
    Integer tabSelect;
    private FrameLayout adContainer;
    /**
     * Set by requestAdOnce so that the global layout listener, which fires on every layout pass,
     * starts at most one ad load.
     */
    private Boolean adRequested = false;

    /**
     * Converts the display width from pixels to density-independent units, for example 1080 px at
     * density 2.75 gives 392 after truncation, and requests an anchored adaptive banner of that
     * width for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void requestAdOnce() {
        if (!adRequested) {
            // The flag is set before loadAd runs, so a layout pass triggered during loading cannot
            // start a second load.
            adRequested = true;
            loadAd();
        }
    }

    private void loadAd() {
        // Any exception while sizing or loading the ad is caught and ignored, so a failed ad does
        // not affect the rest of the screen.
        try {
            AdSize adSize = getAdSize();
            adView.setAdUnitId(getString(R.string.banner_versoes));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("Versoes", "onActivityResult + LangNewActivity");
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every fragment receives every result, so each fragment has to check requestCode itself
        // to pick out its own results.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode,resultCode,data);
        }}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", 0);
        preferencesEditor = preferences.edit();
        compraNoAds = preferences.getBoolean("compra_noads",false);
        tabSelect = preferences.getInt("tabselect",0);
        mode = preferences.getInt("modo",0);
        // Mode 0 keeps the default theme; setTheme has to come before setContentView because a
        // theme only affects views inflated after it is set.
        if (mode>=1) {
            setTheme(AppUtils.themeForMode(mode, false));
        }
        setContentView(R.layout.activity_lang_new);

        // banner
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // banner

        // Set up the action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (AppUtils.lightTema(mode)) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white));
            Drawable upArrow = toolbar.getNavigationIcon();
            // getClass() throws NullPointerException here if the toolbar has no navigation icon,
            // so setColorFilter is never reached with a null drawable.
            upArrow.getClass();
            // SRC_ATOP tints only the opaque pixels of the arrow white and leaves the transparent
            // background as it is.
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new LangPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mode !=1 && mode!=15) tabLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        if (AppUtils.lightTema(mode)) {
            ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.state_list);
            tabLayout.setTabTextColors(colorStateList);
        }
        // Runs after setAdapter, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra overrides the saved tab; getInt returns 0 when extras exist but lack
            // "tabselect", so such an intent opens the first tab.
            tabSelect = extras.getInt("tabselect");
        }
        viewPager.setCurrentItem(tabSelect);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Isso é chamado toda vez que uma nova página é selecionada com o 'i' indicando o número da página que é selecionada.
                Log.v("Plano: Posicao:", "" + i);
                preferencesEditor.putInt("tabselect", i);
                // commit writes synchronously, so the tab is already stored if the process is
                // killed soon after the swipe.
                preferencesEditor.commit();
            }});
        if (!compraNoAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container only turns black after an ad has actually loaded, so an empty
                    // slot keeps its layout background.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Loading waits for the container's first layout pass. The listener is never removed,
            // so later passes still call requestAdOnce, which does nothing once the flag is set.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> requestAdOnce());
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
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button and returns to whatever
                // screen opened this one.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns the fragment shown on each tab.
     */
    public class LangPagerAdapter extends FragmentStatePagerAdapter {

        public LangPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the language, versions and download fragments, and each
            // receives position+1 (1, 2 or 3) as its argument. Any other position returns null,
            // but getCount of 3 means the pager never asks for one.
            switch (position){
                case 0:
                    return LanguageFragment.newInstance(position+1);
                case 1:
                    return VersionsFragment.newInstance(position+1);
                case 2:
                    return NivDownloadFragment.newInstance(position+1);
                default: return null;}
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from string resources; any position outside 0–2 gets a null title.
            switch (position) {
                case 0:
                    return getString(R.string.lang_slide1);
                case 1:
                    return getString(R.string.lang_slide2);
                case 2:
                    return getString(R.string.lang_slide3);
            }
            return null;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
