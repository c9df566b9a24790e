/*
 * Shows one inbox message, taking its title and body from the launching intent's "titulo" and
 * "conteudo" extras. When the "tipo" extra names a known destination, it also shows a button that
 * opens that screen. onCreate reads the "Options" preferences and applies the theme before
 * inflating the layout. It then wires both the button and its surrounding row to
 * openSelectedScreen, which only becomes reachable after isSupportedType accepts the type. Unless
 * the no-ads purchase flag is set, a banner is added and requested once after the first layout
 * pass, and the lifecycle callbacks forward pause, resume and destroy to it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.igrejas.IgrejasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.bible.ui.AppUtils;

public class InboxDetailActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    Integer modo;
    String versao;
    String tipo;
    private FrameLayout adViewContainer;
    private AdView adView;
    /**
     * Guard for loadAdOnce, set before the first request so later layout passes never request
     * again.
     */
    private Boolean adRequested = Boolean.FALSE;
    /**
     * Read from the "compra_noads" preference. When true, no AdView is created and adView stays
     * null, which is why every lifecycle method null-checks it.
     */
    Boolean compraNoAds;

    /**
     * Adaptive banners take a width in density-independent pixels, so the pixel width is divided
     * by the screen density and truncated; e.g. 1080 px at density 3.0 gives a 360 dp banner sized
     * for the current orientation.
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
     * The global layout listener registered in onCreate fires on every layout pass, so only the
     * first call here builds and sends an ad request.
     */
    private void loadAdOnce() {

        if (!adRequested){
            adRequested = Boolean.TRUE;
            loadAd();
        }
    }

    /**
     * Runs only through loadAdOnce, after adView exists and layout has happened; the ad unit id
     * comes from the banner_versoes string resource.
     */
    private void loadAd() {
        AdSize adSize = createAdSize();

        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
        .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }



    /**
     * Decides whether the action button is shown, returning true for exactly the fourteen values
     * that openSelectedScreen handles. The fallback "detail" set in onCreate is not among them, so
     * a message without a "tipo" extra shows no button. Switching on a null string would throw,
     * which onCreate avoids by keeping the fallback when the extra is missing.
     */
    protected boolean isSupportedType(String tipo) {
        switch (tipo) {
            case "land":
            case "busca":
            case "devocional":
            case "planos":
            case "geochurch":
            case "lang":
            case "nivlivebuy":
            case "cyrinex":
            case "dicionario":
            case "mapa":
            case "bookmark":
            case "temas":
            case "games":
            case "options":
                return true;
            default:
                // Do nothing.
        }
        return false;
    }

    /**
     * Five types (nivlivebuy, dicionario, mapa, cyrinex, bookmark) reopen the home screen and pass
     * the type on as the "classw" extra; every other type starts its own activity. The home screen
     * variant follows the "escolheumenu" preference: the default of 1 picks the drawer version,
     * and any other value picks the plain one.
     */
    protected void openSelectedScreen() {
        Log.v("detail", tipo);
        Integer escolheumenu = prefs.getInt("escolheumenu", 1);
        Intent intent;
        switch (tipo) {
            case "nivlivebuy":
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1)
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                // If the home activity is already in this task, CLEAR_TOP closes the activities
                // above it, this one included, instead of stacking a second home screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classw", "nivlivebuy");
                startActivity(intent);
                break;
            case "dicionario":
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1)
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classw", "dicionario");
                startActivity(intent);
                break;
            case "mapa":
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1)
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classw", "mapa");
                startActivity(intent);
                break;
            case "cyrinex":
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1)
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classw", "cyrinex");
                startActivity(intent);
                break;
            case "bookmark":
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1)
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classw", "bookmark");
                startActivity(intent);
                break;
            case "land":
                startActivity(new Intent(this, SubApostolicaActivity.class));
                break;
            case "planos":
                Log.v("detail", "entrei planos");
                startActivity(new Intent(this, PlanosNewActivity.class));
                break;
            case "lang":
                startActivity(new Intent(this, LangNewActivity.class));
                break;
            case "busca":
                startActivity(new Intent(this, NewBuscaActivity.class));
                break;
            case "geochurch":
                startActivity(new Intent(this, IgrejasMainActivity.class));
                break;
            case "devocional":
                startActivity(new Intent(this, DevocionaisActivity.class));
                break;
            case "temas":
                startActivity(new Intent(this, TemasMainActivity.class));
                break;
            case "games":
                startActivity(new Intent(this, GameMainActivity.class));
                break;
            case "options":
                // Opens settings directly on the general preferences fragment with the header list
                // hidden, so the user lands on that page rather than on a category list.
                Intent i = new Intent(this, SettingsActivity.class);
                i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        SettingsActivity.GeneralPreferenceFragment.class.getName() );
                i.putExtra( PreferenceActivity.EXTRA_NO_HEADERS, true );
                startActivity(i);
                break;
            // Any other type only logs and starts nothing.
            default:
                Log.v("detail", "nao vou fazer nada");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        backupManager = new BackupManager(this);
        // Get current preference
        prefs = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Get an editor (used for writing data to preferences)
        prefsEditor = prefs.edit();

        // Display mode. The default 0 keeps the manifest theme, while 1 or more selects a theme
        // through AppUtils. setTheme has to run before setContentView so the inflated views use
        // that theme.
        modo = prefs.getInt("modo", 0);
        versao = prefs.getString("versaob", getString(R.string.versaob));
        compraNoAds = prefs.getBoolean("compra_noads",false);

        if (modo >= 1)
            setTheme(AppUtils.themeForMode(modo, true));

        setContentView(R.layout.activity_inbox_detail);

        adViewContainer = findViewById(R.id.ad_view_container);

        TextView titulo = findViewById(R.id.titulo);
        TextView conteudo = findViewById(R.id.conteudo);

        // Fallback used when the intent carries no "tipo" extra; since it is not a supported type,
        // the button stays hidden.
        tipo = "detail";
        if (getIntent() != null) {
            titulo.setText(getIntent().getStringExtra("titulo"));
            conteudo.setText(getIntent().getStringExtra("conteudo"));
            setTitle(getIntent().getStringExtra("titulo"));
            String tipoExtra = getIntent().getStringExtra("tipo");
            if (tipoExtra != null) tipo = tipoExtra;
            // Both the button and the enclosing row call the same method, so a tap anywhere on the
            // row acts as the button.
            if (isSupportedType(tipo)){
                Button buttonClick = findViewById(R.id.buttonClick);
                buttonClick.setVisibility(View.VISIBLE);
                buttonClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSelectedScreen();
                    }
                });
                LinearLayout ll = (LinearLayout) findViewById(R.id.linearClick);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSelectedScreen();
                    }
                });

            }
        }

        if (!compraNoAds) {
            // Create an ad.
            adView = new AdView(this);
            adViewContainer.addView(adView);
            // The container background turns black only after an ad has actually loaded; if no ad
            // loads, it stays as it was.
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

    /**
     * Releases the banner's resources. adView is null when the no-ads flag was set, and then
     * nothing is done.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Pauses the banner while the screen is in the background; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
