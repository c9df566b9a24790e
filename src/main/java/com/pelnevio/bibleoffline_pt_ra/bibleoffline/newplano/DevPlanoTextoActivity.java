/*
 * Shows one day of a reading plan as styled text in the user's saved font, size and theme, with an
 * optional link button and a banner ad. The day comes from one of two sources. With a CardModel
 * list in the intent, entry diaId gives the text, title and link. Without it, the activity reads a
 * string array resource named "devocional_" plus the plan name at index devId, or devId/7 for
 * weekly plans. The floating button calls irproximo. It records the day as read in the "Options"
 * preferences, then either opens the screen for the next list entry (chosen by that entry's
 * namecod, with the same extras) or finishes, cancelling the plan reminder when devId equals
 * maxnota. The AdView follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.model.CardModel;
import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DevPlanoTextoActivity extends AppCompatActivity {

	/**
	 * Indexed by the saved "fonte_tipo" value, which must be 0 to 3.
	 */
	Typeface[] fonts = new
			Typeface[]{Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
	Float fontsize;
	Integer espac;
	Integer fonttype;
	Integer tema;
	Integer manterligada;
	Integer fullscreen;
	int devId;
	/**
	 * Index into listaplano; must be within the list when one is passed.
	 */
	int diaId;
	int maxnota;
	/**
	 * Set to the list size only when a list is passed, and stays 0 for resource-based plans.
	 */
	int diaplano;
	Boolean adsRemovido;
	String name;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;
	private Context mContext;
	private boolean inicializado = false;
	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * The global layout listener fires on every layout pass, so this flag limits the ad to a
	 * single request.
	 */
	private Boolean adsrequested = false;
	private ArrayList<CardModel> listaplano;
	FloatingActionButton fab;

	/**
	 * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
	 * density 3.0 gives 360 dp.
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

	private void openLink(String url, String title, View v) {
		AppUtils.openLink(mContext, url, title);
	}
	
	private void requestAdOnce() {
		if (!adsrequested) {
			adsrequested = true;
			loadAd();
		}
	}

	private void loadAd() {
		AdSize adSize = getAdSize();
		// The unit id and size are set on the AdView before loadAd, which needs both to request an
		// ad.
		adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Moves forward one day; its path depends on whether the day came from an intent list or from
	 * resources.
	 */
	public void irproximo() {
		if (listaplano != null) {
			// The key combines plan name, devId and diaId, so plan "x", devId 2, day 5 gives
			// "x_2_5". commit writes synchronously before the screen is left.
			preferencesEditor.putBoolean(name + "_" + devId + "_" + diaId, true);
			preferencesEditor.commit();
			diaId++;
			// With 5 entries, leaving day 3 opens day 4, while leaving day 4 makes diaId 5 and
			// takes the else branch.
			if (diaId < diaplano) {

				String namecod = listaplano.get(diaId).getNamecod();
				Log.v("Tiago", String.valueOf(namecod));
				// A null or unmatched namecod falls back to NewPlanoTexto, as the other plan screens do.
				Intent intent = new Intent(this, NewPlanoTexto.class);
				// Each matching check overwrites the intent; a value matching none keeps the
				// default.
				if (namecod != null) {
					if ("texto".contentEquals(namecod)) {
						Log.v("Tiago", namecod);
						intent = new Intent(this, DevPlanoTextoActivity.class);
					}
					if ("versiculo".contentEquals(namecod)) {
						intent = new Intent(this, NewPlanoTexto.class);
					}
					if ("video".contentEquals(namecod)) {
						intent = new Intent(this, VideoPlanoActivity.class);
					}
					if ("audio".contentEquals(namecod)) {
						intent = new Intent(this, AudioPlanoActivity.class);
					}
					if ("imagem".contentEquals(namecod)) {
						intent = new Intent(this, ImagemPlanoActivity.class);
					}
				}

				// The next screen gets the same plan name, devId, maxnota and list, with the
				// advanced day index.
				intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, name);
				intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, devId);
				intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, diaId);
				intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_MAX_NOTA, maxnota);
				intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_LIST, listaplano);
				// Uses the no-animation flag together with the slide animations passed as options.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent, ActivityOptions.makeCustomAnimation
						(mContext, R.anim.anim_slide_in_left,
								R.anim.anim_slide_out_left).toBundle());
				finish();
			} else {
				// At the end of the list, the reminder is cancelled only when devId equals
				// maxnota.
				if (devId == maxnota) {
					cancelReminder(name, "", "", false);
				}
				// Steps diaId back to the last valid index before closing.
				diaId--;
				finish();
			}
		} else {
			// Resource-based plans use a key of the plan name, "_devotional_" and devId, then
			// reopen NewPlanoTexto with the same ids.
			preferencesEditor.putBoolean(name + "_devotional_" + devId, true);
			preferencesEditor.commit();
			Intent intent = new Intent(this, NewPlanoTexto.class);
			intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, name);
			intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, devId);
			intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, diaId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Rebuilds a broadcast PendingIntent for the same receiver with request code name.hashCode(),
	 * then passes it to AlarmManager.cancel. Extras are not part of PendingIntent matching, so the
	 * title and image values do not change which alarm is cancelled.
	 */
	protected void cancelReminder(String name, String titNewPlano, String imgNewPlano, boolean alarmsetup) {
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(getApplicationContext(), Notification_Plano_Receiver.class);
		intent.putExtra("notId", name.hashCode());
		intent.putExtra("titPlano", titNewPlano);
		intent.putExtra("imgPlano", imgNewPlano);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DevPlanoTextoActivity.this;
		backupManager = new BackupManager(mContext);
		preferences = getSharedPreferences("Options", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Defaults apply when nothing is saved: size 18, spacing 0, font index 0, theme 0,
		// screen-on and fullscreen off, ads shown.
		fontsize = preferences.getFloat("fonte", 18);
		espac = preferences.getInt("espac", 0);
		fonttype = preferences.getInt("fonte_tipo", 0);
		tema = preferences.getInt("modo", 0);
		manterligada = preferences.getInt("power", 0);
		fullscreen = preferences.getInt("full", 0);
		adsRemovido = preferences.getBoolean("compra_noads", false);
		// The theme is set before any view is inflated so it applies to this screen; mode 0 keeps
		// the manifest theme.
		if (tema >= 1) {
			setTheme(AppUtils.themeForMode(tema, true));
		}
		if (fullscreen == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout is inflated by hand so keep-screen-on can be set on its root before
		// setContentView.
		View inflate = getLayoutInflater().inflate(R.layout.content_dev_plano_texto, (ViewGroup) null);
		if (manterligada == 1) {
			inflate.setKeepScreenOn(true);
		}
		setContentView(inflate);
		Intent intent = getIntent();
		devId = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, 0);
		name = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME);
		diaId = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, 0);
		maxnota = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_MAX_NOTA, 0);
		// A null list switches the screen to the resource-based source below.
		listaplano = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_LIST);

		String devtext;
		TextView t = (TextView) findViewById(R.id.devocional);

		if (listaplano != null) {
			devtext = listaplano.get(diaId).getNota();
			setTitle(listaplano.get(diaId).getName());
			String linkclick = listaplano.get(diaId).getLinkbtn();
			String titlelinkclick = listaplano.get(diaId).getTitulobtn();
			// "NULO" in either the link or its title means no button; both must differ from it for
			// the button to show.
			if (!linkclick.contentEquals("NULO") && !titlelinkclick.contentEquals("NULO")) {
				Button botao = findViewById(R.id.video_devocional);
				botao.setText(titlelinkclick);
				botao.setVisibility(View.VISIBLE);
				botao.setOnClickListener(view -> openLink(linkclick, titlelinkclick, view));
			}
			diaplano = listaplano.size();
		} else {
			final Resources resources = getResources();
			// Looks up the plan's array by name at run time, for example "devocional_x" for plan
			// "x".
			final int resourceId = resources.getIdentifier("devocional_" + name, "array", getPackageName());
			final TypedArray arrayDevocional = resources.obtainTypedArray(resourceId);
			if (AppUtils.isWeeklyPlan(name)) {
				// Weekly plans use one entry per seven days: devId 15 reads entry 2 and titles the
				// screen with 3.
				devtext = arrayDevocional.getString(devId / 7);
				setTitle(getString(R.string.devotional_plan) + " " + ((devId / 7) + 1));
			} else {
				devtext = arrayDevocional.getString(devId);
				setTitle(getString(R.string.devotional_plan) + " " + (devId + 1));
			}
			arrayDevocional.recycle();
		}

		// Six line breaks add blank space after the text.
		t.setText(Html.fromHtml(devtext + "<br><br><br><br><br><br>"));
		// Applies the typeface chosen by the saved font index and the saved text size.
		t.setTypeface(fonts[fonttype]);
		t.setTextSize(fontsize);
		fab = findViewById(R.id.fabava);
		fab.setBackgroundTintList(ColorStateList.valueOf(AppUtils.getThemeColor(mContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent)));
		Drawable drawableRes = VectorDrawableCompat.create(getResources(), R.drawable.ic_chevron_right_black_24dp, getTheme());
		// Only the last list entry shows a check icon. For resource plans diaplano is 0, so this
		// tests diaId == -1 and the chevron stays.
		if (diaId == diaplano - 1) {
			drawableRes = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme());
		}
		// SRC_ATOP tints the vector icon white while keeping its shape.
		drawableRes.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(drawableRes);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				irproximo();
			}
		});
		fab.bringToFront();

		adContainer = findViewById(R.id.ad_view_container);
        // With ads removed, adView stays null, which onPause, onResume and onDestroy check for.
        if (!adsRemovido) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Request the banner once the container has been laid out and its width is known
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> requestAdOnce());
        }
		
		// This plan adds a button whose link is chosen by devId, with a separate case for 0 to 4
		// and a shared link for any other value.
		if (name.contentEquals("temorxmedo")) {
			Button botao = findViewById(R.id.video_devocional);
			botao.setVisibility(View.VISIBLE);
			botao.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					String link = "";
					switch (devId) {
						case 0:
							link = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=2";
							break;
						case 1:
							link = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=3";
							break;
						case 2:
							link = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=4";
							break;
						case 3:
							link = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=5";
							break;
						case 4:
							link = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=6";
							break;
						default:
							link = "https://www.youtube.com/watch?v=yw9Fi9Nk0RA&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=1";
							break;

					}
					AppUtils.openLink(mContext, link, getString(R.string.devocional_pro));
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner once the activity is destroyed.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other menu item goes to the default handling, while the matching item acts like
		// Back.
		if (item.getItemId() != 16908332) {
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing and resuming the banner follows the activity's own lifecycle.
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
}
