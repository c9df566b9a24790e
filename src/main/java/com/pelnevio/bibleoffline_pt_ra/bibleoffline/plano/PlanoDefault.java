/*
 * Runs a Bible reading plan screen: the user picks a starting book and chapter and a length in
 * months, and the code spreads every chapter from that point onwards over the days between a saved
 * start date and end date. onCreate reads the "Options" preferences, opens the Bible database and
 * sets up the spinners, then refreshPlanView either builds and saves a fresh plan or only fills
 * the summary. After that, loadPlanState fills the per-day chapters, books and selections arrays,
 * and buildChapterCheckboxes shows the chapters for today. Those arrays and dayIndex are shared
 * state read by the checkbox, start-reading and menu handlers, so loadPlanState must run before
 * any of them. Ticked chapters persist in the "i_plano_r_sel" string, with days joined by ";" and
 * chapters within a day by ",".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.database.BibleDbHelper;

import app.bible.ui.AppUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import androidx.core.view.MenuItemCompat;

public class PlanoDefault extends AppCompatActivity {


    //------------------------------------GLOBAL VARIABLES-------------------------------------//

    private BackupManager backup;
    /**
     * One checkbox per chapter of the day on screen, rebuilt by buildChapterCheckboxes on each day
     * change; each box's view id equals its index in this array.
     */
    CheckBox checkBoxes[];
    /**
     * Parallel arrays indexed by plan day. chapters and books hold comma-separated chapter numbers
     * and book codes for that day, and selections holds matching "0"/"1" ticks, so a two-chapter
     * day might have chapters "3,4" and selections "1,0". selections can come from the saved
     * string, so its length may differ from chapters.
     */
    String[] books,chapters,selections;
    /**
     * dayIndex is the zero-based plan day on screen (the first day is 0), and dayCount is the
     * number of plan days used for wrap-around in the menu. monthIndex, chapterIndex and bookIndex
     * are spinner positions read when the plan button is pressed.
     */
    Integer dayIndex,dayCount,monthIndex,chapterIndex,bookIndex;
    String [] bookNames;
    LinearLayout checkBoxContainer;
    /**
     * Text size applied to the chapter checkboxes, read from the "fonte" preference with 18 as the
     * default.
     */
    Float fontSize;
    String currentBook,versionName;
    /**
     * themeMode picks the activity theme in onCreate and, in onCreateOptionsMenu, decides whether
     * menu icons are tinted white.
     */
    Integer currentChapter,themeMode,currentVerse,newsFlag;
    /**
     * adsRemoved suppresses the banner. firstRun holds the config_first value as read before
     * onCreate sets that flag to true.
     */
    Boolean adsRemoved,firstRun;
    /**
     * The plan menu item whose action view contains dayText, the "N° day" label that is rewritten
     * whenever dayIndex changes.
     */
    MenuItem planMenuItem;
    TextView dayText;
    private Context context;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Set on the first layout pass so that requestAdOnce sends only one ad request during the
     * activity's life.
     */
    private Boolean adRequested = false;
    Spinner bookSpinner;
    Spinner chapterSpinner;
    Spinner monthSpinner;
    ArrayAdapter<Integer> chapterAdapter;
    BibleDbHelper dbHelper;
    /**
     * bookSkip starts true in onCreate so BookSelectListener ignores the callback caused by
     * restoring the saved book.
     */
    Boolean bookSkip,monthState;
    /**
     * The "Options" preferences file, where every plan key and the reading position ("livro",
     * "cap", "ver") are stored.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;



    /**
     * Opens the reader at the first chapter of the day on screen. It takes the first entry of
     * chapters[dayIndex] and books[dayIndex], so a day of "3,4,5" stores chapter 3 with verse 1.
     * It then starts the drawer activity when "escolheumenu" is 1, which is its default, and the
     * other main activity otherwise. Any exception, such as arrays not yet filled, is swallowed
     * and nothing opens.
     */
    private View.OnClickListener startReadingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                String[] plano_r_cap = chapters[dayIndex].split(",");
                String[] plano_r_livro = books[dayIndex].split(",");
                prefsEditor.putInt("cap", Integer.parseInt(plano_r_cap[0].toString()));
                prefsEditor.putInt("ver", 1);
                prefsEditor.putString("livro",plano_r_livro[0]);
                // commit writes synchronously, so the new position is stored before the activity
                // switch below.
                prefsEditor.commit();
                // Tells the platform backup service that the preferences changed, so they are
                // included in the next backup.
                backup.dataChanged();
                Integer escolheumenu=prefs.getInt("escolheumenu",1);
                Intent intent = new Intent(PlanoDefault.this, YourAppMainActivity.class);
                if(escolheumenu==1) {
                    intent = new Intent(PlanoDefault.this, YourAppMainActivityDrawer.class);
                }
                startActivity(intent);


            }catch (Exception e){
            }
        }
    };



    /**
     * Toggles the tick of one chapter of the day on screen and then saves the ticks for every day.
     * The clicked view's id is the chapter's index within the day, as set in
     * buildChapterCheckboxes.
     */
    private View.OnClickListener checkToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] plano_sel,plano_r_sel,plano_r_cap;
            try{
                plano_r_sel = selections[dayIndex].split(",");
                plano_sel = selections[dayIndex].split(",");
                plano_r_cap = chapters[dayIndex] .split(",");
                // When the day's selection has fewer entries than the day has chapters, it is
                // padded with "0". For example, selection "1" against chapters "3,4,5" becomes
                // "1,0,0", so the index of the clicked box is always in range.
                if(plano_r_sel.length < plano_r_cap.length){
                    plano_r_sel = new String[plano_r_cap.length];
                    for(int maux=0 ; maux < plano_r_cap.length; maux++){
                        if(maux < plano_sel.length){
                            plano_r_sel[maux] = plano_sel[maux];}else{plano_r_sel[maux] = "0";}
                    }
                }
                // Only the entry whose index matches the clicked id flips. "0" becomes "1", and
                // any other value counts as ticked and becomes "0".
                for(int cont=0 ; cont < plano_r_cap.length; cont++){

                    if(cont == v.getId()){

                        if(plano_r_sel[cont].contentEquals("0")){
                            plano_r_sel[cont]="1";
                        }else{
                            plano_r_sel[cont]="0";
                        }

                    }else{
                        plano_r_sel[cont] = plano_r_sel[cont];
                    }
                }
                Log.v("Planos", "-----------------> : "+v.getId());

                // The day's entries are rejoined with "," and all days with ";". With selections
                // {"1,0", "0"}, the stored string is "1,0;0", which loadPlanState splits back the
                // same way.
                selections[dayIndex] = TextUtils.join(",", plano_r_sel);
                String var_vo = TextUtils.join(";", selections);
                prefsEditor.putString("i_plano_r_sel",var_vo);
                prefsEditor.commit();
                backup.dataChanged();


            }catch (Exception e){
            }

        }
    };

    /**
     * Saves a new plan from the spinners and rebuilds the screen. The chapter is stored one-based,
     * so position 4 becomes chapter 5. The length is stored as 12 minus the month position, so
     * position 0 means 12 months and position 9 means 3; onCreate inverts this with 12 minus the
     * saved months.
     */
    private View.OnClickListener planButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                prefsEditor.putString("plano_livro", AppUtils.getBookCode(bookIndex));
                prefsEditor.putInt("plano_cap", chapterIndex+1);
                prefsEditor.putInt("plano_month", 12-monthIndex);
                // The start is now and the end is now plus the chosen months. Both dates are
                // stored using Calendar.MONTH, which is zero-based, and every reader adds one
                // before showing it. datediff from daysBetween is the plan length in days and is
                // saved as text under "plano_duracao".
                GregorianCalendar startdate = new GregorianCalendar();
                Date now = startdate.getTime();
                startdate.setTime(now);
                GregorianCalendar enddate = new GregorianCalendar();
                enddate.add(Calendar.MONTH,12-monthIndex);
                long datediff = daysBetween(startdate, enddate);
                prefsEditor.putInt("plano_inicial_dia", startdate.get(Calendar.DAY_OF_MONTH));
                prefsEditor.putInt("plano_inicial_mes", startdate.get(Calendar.MONTH));
                prefsEditor.putInt("plano_inicial_ano", startdate.get(Calendar.YEAR));
                prefsEditor.putInt("plano_final_dia", enddate.get(Calendar.DAY_OF_MONTH));
                prefsEditor.putInt("plano_final_mes", enddate.get(Calendar.MONTH));
                prefsEditor.putInt("plano_final_ano", enddate.get(Calendar.YEAR));
                prefsEditor.putString("plano_duracao",String.valueOf(datediff));
                prefsEditor.commit();
                backup.dataChanged();
            }catch (Exception e){
            }
            // Order matters here. updatePlanView writes a fresh all-zero "i_plano_r_sel" for the
            // new plan, loadPlanState then reads it to fill the day arrays, and only after that
            // can the checkboxes for dayIndex be built.
            updatePlanView();
            loadPlanState();

            try{
                buildChapterCheckboxes(dayIndex, chapters[dayIndex], books[dayIndex], selections[dayIndex]);
            }catch (Exception e){
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // One BackupManager serves the activity; each preferences commit below is followed by
        // dataChanged so the change is backed up.
        backup = new BackupManager(this);
        prefs = getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();

        bookSkip=true;
        monthState=true;
        currentBook = (prefs.getString("livro", "01O"));
        currentChapter = (prefs.getInt("cap", 1));
        currentVerse = (prefs.getInt("ver", 1));
        fontSize = (prefs.getFloat("fonte", 18));
        themeMode = (prefs.getInt("modo", 0));
        newsFlag = (prefs.getInt("news214", 0));
        adsRemoved = (prefs.getBoolean("compra_noads", false));
        versionName = (prefs.getString("versaob", getString(R.string.versaob)));
        firstRun = (prefs.getBoolean("config_first", false));

        // setTheme has to run before setContentView inflates the layout, or the views keep the
        // default theme. Mode 0 leaves the manifest theme in place.
        if (themeMode >= 1) {setTheme(AppUtils.themeForMode(themeMode, true));} // Applying app theme

        setContentView(R.layout.plano_fragment);

        dbHelper = new BibleDbHelper(this);

        // ensureDatabase must succeed before openDatabase. An IOException is turned into an Error,
        // which is not caught anywhere in this class.
        try {
            dbHelper.ensureDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            dbHelper.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // Platform versions up to API 10 use the app's own spinner item layout; later versions use
        // the platform default.
        int spinnerLayout = android.R.layout.simple_spinner_item;
        if (Build.VERSION.SDK_INT <= 10) {
            spinnerLayout = R.layout.simple_2_spinner_item;
        }

        // Book Selector Spinner
        bookSpinner = (Spinner) findViewById(R.id.spinner1);
        // Book names come from an array resource chosen by the Bible version name, so spinner
        // positions are book indexes that AppUtils maps to and from book codes.
        ArrayAdapter<CharSequence> bookAdapter = ArrayAdapter.createFromResource(this, AppUtils.getBookArrayResId(versionName), spinnerLayout);
        bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bookSpinner.setAdapter(bookAdapter);
        bookSpinner.setOnItemSelectedListener(new BookSelectListener());
        String plano_livro = (prefs.getString("plano_livro", "01O"));
        Log.i("Planos", "Transaction status: ----->" + plano_livro);
        // This selection triggers BookSelectListener once the spinner is laid out, and bookSkip
        // makes that first callback keep the saved chapter.
        bookSpinner.setSelection(AppUtils.getBookIndex(plano_livro));



        // Month Selector
        monthSpinner = (Spinner) findViewById(R.id.spinner3);
        // Month positions map to plan lengths as 12 minus the position. A saved 12 months selects
        // position 0, and a saved 6 months selects position 6.
        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(this, R.array.tempo, spinnerLayout);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new MonthSelectListener());
        Integer plano_month = (prefs.getInt("plano_month", 12));
        monthSpinner.setSelection(12 - plano_month);


        // Fills the chapter spinner for the saved book and selects the saved plan chapter, which
        // the book callback above then leaves alone.
        setupChapterSpinner(plano_livro);
        applyPlanSelection(plano_livro,prefs.getInt("plano_cap", 1),plano_month);


// Attach button listeners
        final Button searchButton =
                (Button) findViewById(R.id.plano_botao);
        searchButton.setOnClickListener(planButtonListener);

        Log.v("Planos", String.valueOf(firstRun));
        try {
            // firstRun is the config_first flag read above. Until that flag is set, the run
            // builds and saves a fresh plan through updatePlanView; otherwise it only refreshes
            // the summary. It sets the views' texts, so it runs on the UI thread: from a worker
            // thread it raced the window and failed once the views were attached.
            runOnUiThread(() -> refreshPlanView());
        } catch (Exception e) {
        }

        // config_first is written only after refreshPlanView has run, so the first launch still
        // sees false and builds its plan. runOnUiThread runs the action at once when it is called
        // on the UI thread, as it is from onCreate, so that plan is saved before this line.
        prefsEditor.putBoolean("config_first", true);
        prefsEditor.commit();
        backup.dataChanged();



        // Fills dayIndex, dayCount and the day arrays from the stored plan and today's date.
        loadPlanState();

        try{
            // Today can fall past the days held in the saved selections, for example after the end
            // date; in that case the last day is shown, so an index of 40 with 30 saved days
            // becomes 29. Any failure leaves the checkbox area empty.
            if(selections.length <= dayIndex){
                dayIndex = selections.length-1;}
            buildChapterCheckboxes(dayIndex, chapters[dayIndex], books[dayIndex], selections[dayIndex]);
        }catch (Exception e){}



        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // The banner is created only when the no-ads flag is false. Otherwise adView stays null,
        // which the lifecycle methods check before touching it.
        if (!adsRemoved) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has loaded, so its look is
                    // unchanged when no ad arrives.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The global layout listener fires on every layout pass and is never removed, so
            // requestAdOnce is what limits the loading to a single request.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> requestAdOnce());
        }




        setTitle(getString(com.pelnevio.bibleoffline_pt_mulher.R.string.plano_menu));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.plano_menu, menu);

            // The plan menu item carries a custom action view, and its TextView shows the current
            // day number.
            planMenuItem = menu.findItem(R.id.plano_data);
            dayText = (TextView) MenuItemCompat.getActionView(planMenuItem).findViewById(R.id.devotional_data);

            // backup, prefs and the editor are fetched again here, pointing at the same "Options"
            // file that onCreate uses.
            backup = new BackupManager(this);
            prefs = getSharedPreferences("Options", 0);
            prefsEditor = prefs.edit();





            // When nothing is saved, the defaults match the other plan readers: today as the start
            // and one year later as the end.
            GregorianCalendar startdate = new GregorianCalendar();
            Date now = startdate.getTime();
            startdate.setTime(now);
            GregorianCalendar enddate = new GregorianCalendar();
            enddate.setTime(now);
            enddate.add(Calendar.MONTH,12);
            Integer fase_dia = (prefs.getInt("plano_inicial_dia", startdate.get(Calendar.DAY_OF_MONTH)));
            Integer fase_mes = (prefs.getInt("plano_inicial_mes", startdate.get(Calendar.MONTH)));
            Integer fase_ano = (prefs.getInt("plano_inicial_ano", startdate.get(Calendar.YEAR)));
            Integer fase_final_dia = (prefs.getInt("plano_final_dia", enddate.get(Calendar.DAY_OF_MONTH)));
            Integer fase_final_mes = (prefs.getInt("plano_final_mes", enddate.get(Calendar.MONTH)));
            Integer fase_final_ano = (prefs.getInt("plano_final_ano", enddate.get(Calendar.YEAR)));
            Integer plano_cap = (prefs.getInt("plano_cap", 1));
            String plano_livro = (prefs.getString("plano_livro", "01O"));
            String var_vo = (prefs.getString("i_plano_r_sel", "0"));
            Log.v("Planos", "-----------------> : "+var_vo);


            // Calendar months are zero-based, so one is added for display and a stored month 0
            // prints as 1. These strings are only logged here.
            String showData = fase_dia + "/" + (fase_mes + 1) + "/" + fase_ano;
            String endData = fase_final_dia + "/" + (fase_final_mes + 1) + "/" + fase_final_ano;


            Log.v("Planos", "-----------------> : "+showData + " +++++ " + endData);

            // get start and end datetime
            GregorianCalendar startcalendar = new GregorianCalendar();
            // set changes only the date fields, so the time of day stays as it was when the
            // calendar was created, a moment before dayStart below.
            startcalendar.set(fase_ano, fase_mes, fase_dia);
            GregorianCalendar endcalendar = new GregorianCalendar();
            endcalendar.set(fase_final_ano, fase_final_mes, fase_final_dia);
            long datediff = daysBetween(startcalendar, endcalendar);

            GregorianCalendar dayStart = new GregorianCalendar();
            Date start = dayStart.getTime();
            dayStart.setTime(start);
            // "A moment before" must hold even when both calendars were made in the same millisecond.
            dayStart.add(Calendar.MILLISECOND, 1);
            // daysBetween counts partial days as whole ones. On the start day it returns 1, so
            // dayIndex is 0 and the label reads "1°". Three days later it returns 4, giving
            // dayIndex 3 and "4°".
            dayIndex = (int) daysBetween(startcalendar, dayStart) - 1;
            dayText.setText((dayIndex + 1) + "° " + getString(com.pelnevio.bibleoffline_pt_mulher.R.string.day));

            // On light themes each menu icon is tinted white. mutate gives the icon its own
            // drawable state, so the tint does not change other places that share the same
            // drawable resource.
            if (AppUtils.lightTema(themeMode))
            {
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if(drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(this, com.pelnevio.bibleoffline_pt_mulher.R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                }

            }



        }catch(Exception e){
        }
        // The menu is still created when building the day label failed, because every exception
        // above is swallowed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the database helper and the banner; adView is null when ads are removed.
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two plan items move the day on screen without saving anything. Back wraps from the
        // first day to the last, and forward wraps from the last day to the first.
        switch (id) {
            case android.R.id.home:

                onBackPressed();
                return true;
            case R.id.plano_voltar:

                try {


                    // With dayCount 30, going back from index 0 lands on 29. The index is then
                    // kept below the saved selections length, because selections can be shorter
                    // than the computed plan.
                    if (dayIndex == 0) {
                        dayIndex = (int) dayCount - 1;
                    } else {
                        dayIndex = dayIndex - 1;
                    }

                    if (dayIndex >= selections.length) {
                        dayIndex = selections.length - 1;
                    }

                    dayText.setText((dayIndex + 1) + "° " + getString(com.pelnevio.bibleoffline_pt_mulher.R.string.day));
                    Log.v("Planos", "-----------------> Plano_Sel VO: " + dayIndex);
                    Log.v("Planos", "-----------------> Plano_Sel VO: " + selections[dayIndex]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: " + books[dayIndex]);
                    Log.v("Planos", "-----------------> Plano_Sel VO: " + chapters[dayIndex]);
                    buildChapterCheckboxes(dayIndex, chapters[dayIndex], books[dayIndex], selections[dayIndex]);
                } catch (Exception e) {

                }

                return true;


            case R.id.plano_avancar:

                try {
                    // Forward wraps from dayCount - 1 to 0 and is then clamped to the chapters
                    // array. If the saved selections do not reach that day, it starts over at day
                    // 0 instead.
                    if (dayIndex == ((int) dayCount - 1)) {
                        dayIndex = 0;
                    } else {
                        dayIndex = dayIndex + 1;
                    }

                    if (dayIndex >= chapters.length) {
                        dayIndex = chapters.length - 1;
                    }

                    if (selections.length <= dayIndex) {
                        dayIndex = 0;
                    }

                    dayText.setText((dayIndex + 1) + "° " + getString(R.string.day));
                    Log.v("Planos", "-----------------> Plano_Sel VO: " + selections[dayIndex] + " - " + books[dayIndex] + " - " + chapters[dayIndex]);
                    buildChapterCheckboxes(dayIndex, chapters[dayIndex], books[dayIndex], selections[dayIndex]);
                } catch (Exception e) {
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onPause() {
        // The banner is paused and resumed with the activity, so ad processing stops while the
        // screen is in the background.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onStop() {
        super.onStop();
        // Closes the database whenever the activity stops being visible; onDestroy closes it
        // again.
        if (dbHelper != null) {
            dbHelper.close();
        }

    }

    /**
     * Fills the summary views and builds a fresh plan, saving an all-zero tick string with one
     * entry per chapter, grouped by day. It reads the plan dates and the start chapter from
     * preferences and counts the chapters from that start to the end of the table. It then spreads
     * them over the days in the same way as loadPlanState. It runs on first launch and after the
     * plan button, always before loadPlanState, so that method reads the new string.
     */
    private void updatePlanView() {
        TextView comeca = (TextView) findViewById(R.id.comeca);
        TextView termina = (TextView) findViewById(R.id.termina);
        TextView duracao = (TextView) findViewById(R.id.duracao);
        TextView dia = (TextView) findViewById(R.id.dia);
        TextView concluido = (TextView) findViewById(R.id.concluido);
        ProgressBar bar1 = (ProgressBar) findViewById(R.id.progressBar1);

        // Default settings
        GregorianCalendar startdate = new GregorianCalendar();
        Date now = startdate.getTime();
        startdate.setTime(now);
        GregorianCalendar enddate = new GregorianCalendar();
        enddate.setTime(now);
        enddate.add(Calendar.MONTH, 12);
        Integer fase_dia = (prefs.getInt("plano_inicial_dia", startdate.get(Calendar.DAY_OF_MONTH)));
        Integer fase_mes = (prefs.getInt("plano_inicial_mes", startdate.get(Calendar.MONTH)));
        Integer fase_ano = (prefs.getInt("plano_inicial_ano", startdate.get(Calendar.YEAR)));
        Integer fase_final_dia = (prefs.getInt("plano_final_dia", enddate.get(Calendar.DAY_OF_MONTH)));
        Integer fase_final_mes = (prefs.getInt("plano_final_mes", enddate.get(Calendar.MONTH)));
        Integer fase_final_ano = (prefs.getInt("plano_final_ano", enddate.get(Calendar.YEAR)));

// Recover user preferences if saved
        Integer plano_cap = (prefs.getInt("plano_cap", 1));
        String plano_livro = (prefs.getString("plano_livro", "01O"));




        // Months stored from Calendar.MONTH are zero-based, so one is added for display and 0
        // shows as 1.
        String showData = fase_dia + "/" + (fase_mes + 1) + "/" + fase_ano;
        String endData = fase_final_dia + "/" + (fase_final_mes + 1) + "/" + fase_final_ano;

        // Get START and END datetime
        GregorianCalendar startcalendar = new GregorianCalendar();
        startcalendar.set(fase_ano, fase_mes, fase_dia);
        GregorianCalendar endcalendar = new GregorianCalendar();
        endcalendar.set(fase_final_ano, fase_final_mes, fase_final_dia);
        long datediff = daysBetween(startcalendar, endcalendar);

        GregorianCalendar dayStart = new GregorianCalendar();
        Date start = dayStart.getTime();
        dayStart.setTime(start);
        // curDay is the count of days from the plan start to now; daysBetween rounds partial days
        // up.
        long curDay = daysBetween(startcalendar, dayStart);

        comeca.setText(showData);
        termina.setText(endData);
        duracao.setText(String.valueOf(datediff));
        dia.setText(String.valueOf(curDay));
        // Progress is an integer percentage, so day 45 of a 365-day plan gives 4500 / 365 = 12.
        bar1.setProgress((int) ((100 * curDay) / datediff));
        concluido.setText(String.valueOf((100 * curDay) / datediff) + "%");


        // Get start point
        String[] plano_r_cap;
        String[] plano_r_livro;
        String[] plano_r_sel;
        try {
            // Look up the row id of the plan's first verse
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Log.v("Planos", "livro = '" + plano_livro + "' and capitulo = '" + plano_cap + "' and versiculo = '1'");
            // The first query finds the _id of verse 1 of the plan's start chapter. The second
            // query takes every row whose _id is equal or higher and groups by book and chapter,
            // giving one row per chapter from that start to the end of the table, with the chapter
            // in column 1 and the book in column 2.
            Cursor cursor = sqLiteDatabase.query("bible", new String[]{"_id"}, "livro = '" + plano_livro + "' and capitulo = '" + plano_cap + "' and versiculo = '1'", null, null, null, null);
            cursor.moveToPosition(0);
            Integer id = cursor.getInt(0);
            cursor.close();
            cursor = sqLiteDatabase.query("bible", new String[]{"_id,capitulo,livro"}, "_id >= '" + id + "' group by livro,capitulo", null, null, null, null);
            Log.v("Planos", "_id >= '" + id + "' group by livro,capitulo");
            Integer total = cursor.getCount();

            Log.v("Planos", "id total:" + String.valueOf(cursor.getCount()));

            // A plan never has more days than there are chapters left, so the length and
            // percentage shown are recomputed with the chapter count when it is smaller.
            if ((int) datediff > total) {
                datediff = total;
                duracao.setText(String.valueOf(datediff));
                dia.setText(String.valueOf(curDay));
                bar1.setProgress((int) ((100 * curDay) / datediff));
                concluido.setText(String.valueOf((100 * curDay) / datediff) + "%");
            }

            // This is the same split as loadPlanState. With 7 chapters over 3 days, rangecapitulos
            // is 2 and the remainder is 1, so day 0 takes 3 chapters and days 1 and 2 take 2 each.
            Integer rangecapitulos = (int) ((float) total / datediff);
            Integer rangecapitulos_resto = total - (rangecapitulos * ((int) datediff));

            plano_r_cap = new String[(int) datediff];
            plano_r_livro = new String[(int) datediff];
            plano_r_sel = new String[(int) datediff];
            Log.v("Planos", "-----------------> Plano_Sel JOIN T: " + total);
            Log.v("Planos", "-----------------> Plano_Sel JOIN INT: " + datediff);
            Log.v("Planos", "-----------------> Plano_Sel JOIN I: " + rangecapitulos);
            Log.v("Planos", "-----------------> Plano_Sel JOIN D: " + rangecapitulos_resto);
            Log.v("Planos", "-----------------> Plano_Sel JOIN C: " + datediff);
            int cont = 0;
            int cont1 = 0;
            // cont walks the cursor rows and cont1 walks the days. Each day's first chapter starts
            // its strings, later chapters are appended after a comma, and each chapter adds a "0"
            // tick.
            while (cont < cursor.getCount()) {

                if (cont1 < rangecapitulos_resto) {
                    for (int p = 0; p < rangecapitulos + 1; p++) {
                        cursor.moveToPosition(cont);

                        if (p == 0) {
                            if (cont < cursor.getCount()) {
                                if (cont1 < datediff) {
                                    plano_r_cap[cont1] = cursor.getString(1);
                                    plano_r_livro[cont1] = cursor.getString(2);
                                    plano_r_sel[cont1] = "0";
                                }
                            }
                        } else {
                            if (cont < cursor.getCount()) {
                                if (cont1 < datediff) {
                                    plano_r_cap[cont1] = plano_r_cap[cont1] + "," + cursor.getString(1);
                                    plano_r_livro[cont1] = plano_r_livro[cont1] + "," + cursor.getString(2);
                                    plano_r_sel[cont1] = plano_r_sel[cont1] + "," + "0";
                                }
                            }
                        }
                        cont++;
                    }
                    cont1++;
                } else {
                    for (int p = 0; p < rangecapitulos; p++) {
                        if (cont < cursor.getCount()) {

                            cursor.moveToPosition(cont);
                            if (p == 0) {
                                if (cont < cursor.getCount()) {
                                    if (cont1 < datediff) {
                                        plano_r_cap[cont1] = cursor.getString(1);
                                        plano_r_livro[cont1] = cursor.getString(2);
                                        plano_r_sel[cont1] = "0";
                                    }
                                }
                            } else {
                                if (cont < cursor.getCount()) {
                                    if (cont1 < datediff) {
                                        plano_r_cap[cont1] = plano_r_cap[cont1] + "," + cursor.getString(1);
                                        plano_r_livro[cont1] = plano_r_livro[cont1] + "," + cursor.getString(2);
                                        plano_r_sel[cont1] = plano_r_sel[cont1] + "," + "0";
                                    }
                                }
                            }
                            cont++;
                        }
                    }
                    cont1++;
                }
            }
            cursor.close();
            // If the last day received no chapters, it repeats the day before, so the joined
            // string contains no null day.
            if (plano_r_cap[plano_r_cap.length - 1] == null) {
                plano_r_cap[plano_r_cap.length - 1] = plano_r_cap[plano_r_cap.length - 2];
            }
            if (plano_r_livro[plano_r_livro.length - 1] == null) {
                plano_r_livro[plano_r_livro.length - 1] = plano_r_livro[plano_r_livro.length - 2];
            }
            if (plano_r_sel[plano_r_sel.length - 1] == null) {
                plano_r_sel[plano_r_sel.length - 1] = plano_r_sel[plano_r_sel.length - 2];
            }

            // With the 7-chapter, 3-day split above, the saved string is "0,0,0;0,0;0,0", which
            // replaces any earlier ticks.
            String var_vo = TextUtils.join(";", plano_r_sel);
            Log.v("Planos", "-----------------> Plano_Sel JOIN: " + var_vo);
            Log.v("Planos", "-----------------> Plano_Sel RCAP: " + plano_r_cap[0]);
            prefsEditor.putString("i_plano_r_sel", var_vo);
            prefsEditor.commit();
            backup.dataChanged();

        } catch (Exception k) {
        }
    }


    /**
     * Keeps the chapter spinner's zero-based position in chapterIndex; the plan button stores it
     * plus one.
     */
    public class ChapterSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.v("Planos", "Entrei no Listener CAP estado: " + i);
            chapterIndex = i;
        }
        @Override
        public void onNothingSelected(AdapterView adapterView) {
        }
    }

    /**
     * Tracks the chosen book position in bookIndex, which the plan button turns back into a book
     * code.
     */
    public class BookSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.v("Planos", "Entrei no Listener LIVRO estado: " + i);
            // setSelection in onCreate fires this listener. bookSkip swallows the first callback
            // after onCreate, so the saved chapter selected in setupChapterSpinner is
            // not reset. Later picks reset to the first chapter of the new book.
            if (bookSkip) {
                bookSkip = false;
                bookIndex = i;
            }else{
                chapterIndex=0;
                bookIndex = i;
                resetChapterSpinner(AppUtils.getBookCode(i));
            }
        }
        @Override
        public void onNothingSelected(AdapterView adapterView) {
        }
    }

    /**
     * Stores the month position in monthIndex, and the plan length saved later is 12 minus this
     * position. monthState is only logged here.
     */
    public class MonthSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.v("Planos", "Entrei no Listener Month estado: " + monthState);
            monthIndex = i;
        }
        @Override
        public void onNothingSelected(AdapterView adapterView) {
        }
    }

    private void applyPlanSelection(String book, Integer chapter, Integer months) {

    }

    /**
     * Fills the chapter spinner with the chapters of the given book and selects the saved plan chapter
     */
    private void setupChapterSpinner(String book) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String[] columns = new String[]{"livro", "capitulo", "versiculo", "texto"};
            // The group by text is appended to the selection, so the query returns one row per
            // chapter of the book, and its count is the chapter count.
            Cursor countCursor = sqLiteDatabase.query("bible", columns, "livro = '" + book + "' group by capitulo", null, null, null, null);
            Integer chapterCount = countCursor.getCount();
            countCursor.close();
            // Chapter numbers are taken as 1 up to the count, so a book with 50 distinct chapters
            // offers 1 through 50.
            Integer[] chapterNumbers = new Integer[chapterCount];
            for (int i = 0; i < chapterCount; i++) {
                chapterNumbers[i] = i + 1;
            }
            int spinnerLayout = Build.VERSION.SDK_INT <= 10 ? R.layout.simple_2_spinner_item : android.R.layout.simple_spinner_item;
            chapterAdapter = new ArrayAdapter<>(this, spinnerLayout, chapterNumbers);
            chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chapterSpinner = (Spinner) findViewById(R.id.spinner_cap);
            chapterSpinner.setAdapter(chapterAdapter);
            chapterSpinner.setOnItemSelectedListener(new ChapterSelectListener());
            Integer plano_cap = prefs.getInt("plano_cap", 1);
            // The saved plan chapter is one-based, so chapter 5 selects position 4.
            chapterSpinner.setSelection(plano_cap - 1);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the chapter spinner with the chapters of the given book and selects the first one
     */
    private void resetChapterSpinner(String book) {
        try {
            Cursor countCursor = dbHelper.getWritableDatabase()
                    .query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"},
                            "livro = '" + book + "' group by capitulo", null, null, null, null);
            Integer chapterCount = countCursor.getCount();
            countCursor.close();
            Integer[] chapterNumbers = new Integer[chapterCount];
            for (int i = 0; i < chapterCount; i++) {
                chapterNumbers[i] = i + 1;
            }
            int spinnerLayout = Build.VERSION.SDK_INT <= 10 ? R.layout.simple_2_spinner_item : android.R.layout.simple_spinner_item;
            chapterAdapter = new ArrayAdapter<>(this, spinnerLayout, chapterNumbers);
            chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chapterSpinner = (Spinner) findViewById(R.id.spinner_cap);
            chapterSpinner.setAdapter(chapterAdapter);
            chapterSpinner.setOnItemSelectedListener(new ChapterSelectListener());
            prefs.getInt("plano_cap", 1);
            // Runs after the user picks a different book, and selects the first chapter to match
            // the chapterIndex 0 set by BookSelectListener.
            chapterSpinner.setSelection(0);
        } catch (Exception e) {
        }
    }

    /**
     * Counts whole-day steps from startDate until the copy is no longer before endDate, so any
     * partial day counts as a full one. From 10:00 on one day to 09:00 three days later, the copy
     * steps to 10:00 on each of the next three days, giving 3. It returns 0 when the start is not
     * before the end. The start is cloned, so the caller's calendar is left unchanged.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            // Adding DAY_OF_MONTH keeps the wall-clock time across month ends and daylight-saving
            // changes; the loop runs once per day of the span.
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }




    /**
     * Helper function for building checkboxes
     *
     * @param day			day
     * @param chapters		plan chapters
     * @param books			plan books
     * @param currentPlan	current plan
     */

    private void buildChapterCheckboxes(Integer day, String chapters, String books, String currentPlan) {
        // The three strings are parallel: entry i of chapters and books names one chapter, and
        // entry i of currentPlan is its tick.
        String[] plan_selected_chapters = chapters.split(",");
        String[] plan_selected_books = books.split(",");
        String[] plan_current = currentPlan.split(",");

        bookNames = AppUtils.getBookNames(versionName, context);
        checkBoxes = new CheckBox[plan_selected_chapters.length];
        checkBoxContainer = (LinearLayout) findViewById(R.id.linearLayout1);
        // Clears the previous day's boxes and start button before the new ones are added.
        checkBoxContainer.removeAllViews();

        // Add checkboxes
        for(int i = 0; i < plan_selected_chapters.length; i++) {
            checkBoxes[i] = new CheckBox(this);
            checkBoxes[i].setTextSize(fontSize);
            checkBoxes[i].isFocusable();
            checkBoxes[i].setPadding(60,0,0,0);
            // The id is the chapter's index within the day, and checkToggleListener uses it to
            // pick the entry to flip.
            checkBoxes[i].setId(i);
            checkBoxes[i].setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT));
            // Book codes are turned into indexes into the version's book names, so the label reads
            // the book name followed by the chapter number.
            checkBoxes[i].setText(bookNames[AppUtils.getBookIndex(plan_selected_books[i])] + " " + plan_selected_chapters[i]);
            checkBoxes[i].setTypeface(null, Typeface.BOLD);

            // Ticks missing from a shorter selection leave the box unchecked, and only the exact
            // value "1" checks it.
            if(i < plan_current.length){
                if(plan_current[i].contentEquals("1")){
                    checkBoxes[i].setChecked(true);
                }
            }
            checkBoxes[i].setOnClickListener(checkToggleListener);
            checkBoxContainer.addView(checkBoxes[i]);
        }
        // A start button follows the boxes and opens the reader at the day's first chapter.
        final Button startButton = new Button(this);
        startButton.setText(getString(R.string.plano_biblia));
        startButton.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
        startButton.setOnClickListener(startReadingListener);
        startButton.setGravity(Gravity.CENTER);
        checkBoxContainer.addView(startButton);

        if(currentChapter == null){
            currentChapter=1;

        }
    }

    /**
     * Helper function for loading saved plan state
     */
    private void loadPlanState() {
        // Default settings
        GregorianCalendar startdate = new GregorianCalendar();
        Date now = startdate.getTime();
        startdate.setTime(now);
        GregorianCalendar enddate = new GregorianCalendar();
        enddate.setTime(now);
        enddate.add(Calendar.MONTH, 12);
        // When nothing is saved, the defaults match updatePlanView: today as the start and one
        // year on as the end.
        Integer fase_dia = (prefs.getInt("plano_inicial_dia", startdate.get(Calendar.DAY_OF_MONTH)));
        Integer fase_mes = (prefs.getInt("plano_inicial_mes", startdate.get(Calendar.MONTH)));
        Integer fase_ano = (prefs.getInt("plano_inicial_ano", startdate.get(Calendar.YEAR)));
        Integer fase_final_dia = (prefs.getInt("plano_final_dia", enddate.get(Calendar.DAY_OF_MONTH)));
        Integer fase_final_mes = (prefs.getInt("plano_final_mes", enddate.get(Calendar.MONTH)));
        Integer fase_final_ano = (prefs.getInt("plano_final_ano", enddate.get(Calendar.YEAR)));

        // Recover user preferences if saved
        Integer plano_cap = (prefs.getInt("plano_cap", 1));
        String plano_livro = (prefs.getString("plano_livro", "01O"));
        String var_vo = (prefs.getString("i_plano_r_sel", "0"));
        Log.v("Planos", "-----------------> : "+var_vo);

        String showData = fase_dia + "/" + (fase_mes + 1) + "/" + fase_ano;
        String endData = fase_final_dia + "/" + (fase_final_mes + 1) + "/" + fase_final_ano;

        Log.v("Planos", "-----------------> : "+showData + " +++++ " + endData);

        // Get START and END datetime
        GregorianCalendar startcalendar = new GregorianCalendar();
        startcalendar.set(fase_ano, fase_mes, fase_dia);
        GregorianCalendar endcalendar = new GregorianCalendar();
        endcalendar.set(fase_final_ano, fase_final_mes, fase_final_dia);
        long datediff = daysBetween(startcalendar,endcalendar);

        GregorianCalendar dayStart = new GregorianCalendar();
        Date start= dayStart.getTime();
        dayStart.setTime(start);
        // Made in the same millisecond as startcalendar, dayStart would not be after it and today
        // would be day -1, so it is moved on by a millisecond.
        dayStart.add(Calendar.MILLISECOND, 1);
        dayIndex= (int) daysBetween(startcalendar,dayStart)-1;
        dayCount = (int) datediff;

        // When today lies past the plan's days, dayCount is raised to dayIndex; maxdays below uses
        // the same rule to size the arrays.
        if(dayIndex>dayCount){dayCount=dayIndex;}

        // Get start point
        try {
            // Look up the row id of the plan's first verse
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("bible", new String[] {"_id"},"livro = '" + plano_livro + "' and capitulo = '" + plano_cap + "' and versiculo = '1'", null, null, null, null);
            cursor.moveToPosition(0);
            Integer id = cursor.getInt(0);
            cursor.close();
            Log.v("Planos", "id: " + id);
            cursor = sqLiteDatabase.query("bible", new String[] {"_id,capitulo,livro"},"_id >= '" + id + "' group by livro,capitulo", null, null, null, null);
            Integer total = cursor.getCount();

            // The plan never has more days than chapters left, so every day gets at least one
            // chapter. dayCount then becomes datediff.
            if(datediff > total){
                datediff = total;
                dayCount=(int) datediff;
            }

            // Chapters are spread over the days as evenly as integer math allows. rangecapitulos
            // is the floor of total/datediff, and rangecapitulos_resto is what is left over. With
            // 10 chapters over 4 days that is 2 per day with a remainder of 2. Days 0 and 1 take 3
            // chapters each (6 rows), and days 2 and 3 take 2 each.
            Integer rangecapitulos = (int) ((float) total / datediff);
            Integer rangecapitulos_resto = total-(rangecapitulos*((int)datediff));

            // The arrays are sized to the larger of the plan length and dayIndex. Days beyond the
            // split get no chapters from the loop.
            int maxdays = (int) datediff;
            if (dayIndex>datediff){maxdays=dayIndex;}
            chapters = new String[maxdays];
            books = new String[maxdays];

            // The default "0" means no plan string has been saved, so fresh all-zero ticks are
            // built alongside the chapters. Otherwise the saved ticks are applied after the loop.
            if(var_vo.contentEquals("0")){
                selections = new String[maxdays];
            }

            int cont = 0;
            int cont1 = 0;
            while (cont < cursor.getCount()){

                // Days whose index is below the remainder take one extra chapter. cont walks the
                // cursor rows and cont1 walks the days.
                if(cont1<rangecapitulos_resto){
                    for (int p = 0; p < rangecapitulos+1; p++ ){
                        cursor.moveToPosition(cont);
                        if(p == 0){
                            if(cont < cursor.getCount()){
                                if(cont1 < chapters.length){
                                    chapters[cont1] = cursor.getString(1);
                                    books[cont1] = cursor.getString(2);
                                    if(var_vo.contentEquals("0")){
                                        selections[cont1] = "0";
                                    }
                                }
                            }
                        }else{
                            Log.v("Planos", "plano_r_cap.length = "+chapters.length + "  o:" + cont1 + " Query2:" + cursor.getPosition() + " m:"+cont);
                            if(cont < cursor.getCount()){
                                if(cont1 < chapters.length){
                                    Log.v("Planos", "plano_r_cap.length = "+chapters.length + "  o:" + cursor.getString(1) + " Query2:" +cursor.getString(2));
                                    chapters[cont1] = chapters[cont1] +","+ cursor.getString(1);
                                    books[cont1] = books[cont1]+"," + cursor.getString(2);
                                    if(var_vo.contentEquals("0")){
                                        selections[cont1] = selections[cont1]+",0";
                                    }
                                }
                            }
                        }
                        cont++;
                    }
                    cont1++;
                }else{
                    for (int p = 0; p < rangecapitulos; p++ ){
                        if(cont < cursor.getCount()){
                            cursor.moveToPosition(cont);
                            if(p == 0){
                                if(cont < cursor.getCount()){
                                    if(cont1 < chapters.length){
                                        chapters[cont1] = cursor.getString(1);
                                        books[cont1] = cursor.getString(2);
                                        if(var_vo.contentEquals("0")){
                                            selections[cont1] = "0";
                                        }
                                    }
                                }
                            }else{
                                if(cont < cursor.getCount()){
                                    if(cont1 < chapters.length){
                                        chapters[cont1] = chapters[cont1]+"," + cursor.getString(1);
                                        books[cont1] = books[cont1]+"," + cursor.getString(2);
                                        if(var_vo.contentEquals("0")){
                                            selections[cont1] = selections[cont1]+",0";
                                        }
                                    }
                                }
                            }
                            cont++;
                        }

                    }
                    cont1++;
                }
            }

            if(chapters[chapters.length-1] == null){
                chapters[chapters.length-1] = chapters[chapters.length-2];
            }

            if(books[books.length-1] == null){
                books[books.length-1] = books[books.length-2];
            }
            // Saved ticks replace any built ones, so their day count is the one from the last save
            // and can differ from chapters.length; the menu handlers clamp to both.
            if(!var_vo.contentEquals("0")){
                selections = var_vo.split(";");
            }
            if(selections[selections.length-1] == null){
                selections[selections.length-1] = selections[selections.length-2];
            }
            cursor.close();
            // The helper is closed once reading is done; later queries in this class call
            // getWritableDatabase again.
            dbHelper.close();


        }catch (Exception k){
            // Any failure, such as no verse 1 for the saved book and chapter, is logged with its
            // message, and the method returns with whatever the arrays hold.
            Log.v("Planos", k.getMessage().toString());
        }
    }


    /**
     * Builds the banner ad size from the screen width in dp
     */

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The width is converted to dp, so 1080 pixels at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);
        // The anchored adaptive size picks a banner height that suits this width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Runs on the UI thread from onCreate.
     */
    private void refreshPlanView() {
        // firstRun false means config_first was not yet set, so a plan is built and saved from the
        // stored or default settings. Later launches only refresh the summary and keep the saved
        // ticks.
        if (!firstRun) {
            updatePlanView();

        }else {
            updatePlanSummary();
        }
    }


    /**
     * Makes a single ad request once the view is available.
     */
    private void requestAdOnce() {
        // adRequested is never reset, so every later layout pass does nothing.
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }


    /**
     * Sets the unit id and the adaptive size and then sends one request; the size is taken from
     * the screen metrics at the first layout pass.
     */
    private void loadAd() {
        AdSize adSize = buildAdSize();
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Shows the same start, end, length, current day and percentage as updatePlanView, including
     * the clamp of the length to the chapters left, but writes nothing to preferences, so saved
     * ticks survive. Any exception is swallowed and leaves the views as they were.
     */
    private void updatePlanSummary() {
        try {
            TextView comeca = (TextView) findViewById(R.id.comeca);
            TextView termina = (TextView) findViewById(R.id.termina);
            TextView duracao = (TextView) findViewById(R.id.duracao);
            TextView dia = (TextView) findViewById(R.id.dia);
            TextView concluido = (TextView) findViewById(R.id.concluido);
            ProgressBar bar1 = (ProgressBar) findViewById(R.id.progressBar1);

// Default settings
            GregorianCalendar startdate = new GregorianCalendar();
            Date now = startdate.getTime();
            startdate.setTime(now);
            GregorianCalendar enddate = new GregorianCalendar();
            enddate.setTime(now);
            enddate.add(Calendar.MONTH, 12);
            Integer fase_dia = (prefs.getInt("plano_inicial_dia", startdate.get(Calendar.DAY_OF_MONTH)));
            Integer fase_mes = (prefs.getInt("plano_inicial_mes", startdate.get(Calendar.MONTH)));
            Integer fase_ano = (prefs.getInt("plano_inicial_ano", startdate.get(Calendar.YEAR)));
            Integer fase_final_dia = (prefs.getInt("plano_final_dia", enddate.get(Calendar.DAY_OF_MONTH)));
            Integer fase_final_mes = (prefs.getInt("plano_final_mes", enddate.get(Calendar.MONTH)));
            Integer fase_final_ano = (prefs.getInt("plano_final_ano", enddate.get(Calendar.YEAR)));

// Recover user preferences if saved
            Integer plano_cap = (prefs.getInt("plano_cap", 1));
            String plano_livro = (prefs.getString("plano_livro", "01O"));



            String showData = fase_dia + "/" + (fase_mes + 1) + "/" + fase_ano;
            String endData = fase_final_dia + "/" + (fase_final_mes + 1) + "/" + fase_final_ano;

// Get START and END datetime
            GregorianCalendar startcalendar = new GregorianCalendar();
            startcalendar.set(fase_ano, fase_mes, fase_dia);
            GregorianCalendar endcalendar = new GregorianCalendar();
            endcalendar.set(fase_final_ano, fase_final_mes, fase_final_dia);
            long datediff = daysBetween(startcalendar, endcalendar);

            GregorianCalendar dayStart = new GregorianCalendar();
            Date start = dayStart.getTime();
            dayStart.setTime(start);
            long curDay = daysBetween(startcalendar, dayStart);

            comeca.setText(showData);
            termina.setText(endData);
            duracao.setText(String.valueOf(datediff));
            dia.setText(String.valueOf(curDay));
            bar1.setProgress((int) ((100 * curDay) / datediff));
            concluido.setText(String.valueOf((100 * curDay) / datediff) + "%");


// Look up the row id of the plan's first verse
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Log.v("Planos", "livro = '" + plano_livro + "' and capitulo = '" + plano_cap + "' and versiculo = '1'");
            Cursor cursor = sqLiteDatabase.query("bible", new String[] {"_id"},"livro = '" + plano_livro + "' and capitulo = '" + plano_cap + "' and versiculo = '1'", null, null, null, null);
            cursor.moveToPosition(0);
            Integer id = cursor.getInt(0);
            cursor.close();
            cursor = sqLiteDatabase.query("bible", new String[] {"_id,capitulo,livro"},"_id >= '" + id + "' group by livro,capitulo", null, null, null, null);
            Log.v("Planos", "_id >= '" + id + "' group by livro,capitulo");
            Integer total = cursor.getCount();
            Log.v("Planos", "id total:" + String.valueOf(cursor.getCount()));

            // This is the same clamp as updatePlanView, so the length and percentage shown match
            // the day arrays that loadPlanState builds.
            if((int) datediff > total){
                datediff = total;
                duracao.setText(String.valueOf(datediff));
                dia.setText(String.valueOf(curDay));
                bar1.setProgress((int) ((100 * curDay) / datediff));
                concluido.setText(String.valueOf((100 * curDay) / datediff) + "%");
            }

            Integer plannedChapters = ((int) ((float) total / datediff)) * (int) datediff;
            cursor.close();

        }catch (Exception k){}

    }


}
