/*
 * Runs the search screen: it reads the saved options, then builds the book spinner, scope radio
 * buttons and two switches. Every change to these controls is committed to the "Options"
 * preferences and reported to the backup manager. A banner ad is shown unless key "compra_noads"
 * is set. Submitted queries reach handleSearchIntent through onCreate or onNewIntent; it records
 * them as recent suggestions, logs them to analytics, stores them and opens BuscaResultActivity.
 * An in-memory copy of the history set is written back in onStop.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.SearchManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.ui.AppUtils;

import java.util.HashSet;
import java.util.Set;

import androidx.core.view.MenuItemCompat;

public class NewBuscaActivity extends AppCompatActivity
{

	private SharedPreferences prefs;
	/**
	 * One editor, created in onCreate, is shared by every listener, and each write through it is
	 * followed by commit.
	 */
	private SharedPreferences.Editor editor;


	private Switch incompleteSwitch;
    private Switch orderSwitch;
    /**
     * In-memory copy of the "SearchHistory" set; addToHistory adds queries to it and saveHistory
     * writes it back.
     */
    private Set<String> searchHistory;

    /**
     * Theme mode from key "modo"; values below 1 keep the default theme, and it also decides
     * whether menu icons are tinted.
     */
    Integer mode;
    String versionId;
	RadioButton radioOption1, radioOption2, radioOption3, radioOption4;
	Integer selectedOption;
    Boolean adsRemoved;
    Boolean incompleteSwitchOn;
    Boolean orderSwitchOn;
	private BackupManager backupManager;
	private FirebaseAnalytics analytics;
	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * Guards requestAd, because the global layout listener stays registered and fires on every
	 * layout pass, while only one ad request should be made.
	 */
	private Boolean adRequested = Boolean.FALSE;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.backupManager = new BackupManager(this);
		this.prefs = getSharedPreferences("Options", MODE_PRIVATE);
		this.editor = this.prefs.edit();
		this.adsRemoved = this.prefs.getBoolean("compra_noads", false);
		this.incompleteSwitchOn = this.prefs.getBoolean("switchincompletos", true);
		this.orderSwitchOn = this.prefs.getBoolean("switchinorder", true);
		this.mode = this.prefs.getInt("modo", 0);
		this.versionId = this.prefs.getString("versaob", getString(R.string.versaob));
		// Appends this screen's name to a counted list: with tfragment_size 3 it writes
		// tfragment_3 and stores 4.
		Integer fragmentCount = this.prefs.getInt("tfragment_size", 0);
		this.editor.putString("tfragment_" + fragmentCount, getClass().getSimpleName());
		fragmentCount = fragmentCount + 1;
		this.editor.putInt("tfragment_size", fragmentCount);
		this.editor.commit();
		// setTheme runs before setContentView so the chosen theme applies to the inflated views.
		if (this.mode < 1) {} else {
			setTheme(AppUtils.themeForMode(this.mode, true));
		}
		setContentView(R.layout.activity_new_busca);
		this.adContainer = (FrameLayout)findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// copia o conjunto, pois o retornado pelas preferencias nao deve ser alterado
		this.searchHistory = new HashSet<String>(this.prefs.getStringSet("SearchHistory", new HashSet<String>()));
		this.analytics = FirebaseAnalytics.getInstance(this);
		this.radioOption1 = ((RadioButton)findViewById(R.id.option1));
		this.radioOption2 = ((RadioButton)findViewById(R.id.option2));
		this.radioOption3 = ((RadioButton)findViewById(R.id.option3));
		this.radioOption4 = ((RadioButton)findViewById(R.id.option4));
		this.incompleteSwitch = ((Switch)findViewById(R.id.switchincompletos));
		this.orderSwitch = ((Switch)findViewById(R.id.orderSwitch));
		Spinner localSpinner1 = (Spinner)findViewById(R.id.spinner1);
        int layout;
        // API 10 and below use the app's own spinner row layout, and newer levels use the platform
        // one.
        if (Build.VERSION.SDK_INT <= 10) {
            layout = R.layout.simple_2_spinner_item;
        } else {//if api> gingerbread
            layout=android.R.layout.simple_spinner_item;
        }
		// The book names come from the array resource picked for the stored version, and positions
		// map back to book codes through AppUtils.getBookCode.
		ArrayAdapter localArrayAdapter2 = ArrayAdapter.createFromResource(this, AppUtils.getBookArrayResId(this.versionId), layout);
		localArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		localSpinner1.setAdapter(localArrayAdapter2);
		BookSpinnerListener localBookSpinnerListener = new BookSpinnerListener();
		localSpinner1.setOnItemSelectedListener(localBookSpinnerListener);
		localSpinner1.setSelection(AppUtils.getBookIndex(this.prefs.getString("livro", "01O")));
		// Stored pconf picks the radio button: 0 to 3 check option1 to option4, and any other
		// value leaves none checked.
		this.selectedOption = Integer.valueOf(this.prefs.getInt("pconf", 0));
		if (this.selectedOption == 0) {
			this.radioOption1.setChecked(true);
		}
		if (this.selectedOption == 1) {
			this.radioOption2.setChecked(true);
		}
		if (this.selectedOption == 2) {
			this.radioOption3.setChecked(true);
		}
		if (this.selectedOption == 3) {
			this.radioOption4.setChecked(true);
		}
		// Shared by all four buttons: after a click it stores the index of whichever is checked,
		// and if none is, the commit writes nothing new.
		View.OnClickListener local2 = new View.OnClickListener() {
			public void onClick(View view) {
				if (NewBuscaActivity.this.radioOption1.isChecked()) {
					NewBuscaActivity.this.editor.putInt("pconf", 0);
				}
				if (NewBuscaActivity.this.radioOption2.isChecked()) {
					NewBuscaActivity.this.editor.putInt("pconf", 1);
				}
				if (NewBuscaActivity.this.radioOption3.isChecked()) {
					NewBuscaActivity.this.editor.putInt("pconf", 2);
				}
				if (NewBuscaActivity.this.radioOption4.isChecked()) {
					NewBuscaActivity.this.editor.putInt("pconf", 3);
				}
				NewBuscaActivity.this.editor.commit();
				NewBuscaActivity.this.backupManager.dataChanged();
			}
		};
		this.radioOption1.setOnClickListener(local2);
		this.radioOption2.setOnClickListener(local2);
		this.radioOption3.setOnClickListener(local2);
		this.radioOption4.setOnClickListener(local2);

        // The listener is attached before setChecked below, so restoring the stored value can fire
        // it; that only writes the same value back and notifies backup.
        this.incompleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    NewBuscaActivity.this.editor.putBoolean("switchincompletos", true);
                }
                else
                {
                    NewBuscaActivity.this.editor.putBoolean("switchincompletos", false);
                }
                NewBuscaActivity.this.editor.commit();
                NewBuscaActivity.this.backupManager.dataChanged();
            }
        });
		this.incompleteSwitch.setChecked(this.incompleteSwitchOn);

		// Same pattern as the incomplete switch, for key "switchinorder".
		this.orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
            public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isChecked)
			{
                if (isChecked)
				{
					NewBuscaActivity.this.editor.putBoolean("switchinorder", true);
				}
				else
				{
					NewBuscaActivity.this.editor.putBoolean("switchinorder", false);
				}
				NewBuscaActivity.this.editor.commit();
				NewBuscaActivity.this.backupManager.dataChanged();
			}
		});
		this.orderSwitch.setChecked(this.orderSwitchOn);
		// Ads are built only when not purchased; otherwise adView stays null, which onPause,
		// onResume and onDestroy check.
		if ((this.adsRemoved == false)) {
			this.adView = new AdView(this);
			this.adContainer.addView(this.adView);
			this.adView.setAdListener(new AdListener()
			{
                public void onAdLoaded()
				{
					super.onAdLoaded();
					NewBuscaActivity.this.adContainer.setBackgroundColor(-16777216);
				}
			});
			// This listener is never removed, and loadAdIfNeeded turns its repeated calls into a
			// single request.
			this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdIfNeeded());
		}
		// The launching intent is handled too, so a search that started this activity is processed
		// at once.
		handleSearchIntent(getIntent());
	}

	private void loadAdIfNeeded()
	{
		if (!this.adRequested)
		{
			this.adRequested = true;
			requestAd();
		}
	}

	private AdSize getAdSize()
	{
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		// Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360, and the
		// adaptive banner size is derived from that width.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(localDisplayMetrics.widthPixels / localDisplayMetrics.density));
	}

	private void requestAd()
	{
		AdSize adSize = getAdSize();
		// Unit id and size are set on the AdView before loadAd is called.
		this.adView.setAdUnitId(getString(R.string.banner_busca));
		this.adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_search, menu);
		// In light themes the icons are tinted white; mutate gives each drawable its own state so
		// the filter is not shared with other uses of the same resource.
		if (AppUtils.lightTema(mode)) {
			for (int i = 0; i < menu.size(); i++) {
				Drawable drawable = menu.getItem(i).getIcon();
				if (drawable != null) {
					drawable.mutate();
					drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		// The view is expanded and focused at once, and bound to the searchable info that
		// SearchManager holds for this activity's component.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.app_bar_search));
		searchView.setIconifiedByDefault(false);
		searchView.requestFocus();
		searchView.setQueryHint(getString(R.string.search_hint));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	public void onDestroy()
	{
		// adView is null when ads are removed.
		if (this.adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent)
	{
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		handleSearchIntent(intent);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean result = true;
		// The up arrow behaves like back, returning to the previous screen.
		if (menuItem.getItemId() == android.R.id.home)
			onBackPressed();
		else
			result = super.onOptionsItemSelected(menuItem);
		return result;
	}

	public void onPause()
	{
		if (this.adView != null) {
			this.adView.pause();
		}
		// Failures while hiding the keyboard are ignored, so pausing always reaches super.onPause.
		try //metodo para fechar o teclado virtual caso aberto
		{
			InputMethodManager localInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((localInputMethodManager != null) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
				localInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch (Exception localException)
		{
		}
		super.onPause();
	}

	public void onResume()
	{
		if (this.adView != null) {
			this.adView.resume();
		}
		super.onResume();
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
		// History is written once per stop, not on every search.
		saveHistory();
	}

	public class BookSpinnerListener implements AdapterView.OnItemSelectedListener
	{
		public BookSpinnerListener() {}

		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long paramLong)
		{
			// Stores the code of the book at this position under key "plivro".
			NewBuscaActivity.this.editor.putString("plivro", AppUtils.getBookCode(position));
			NewBuscaActivity.this.editor.commit();
			NewBuscaActivity.this.backupManager.dataChanged();
		}

		public void onNothingSelected(AdapterView adapterview) {}
	}




	private void handleSearchIntent(Intent intent) {
		// Accepts both the platform search action and the Google search action; any other intent,
		// such as a plain launch, is ignored.
		if ("android.intent.action.SEARCH".equals(intent.getAction()) || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);


			final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
					MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
			// The query is saved as a suggestion before the length check, so one-character queries
			// are kept as suggestions too.
			suggestions.saveRecentQuery(query, null);
			Log.v("Busquei: ", query);

			// Queries under two characters only show a hint snackbar, and no search starts.
			if (query.length() < 2) {
				Snackbar snackbar = Snackbar
						.make(findViewById(android.R.id.content), getString(R.string.pesquisa_dialog_msg),
								Snackbar.LENGTH_LONG);
				snackbar.show();

			} else {
				hideKeyboard();
				try
				{	//contabiliza a pesquisa
					// addToHistory sits in the same try as the Facebook event, so it is skipped if
					// that logging throws.
					AppEventsLogger logger = AppEventsLogger
							.newLogger(this);
					Bundle parameters = new Bundle();
					parameters.putString("fb_search_string", query);
					logger.logEvent("fb_mobile_search", parameters);
					addToHistory(query);
				}
				catch (Exception localException)
				{}
				// CONTABILIZA PESQUISA NO FIREBASE ANALYTICS
				try
				{
					// Analytics failures are swallowed so the search still goes ahead.
					Bundle bundle = new Bundle();
						 bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
						 bundle.putString("versionsid", this.versionId);
						 this.analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
				}
				catch (Exception localException2)
				{
				}

				// The started intent carries no extras; the query is left in preferences under
				// "textpesq", with "realpesq" set to true.
				this.editor.putString("textpesq", query);
				this.editor.putBoolean("realpesq", true);
				this.editor.commit();
				this.backupManager.dataChanged();
				startActivity(new Intent(this,BuscaResultActivity.class));
			}
		}

	}

    private void saveHistory() {
        // Writes the whole in-memory set, and commit writes it synchronously.
        this.editor.putStringSet("SearchHistory", this.searchHistory);
        this.editor.commit();
    }

    private void addToHistory(String query) {
        // Duplicates are ignored, and the HashSet keeps no order.
        if (!this.searchHistory.contains(query)) {
            this.searchHistory.add(query);
            ArrayAdapter<String> searchHistoryAdapter = createHistoryAdapter();
        }
    }
    /**
     * Builds a one-line dropdown adapter over an array snapshot of the history set, drawing each
     * row's text in white.
     */
    private ArrayAdapter<String> createHistoryAdapter() {
        return new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, this.searchHistory.toArray(new String[this.searchHistory.size()])) {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                return view;
            }
        };
    }

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A focused view with a window token is needed; otherwise nothing is hidden.
		if ((inputMethodManager != null) && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

}
