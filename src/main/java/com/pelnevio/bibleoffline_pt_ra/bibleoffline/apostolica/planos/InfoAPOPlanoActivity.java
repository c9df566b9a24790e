/*
 * Shows the details screen for one reading plan. onCreate applies the saved theme, reads the plan
 * key from the launching intent and finds the key's position in the plan-code array. initval then
 * uses that position to pick the title, cover image, gradient, icon and description out of
 * parallel resource arrays, and renders extra HTML info for the key below them. A button opens the
 * plan's web page. The toolbar has to be installed as the action bar before initval runs, because
 * initval configures it through getSupportActionBar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.CardItem;
import app.bible.ui.AppUtils;

/**
 * Activity to show more information about a plan.
 */
public class InfoAPOPlanoActivity extends AppCompatActivity {

    /**
     * Preferences file "Options", which holds the theme mode read in onCreate.
     */
    private SharedPreferences optionsPrefs;
    private SharedPreferences.Editor optionsEditor;
    private BackupManager backupManager;

    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    Integer themeMode;
    Button moreButton;
    float textSize;
    String planKey, planTitle, planOrigin;
    /**
     * Position of planKey in apo_string_cod; initval uses this one value to index every apo_*
     * array it reads, so those arrays are treated as parallel lists.
     */
    int planIndex;

    /**
     * Filled in initval from the title and description arrays; tit supplies the collapsing toolbar
     * title at planIndex.
     */
    String[] tit;
    String[] des;
    String[] desc;

    /**
     * Fills the screen from the resources at planIndex, so planIndex and planKey must already be
     * set and the support action bar installed, as onCreate does before calling it.
     */
    private void initval() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);

        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // Falls back to 18 when no size has been saved.
        textSize = prefs.getFloat("tamanhotexto", 18);

        Resources res = getResources();
        TypedArray tipo_str_text_tit = res.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray tipo_str_text_desc = res.obtainTypedArray(R.array.apo_string_descricao);

        try {
            tit = new String[tipo_str_text_tit.length()];
            des = new String[tipo_str_text_desc.length()];
            desc = new String[tipo_str_text_desc.length()];

            for ( int i = 0; i < tipo_str_text_desc.length() ; i++)
            {
                CardItem item = new CardItem();
                tit[i] = tipo_str_text_tit.getString(i);
                des[i] = tipo_str_text_desc.getString(i);
                desc[i] = tipo_str_text_desc.getString(i);

            }
        }catch (Exception ex){}

        TypedArray tipo_img_capa_icon = res.obtainTypedArray(R.array.apo_image_icon);
        TypedArray tipo_img_capa_fundo = res.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray tipo_gradiente_capa_fundo = res.obtainTypedArray(R.array.apo_image_degrade);


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(tit[planIndex]);

        ImageView bgImageView = (ImageView) findViewById(R.id.imagemPrincipal);

        String baseUrl = AppUtils.getBaseUrl();
        // The cover image is fetched by name from the remote base URL; an entry "capa1" gives
        // baseUrl + "/res/drawable/planos/capa1.jpg". The grey gradient shows while it loads and
        // if the load fails.
        Picasso.get().load(baseUrl + "/res/drawable/planos/" + tipo_img_capa_fundo.getString(planIndex)+ ".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(bgImageView);

        ImageView degrade_image  = (ImageView) findViewById(R.id.image_degrade);
        degrade_image.setImageDrawable(tipo_gradiente_capa_fundo.getDrawable(planIndex));

        // The icon array holds vector drawable resource ids, inflated against the current theme.
        VectorDrawableCompat mDrawable_icon = VectorDrawableCompat.create(res, tipo_img_capa_icon.getResourceId(planIndex,0), getTheme());
        ImageView capa_icon = (ImageView) findViewById(R.id.image_icon);
        capa_icon.setImageDrawable(mDrawable_icon);


        TextView string_titulo  = (TextView) findViewById(R.id.string_titulo);
        string_titulo.setText(tipo_str_text_tit.getString(planIndex));

        TextView string_descricao  = (TextView) findViewById(R.id.string_descricao);
        string_descricao.setText(tipo_str_text_desc.getString(planIndex));

        // Each array is recycled only after its last read, since a recycled TypedArray cannot be
        // read again.
        tipo_str_text_tit.recycle();
        tipo_str_text_desc.recycle();
        tipo_img_capa_icon.recycle();
        tipo_img_capa_fundo.recycle();
        tipo_gradiente_capa_fundo.recycle();



        // On API 21 and later the window draws its own status bar background instead of a
        // translucent one.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView planDesc = (TextView) findViewById(R.id.infoplantext);
        // Plan info comes as an HTML string for the key and is rendered as styled text.
        String htmlPlanString = AppUtils.getPlanInfoHtml(planKey, getApplicationContext());
        planDesc.setText(Html.fromHtml(htmlPlanString));
    }

    /**
     * Hands the path to AppUtils.openLink together with this activity and the plan_editor string.
     */
    protected void openPlanLink(String path){
        AppUtils.openLink(this, path, getString(R.string.plan_editor));
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        backupManager = new BackupManager(this);
        optionsPrefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        optionsEditor = optionsPrefs.edit();

        // Mode 0, which is also the default, keeps the manifest theme; setTheme has to run before
        // setContentView to affect the inflated layout.
        themeMode = optionsPrefs.getInt("modo", 0);
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, false));
        }
        setContentView(R.layout.activity_info_plano);

        Intent inti = getIntent();
        // The key is used both as the name of an array resource and as an entry to find in
        // apo_string_cod.
        planKey = inti.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY);
        planTitle = inti.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE);
        planOrigin = inti.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ORIGIN);

        Resources res = getResources();
        Integer servID = getResources().getIdentifier(planKey,"array", getPackageName());
        TypedArray alertarray = res.obtainTypedArray(servID);

        TypedArray apo_plan_cod = res.obtainTypedArray(R.array.apo_string_cod);
        // Linear scan: with codes {"a","b","c"} and key "b" the index becomes 1. A key that
        // matches nothing leaves 0, and if a code repeats, the last match wins.
        planIndex = 0;
        for (int i = 0; i < apo_plan_cod.length(); i++) {
            if (apo_plan_cod.getString(i).contentEquals(planKey)) {
                planIndex = i;
            }
        }
        apo_plan_cod.recycle();
        alertarray.recycle();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before initval, which reads getSupportActionBar.
        setSupportActionBar(toolbar);

        initval();

        moreButton = (Button) findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built from the key on each click.
                String path = AppUtils.buildPlanUrl(planKey);
                openPlanLink(path);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the Back key.
            case android.R.id.home:

                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
