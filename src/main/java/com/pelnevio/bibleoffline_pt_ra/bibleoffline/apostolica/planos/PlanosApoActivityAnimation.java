/*
 * Displays one reading plan, chosen by the intent extras. On first open it stores the plan's start
 * date. It builds one pager tab per entry of the plan's resource array, labelled with the day
 * number and date. A collapsing header shows the title, description and images found at the plan's
 * position in a shared code array. The first selected tab is the number of days since the start,
 * clamped to the last tab, and the floating button opens the selected day's text in one of two
 * reader activities. Menu actions schedule or cancel a daily alarm keyed by the plan id's hash,
 * delete the plan's stored preferences, or share a PNG snapshot of the header. A banner ad is
 * added only while the stored purchase flag is false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import app.plan.PlanDaysFragment;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.CardItem;
import app.bible.ui.AppUtils;
import app.bible.ui.TabsPagerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class PlanosApoActivityAnimation extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager bm;
    /**
     * Position of the selected day tab. It is set in setupTabs, kept current by the tab listener
     * and passed to the reader activity as the PLANO_TAB extra.
     */
    int currentTab;
    String logTag = "Cliquei 4 : ";
    ViewPager viewPager;
    TabLayout tabLayout;
    Boolean adsRemoved;
    private FrameLayout adContainer;
    CoordinatorLayout coordinatorLayout;
    private AdView adView;
    Integer mode;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    FloatingActionButton fab;
    /**
     * Guards requestAdOnce. The global layout listener fires on every layout pass, so without this
     * flag each pass would start another ad load.
     */
    private Boolean adRequested = false;
    String planId;
    String planTitle;
    String planImage;
    /**
     * Days between the stored start date and today. setupTabs uses it to pick the tab shown first.
     */
    int daysElapsed;
    int pushPlan;
    Date startDate;
    float textSize;
    /**
     * Index of planId within apo_string_cod. setupHeader uses the same index to read this plan's
     * title, description and images from the parallel arrays.
     */
    int planIndex;
    String titles[];
    String descriptions[];
    String[] descriptionItems;
    AppBarLayout appBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //================================== Backup ================================================//
        bm = new BackupManager(this);
        // Plan state lives in this private Options file under keys built from the plan id, such as
        // planId + "_date". eraseHistory and removePlan depend on that naming when they delete
        // keys by substring.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adsRemoved = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        pushPlan = prefs.getInt("pushplanoF", 0);
        // The theme has to be applied before setContentView to affect the inflated views. Mode 0
        // keeps the manifest theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false));
        }
        setContentView(R.layout.reflexaotextoanimation);
        adContainer = findViewById(R.id.ad_view_container);
        //============================= ID do Plano ================================================//
        Intent i = getIntent();
        planId = i.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle = i.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        planImage = i.getStringExtra("bibleoffline.newplano.PLANO_IMAGE");
        //================================ Data de Inicio do Plano =================================//
        Date today = new Date(System.currentTimeMillis());
        // The current time is also the default, so a missing key returns exactly today's millis.
        // That equality is how the first opening is detected and the start date stored. A date
        // saved in an earlier run never equals the current millis, so it is kept.
        long start = prefs.getLong(planId + "_date", today.getTime());
        if (start == today.getTime()) {
            prefsEditor.putLong(planId + "_date", today.getTime());
            prefsEditor.commit();
            // A reminder is scheduled for a newly started plan only when the stored notification
            // flag is 1.
            if (pushPlan == 1) {
                scheduleNotification(planId, planTitle, planImage, true);
            }
        }
        startDate = new Date(start);
        String startDateStr = AppUtils.formatDate(startDate);
        String todayStr = AppUtils.formatDate(today);
        daysElapsed = AppUtils.daysBetween(startDateStr, todayStr);

        //fim Data de Inicio do Plano==============================================================//
        Resources res = getResources();
        // Looks up an array resource whose name equals the plan id, and each entry becomes one day
        // tab. The plan id must match an array name in this package, since getIdentifier returns 0
        // otherwise and obtainTypedArray then throws.
        TypedArray items = res.obtainTypedArray(getResources().getIdentifier(planId, "array", getPackageName()));
        final TypedArray codigos = res.obtainTypedArray(R.array.apo_string_cod);
        planIndex = 0;
        // Linear scan with no break. With duplicate codes the last match wins, and with no match
        // planIndex stays 0.
        for (int l = 0; l < codigos.length(); l++) {
            if (codigos.getString(l).contentEquals(planId)) {
                planIndex = l;
            }
        }
        // setupTabs must run before setupHeader, because it calls setSupportActionBar and
        // setupHeader then uses getSupportActionBar(). The typed arrays are recycled only after
        // setupTabs has read from them.
        setupTabs(items);
        items.recycle();
        codigos.recycle();
        setupHeader();
        // adView stays null when ads are removed. The lifecycle methods below check for null
        // before forwarding resume, pause and destroy.
        if (!adsRemoved) {
            adView = new AdView(this);
            adContainer.addView(adView);
            // The container is painted black only after an ad has actually loaded. Until then it
            // keeps its layout background.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // Request the ad once the container has been laid out.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> requestAdOnce());
        }
    }

    /**
     * Converts the display width from pixels to density-independent units, which the adaptive
     * banner call takes. Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void requestAdOnce() {
        if (!adRequested) {
            // Ad has not been requested before so request the ad and remember that a request was made.
            adRequested = true;
            loadAd();
        }
    }

    /**
     * The ad unit id and size are set before loadAd, as the ad view requires. This runs at most
     * once per activity instance because of requestAdOnce.
     */
    private void loadAd() {
        // Get the size the ad would like to reserve on the screen.
        AdSize adSize = getAdSize();
        // Set the ad unit ID.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        // Set up the new ad size.
        adView.setAdSize(adSize);
        // Start loading an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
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
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reflexaotextoanimation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Turning reminders on writes two flags and commits both. One is a boolean in the
            // default preferences. The other is pushplanoF = 1 in the Options file, which onCreate
            // reads before scheduling reminders for newly started plans. bm.dataChanged then asks
            // the backup manager to back up the changed data.
            case R.id.ativa_not:
                scheduleNotification(planId, planTitle, planImage, true);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("NEW_pushplanoF", true);
                prefsEditor.putInt("pushplanoF", 1);
                editor.commit();
                prefsEditor.commit();
                bm.dataChanged();
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show();
                return true;
            // Only this plan's alarm is cancelled here. The stored pushplanoF value is not
            // changed.
            case R.id.deativa_not:
                scheduleNotification(planId, planTitle, planImage, false);
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show();
                return true;
            case R.id.removeplano:
                removePlan();
                return true;
            case R.id.erasehistory:
                eraseHistory();
                return true;
            case R.id.infoplan:
                Intent intent = new Intent(this, InfoAPOPlanoActivity.class);
                intent.putExtra("bibleoffline.newplano.PLANO", planId);
                intent.putExtra("bibleoffline.newplano.PLANO_TITULO", planTitle);
                intent.putExtra("bibleoffline.newplano.PLANO_IMAGE", planImage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                return true;
            // After the task starts, control goes on to the super call below, whose result is
            // returned.
            case R.id.share_plano:
                new ShareTask().execute();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and waits one second off the main thread. It then
     * dismisses the dialog and shares on the main thread in onPostExecute. The app bar is asked to
     * expand before the wait, so the snapshot is taken after the expansion request.
     */
    class ShareTask extends AsyncTask<String, String, String> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            appBar.setExpanded(true);
            progress = new ProgressDialog(PlanosApoActivityAnimation.this);
            progress.setMessage(getString(R.string.share_dialog));
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.dismiss();
            sharePlanImage();
        }
    }

    /**
     * Writes the header snapshot to images/image.png in the cache directory, replacing the
     * previous file each time. It then wraps the file in a FileProvider content URI with a read
     * grant, so the receiving app can open it. Every exception is only printed, so a failure shows
     * neither a chooser nor a message.
     */
    public void sharePlanImage() {
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            Log.v("CachePath", cachePath.toString());
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            Bitmap screenBitmap = captureHeaderBitmap();
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            // The authority must match a provider declared for this package, and the file must lie
            // under that provider's configured paths. Otherwise getUriForFile throws, and the
            // catch blocks below handle it.
            Uri contentURI = FileProvider.getUriForFile(getApplicationContext(), "com.pelnevio.bibleoffline_pt_mulher.provider", newFile);
            if (contentURI != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type comes from the content resolver for the provider URI. The image is
                // attached both as data and as EXTRA_STREAM, with a text extra beside it.
                shareIntent.setDataAndType(contentURI, getContentResolver().getType(contentURI));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentURI);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share-site.example");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the collapsing toolbar's drawing cache into a new bitmap before disabling the cache,
     * since disabling it can release the cached bitmap. The result has the header's current
     * on-screen size, which is logged.
     */
    public Bitmap captureHeaderBitmap() {
        View v1 = findViewById(R.id.collapsingToolbarLayout);
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        Log.v("Tamnho da Imagem:", bitmap.getWidth() + " " + bitmap.getHeight());
        return bitmap;
    }

    /**
     * Removes every Options key containing the plan id, including the start date, so the next
     * onCreate treats the plan as newly started. Matching is by substring, so keys of another plan
     * whose id contains this id are removed too. The activity then finishes and restarts with the
     * same intent, so every view is rebuilt. The alarm is left in place.
     */
    private void eraseHistory() {
        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getKey().contains(planId)) {
                prefsEditor.remove(entry.getKey());
            }
        }
        prefsEditor.commit();
        finish();
        startActivity(getIntent());
    }

    /**
     * Cancels the reminder, clears the plan's keys the same way eraseHistory does and notifies the
     * backup manager. It then opens the main screen with the classw extra. escolheumenu selects
     * which main activity opens: 1, the default, opens the drawer variant. This activity is not
     * finished here.
     */
    private void removePlan() {
        scheduleNotification(planId, planTitle, planImage, false);
        Map<String, ?> prefsMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            if (entry.getKey().contains(planId)) {
                prefsEditor.remove(entry.getKey());
            }
        }
        prefsEditor.commit();
        bm.dataChanged();
        Integer menu = prefs.getInt("escolheumenu", 1);
        Intent i = new Intent(this, YourAppMainActivity.class);
        if (menu == 1) {
            i = new Intent(this, YourAppMainActivityDrawer.class);
        }
        i.putExtra("classw", "newplanoapo");
        startActivity(i);
    }

    /**
     * Scheduling and cancelling build the same PendingIntent: the same receiver and request code
     * planId.hashCode(). Extras are ignored when intents are matched, so a call with activate
     * false finds and cancels the alarm set earlier. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one. The first trigger is 23 hours from now, then every 1000*60*60*24 = 86,400,000
     * ms. Plan ids with equal hash codes share one alarm.
     */
    protected void scheduleNotification(String nPlan, String titPlan, String imgPlan, boolean activate) {
        // Set up the Notification Broadcast Intent
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 23);
        Log.v("Plano Data: ", "" + calendar.getTime());
        Intent intent = new Intent(getApplicationContext(), Notification_APOPlano_Receiver.class);
        intent.putExtra("notId", nPlan.hashCode());
        intent.putExtra("titPlano", titPlan);
        intent.putExtra("imgPlano", imgPlan);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), nPlan.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (activate) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    //============================ Tabs Planos ===================================================//
    private void setupTabs(TypedArray items) {

        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.tabanim_viewpager);
        setupPager(viewPager, items);

        tabLayout = findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Clamps the first tab to the last day. With 30 entries, daysElapsed 45 gives tab 29,
        // while daysElapsed 5 gives tab 5.
        if (daysElapsed > items.length() - 1) {
            currentTab = items.length() - 1;
        } else {
            currentTab = daysElapsed;
        }
        // Any exception from setCurrentItem is swallowed, and the pager then stays on its first
        // tab.
        try {
            viewPager.setCurrentItem(currentTab);
        } catch (Exception e) {

        }
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlanText();
            }
        });
        fab.bringToFront();
        // The initial tab is set before this listener is added, so currentTab is assigned directly
        // above. Afterwards only onTabSelected updates it, so the floating button opens the day
        // the user picked.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                Log.v("Plano: ", "" + planIndex);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Each title has two lines: the 1-based day number and that day's date, counted from
     * startDate. startDate must therefore be set before this runs. Example: index 3 is labelled 4
     * above the date three days after the start, with the month in the default locale.
     */
    private void setupPager(ViewPager viewPager, TypedArray items) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        for (int i = 0, count = items.length(); i < count; i++) {
            Date dataNew = AppUtils.addDays(startDate, i);
            DateFormat format = new SimpleDateFormat("MMM dd");
            String data = format.format(dataNew);
            adapter.addFragment(PlanDaysFragment.newInstance(planId, i), (i + 1) + "\n" + data);
        }
        viewPager.setAdapter(adapter);
    }

    private void setupHeader() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        textSize = pref.getFloat("tamanhotexto", 18f);

        //=================================== Preenche Arrays ======================================//
        Resources resources = getResources();
        // apo_string_titulo, apo_string_descricao and the three image arrays run parallel to
        // apo_string_cod. Entry planIndex of each belongs to this plan.
        TypedArray tituladosArray = resources.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray descricaodosArray = resources.obtainTypedArray(R.array.apo_string_descricao);
        try {
            titles = new String[tituladosArray.length()];
            descriptions = new String[descricaodosArray.length()];
            descriptionItems = new String[descricaodosArray.length()];
            for (int i = 0; i < descricaodosArray.length(); i++) {
                CardItem item = new CardItem();
                titles[i] = tituladosArray.getString(i);
                descriptions[i] = descricaodosArray.getString(i);
                descriptionItems[i] = descricaodosArray.getString(i);
            }
        } catch (Exception e) {

        }
        TypedArray imagemIcon = resources.obtainTypedArray(R.array.apo_image_icon);
        TypedArray imagemfundo = resources.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray imagemdegrade = resources.obtainTypedArray(R.array.apo_image_degrade);
        //===============================================Toolbar Recolhivel========================//
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(titles[planIndex]);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        //========================== Carregando Imagens======================================= //
        ImageView ImagemPlano = (ImageView) findViewById(R.id.imagemPrincipal);
        String path = AppUtils.getBaseUrl();
        // Picasso loads the background image from a URL built from the base URL and the image name
        // at planIndex. The grey gradient appears while it loads and also if loading fails.
        Picasso.get().load(path + "/res/drawable/planos/" + imagemfundo.getString(planIndex) + ".jpg")
                .placeholder(R.drawable.degrade_bgrey) // placeholder image
                .error(R.drawable.degrade_bgrey)
                .into(ImagemPlano);

        ImageView ImagemDegrade = (ImageView) findViewById(R.id.image_degrade);
        ImagemDegrade.setImageDrawable(imagemdegrade.getDrawable(planIndex));
        // The icon is a vector resource inflated against the current theme, so any theme
        // attributes it uses follow the selected mode.
        VectorDrawableCompat d = VectorDrawableCompat.create(resources, imagemIcon.getResourceId(planIndex, 0), this.getTheme());
        ImageView ImagemIcone = (ImageView) findViewById(R.id.image_icon);
        ImagemIcone.setImageDrawable(d);
        TextView titulo = (TextView) findViewById(R.id.string_titulo);
        titulo.setText(tituladosArray.getString(planIndex));
        TextView descricao = (TextView) findViewById(R.id.string_descricao);
        descricao.setText(descricaodosArray.getString(planIndex));
        // Each array is recycled after its last read. titles was copied out earlier, so it stays
        // usable afterwards.
        tituladosArray.recycle();
        descricaodosArray.recycle();
        imagemIcon.recycle();
        imagemfundo.recycle();
        imagemdegrade.recycle();
        // get System's window, and remove TRANSLUCENT status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Log.d(logTag, planIndex+" ");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    //======================== Abrir o texto do plano Selecionado ===========================================//
    private void openPlanText() {
        // Picks the reader. DevPlanoTextoActivity opens for plans accepted by isDevPlan, for day 0
        // of plans accepted by isDevIntroPlan, and for weekly plans on tabs 0, 7, 14 … 84, the
        // first day of each of thirteen weeks. NewPlanoTexto opens in every other case, including
        // weekly tab 91 and later. Both readers receive the plan id, the selected tab and a
        // PLANO_TAB_VER of 0.
        if (AppUtils.isDevPlan(planId)) {
            Intent intent = new Intent(this, DevPlanoTextoActivity.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planId);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (AppUtils.isDevIntroPlan(planId) && currentTab == 0) {
            Intent intent = new Intent(this, DevPlanoTextoActivity.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planId);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (AppUtils.isWeeklyPlan(planId) && (currentTab == 0 || currentTab == 7 || currentTab == 14 || currentTab == 21 ||
                currentTab == 28 || currentTab == 35 || currentTab == 42 || currentTab == 49 ||
                currentTab == 56 || currentTab == 63 || currentTab == 70 || currentTab == 77 || currentTab == 84)) {
            Intent intent = new Intent(this, DevPlanoTextoActivity.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planId);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra("bibleoffline.newplano.PLANO", planId);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
            intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
