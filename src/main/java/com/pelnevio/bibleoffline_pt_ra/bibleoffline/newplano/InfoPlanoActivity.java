/*
 * Shows the detail screen for one reading plan. onCreate applies the saved theme mode, reads the
 * plan name from the launching intent and scans the code array for that plan's index. It then
 * installs the toolbar and calls initViews, which fills the header title, background image, icon,
 * title, description and HTML plan text from parallel resource arrays at that index. The share
 * button passes a URL built from the plan name to AppUtils.shareText. planIndex, planoName,
 * themeMode and the toolbar must all be set before initViews runs.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.CardItem;
import app.bible.ui.AppUtils;

public class InfoPlanoActivity extends AppCompatActivity {

    Toolbar toolbar;
    CoordinatorLayout rootLayout;
    Button moreButton;
    Integer themeMode;
    String planoName;
    String planoTag;
    String planoExtra;
    float textSize;
    CollapsingToolbarLayout collapsingToolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    int planIndex;


    String[] titles;
    String[] subtitles;
    String[] descriptions;


    /**
     * Needs the toolbar already installed as the support action bar, or getSupportActionBar
     * returns null. Reads planIndex, planoName and themeMode as set by onCreate.
     */
    private void initViews() {


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        SharedPreferences customSharedPreference = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Text size comes from a separate "pref" file and falls back to 18 when the key is absent.
        textSize = customSharedPreference.getFloat("tamanhotexto", (float) 18.0);
        Resources res = this.getResources();
        TypedArray titleList = res.obtainTypedArray(R.array.string_titulo);
        TypedArray descriptionList = res.obtainTypedArray(R.array.string_descricao);
        try {
            // string_titulo and string_descricao are parallel arrays, so the same index describes
            // the same plan. Subtitles and descriptions both take their text from the description
            // array.
            titles = new String[titleList.length()];
            subtitles = new String[descriptionList.length()];
            descriptions = new String[descriptionList.length()];
            for (int i = 0; i < descriptionList.length(); i++) {
                CardItem card = new CardItem();
                titles[i] = titleList.getString(i);
                subtitles[i] = descriptionList.getString(i);
                descriptions[i] = descriptionList.getString(i);
            }
        } catch (Exception ignore) {
        }


        TypedArray iconList = res.obtainTypedArray(R.array.image_icon);
        TypedArray fundoList = res.obtainTypedArray(R.array.image_fundo);
        TypedArray newTypedArray = res.obtainTypedArray(R.array.image_degrade);


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        // planIndex is 0 when onCreate found no matching code, so the first plan's title is shown.
        collapsingToolbar.setTitle(titles[planIndex]);


        ImageView thumbnail_image_header = (ImageView) findViewById(R.id.imagemPrincipal);
        String url = AppUtils.getBaseUrl();
        // For example, a fundo entry "x" loads base + "/drawable/x.jpg". The grey gradient is
        // shown while the image loads and if loading fails.
        Picasso.get().load(url + "/drawable/" + fundoList.getString(planIndex) + ".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(thumbnail_image_header);
        VectorDrawableCompat imagemVetor;
        // The resource id falls back to 0 when the icon entry is not a resource.
        imagemVetor = VectorDrawableCompat.create(res, iconList.getResourceId(planIndex, 0), getTheme());
        ImageView imageIconVetor = (ImageView) findViewById(R.id.image_icon);
        imageIconVetor.setImageDrawable(imagemVetor);


        ((TextView) findViewById(R.id.string_titulo)).setText(titleList.getString(planIndex));
        ((TextView) findViewById(R.id.string_descricao)).setText(descriptionList.getString(planIndex));
        // Every read from these arrays is done by this point, because a TypedArray must not be
        // read after recycle.
        titleList.recycle();
        descriptionList.recycle();
        iconList.recycle();
        fundoList.recycle();
        newTypedArray.recycle();


        // On Lollipop and later, the window draws the status bar background itself instead of
        // leaving it translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView planoText = (TextView) findViewById(R.id.infoplantext);
        // The plan's descriptive text is HTML that AppUtils looks up by plan name and that is
        // rendered into styled text.
        planoText.setText(Html.fromHtml(AppUtils.getPlanInfoHtml(planoName, getApplicationContext())));


        // In light themes, the up arrow, overflow icon and both title states are tinted white.
        if (AppUtils.lightTema(themeMode)) {

            // The navigation icon exists because the up button was enabled at the top of this
            // method.
            Drawable upArrow = toolbar.getNavigationIcon();
            //noinspection ConstantConditions
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable moreArrow = toolbar.getOverflowIcon();
            //noinspection ConstantConditions
            moreArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbar.setExpandedTitleColor(Color.WHITE);

        }

    }

    /**
     * The share subject is the plan_editor string. The body is the text passed in.
     */
    protected void sharePlan(String plan) {

        String subject = getString(R.string.plan_editor);
        AppUtils.shareText(InfoPlanoActivity.this, plan, subject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        themeMode = prefs.getInt("modo", 0);

        // Mode 0 keeps the default theme. Any positive mode selects a non-dark theme through
        // themeForMode. setTheme only takes effect because it runs before setContentView.
        if (themeMode >= 1) {
            boolean escuro = false;
            setTheme(AppUtils.themeForMode(themeMode, escuro));
        }

        setContentView(R.layout.activity_info_plano);

        Intent intent = getIntent();
        // The three extras use the key constants of ReflexaoTextoActivityAnimation.
        planoName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_NAME);
        planoTag = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAG);
        planoExtra = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_EXTRA);

        Resources res = this.getResources();

        // planoName must also name an array resource. getIdentifier returns 0 for an unknown name,
        // and obtainTypedArray then throws.
        TypedArray newTypedArray2 = res.obtainTypedArray(getResources().getIdentifier(planoName, "array", getPackageName()));
        TypedArray codList = res.obtainTypedArray(R.array.string_cod);
        // Linear scan where the last matching code wins. With no match the index stays 0.
        planIndex = 0;
        for (int i = 0; i < codList.length(); i++) {

            if (codList.getString(i).contentEquals(planoName))
                planIndex = i;

        }
        codList.recycle();
        newTypedArray2.recycle();

        // The toolbar is installed before initViews because initViews uses the action bar and the
        // toolbar's icons.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();


        moreButton = (Button) findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click shares a link built from the current plan name.
                sharePlan(AppUtils.buildPlanUrl(planoName));
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
