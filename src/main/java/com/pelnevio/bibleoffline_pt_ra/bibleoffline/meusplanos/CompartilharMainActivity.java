/*
 * Shows a horizontal strip of 366 daily images beside a large preview, and shares the selected
 * day's image through the system chooser. onCreate applies the theme from the "Options"
 * preferences, builds the day list, loads today's image into the preview and scrolls the strip to
 * it. Tapping a strip item rewrites the shared dayOfYear field and reloads the preview. The
 * floating button then fetches the image for dayOfYear into shareTarget, which saves it to a cache
 * file and opens the share sheet. Every image URL is AppUtils.getBaseUrl() plus
 * "/res/drawable/share/pt/" and a file name.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.bible.model.ImageItem;
import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompartilharMainActivity extends AppCompatActivity {

	RecyclerView horizontalRecycler;
	ShareImageAdapter adapter;

	private BackupManager backupManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private CoordinatorLayout coordinator;
	private List<ImageItem> days;

	/**
	 * dayOfYear is 1-based and is the only link between the strip's click handler and
	 * shareDayImage: whatever day was tapped last is the one shared.
	 */
	Integer mode, dayOfYear;
	ImageView profileBackground;
	String bibleVersion;
	Boolean noAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		noAds = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo", 0);
		bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

		// The theme must be set before setContentView, because views inflated afterwards take
		// their colours from it; mode 0 keeps the manifest theme.
		if(mode>=1){
			setTheme(AppUtils.themeForMode(mode, false));
		}
		setContentView(R.layout.activity_compartilhar_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (AppUtils.lightTema(mode)) {
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		}
		coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
		// Guarded because getSupportActionBar() can return null; a missing bar then costs only the
		// up arrow, not the whole screen.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		} catch (Exception e){}
		setTitle(getString(R.string.compartilhar));

		horizontalRecycler = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
		days = buildDays();
		adapter = new ShareImageAdapter(days, this.getApplication());
		LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(CompartilharMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
		horizontalRecycler.setLayoutManager(horizontalLayoutManagaer);
		horizontalRecycler.setAdapter(adapter);

		profileBackground = (ImageView) findViewById(R.id.profileBg);
		// Pattern "D" gives the day of the year from 1 to 366, so 1 February gives 32.
		dayOfYear = Integer.valueOf(new SimpleDateFormat("D").format(new Date()));

		String baseUrl = AppUtils.getBaseUrl();
		Picasso.get()
				.load(baseUrl + "/res/drawable/share/pt/" + dayOfYear + ".jpg")
				.placeholder(R.drawable.degrade_brown)
				.error(R.drawable.degrade_brown)
				.fit()
                .centerInside()
				.into(profileBackground);

		// Adapter positions are zero-based while days start at 1, so day 32 scrolls to position
		// 31.
		horizontalRecycler.scrollToPosition(dayOfYear - 1);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareDayImage();
			}
		});

	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public class ShareImageAdapter extends RecyclerView.Adapter<ShareImageAdapter.ShareImageHolder> {
		List<ImageItem> images = Collections.emptyList();
		Context context;

		/**
		 * Resolved once in the constructor so that binding does not call AppUtils for every row.
		 */
		String baseUrl = "";

		public ShareImageAdapter(List<ImageItem> images, Context context) {
			this.images = images;
			this.context = context;
			this.baseUrl = AppUtils.getBaseUrl();
		}

		@Override
		public ShareImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vertical_menu_compartilhar, viewGroup, false);
			ShareImageHolder topicHolder = new ShareImageHolder(view);
			return topicHolder;
		}

		@Override
		public void onBindViewHolder(ShareImageHolder polygonHolder, final int position) {
			// Each thumbnail is loaded from its item's url field; the gradient drawable shows
			// while loading and also when the load fails.
			Picasso.get()
					.load(baseUrl + "/res/drawable/share/pt/" + images.get(position).url)
					.placeholder(R.drawable.degrade_brown)
					.error(R.drawable.degrade_brown)
					.into(polygonHolder.image);
			// The label is built from 1 January of the current year offset by the position through
			// AppUtils.addDays, so position 0 reads " Jan 01", with a leading space from the
			// pattern. Any exception leaves the recycled label unchanged instead of stopping the
			// bind.
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DATE, 1);
				calendar.set(Calendar.MONTH, 0);
				Date newDate = AppUtils.addDays(calendar.getTime(), position);
				final String date = new SimpleDateFormat(" MMM dd").format(newDate);
				polygonHolder.dateText.setText(date);
			} catch (Exception e) {}
			polygonHolder.dateText.bringToFront();

			polygonHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The final position is captured by the listener, so a tap on position 31
					// makes day 32 both the preview and the image that the share button sends.
					dayOfYear = position+1;
					Picasso.get()
							.load(baseUrl + "/res/drawable/share/pt/" + (position+1) + ".jpg")
							.placeholder(R.drawable.degrade_brown)
							.error(R.drawable.degrade_brown)
							.fit()
                            .centerInside()
							.into(profileBackground);
				}
			});
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		public class ShareImageHolder extends RecyclerView.ViewHolder {

			ImageView image;
			TextView dateText;

			public ShareImageHolder(View itemView) {
				super(itemView);

				image = (ImageView) itemView.findViewById(R.id.imageview);
				dateText = (TextView) itemView.findViewById(R.id.txtview);

			}
		}
	}

	/**
	 * Builds one entry per possible day, 1 to 366, so leap years have an entry for the last day.
	 * Day 5 is built from "5" and "5.jpg".
	 */
	public List<ImageItem> buildDays() {
		List<ImageItem> images = new ArrayList<>();
		for (int i=1; i<=366; i++) {
			images.add(new ImageItem(1, i+"", true, i+".jpg"));
		}
		return images;
	}

	/**
	 * Nothing is shown until the download finishes; the result goes to shareTarget, and a failed
	 * load does nothing visible.
	 */
	protected void shareDayImage() {
		String baseUrl = AppUtils.getBaseUrl();
		Picasso.get()
				.load(baseUrl + "/res/drawable/share/pt/" + dayOfYear + ".jpg")
				.into(shareTarget);
	}

	/**
	 * Kept in a field because Picasso holds targets only weakly; a local anonymous target could be
	 * collected before the bitmap arrives.
	 */
	private Target shareTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			try {

				// The same cache file, toshare.png, is overwritten on each share, so only the most
				// recent image is kept.
				File mFolder = new File(CompartilharMainActivity.this.getApplicationContext().getExternalCacheDir(), "toshare.png");
				// The authority is the package name plus ".provider". getUriForFile throws if no
				// provider with that authority covers the file, and the catch below then only logs
				// the error.
				Uri uri = FileProvider.getUriForFile(CompartilharMainActivity.this.getApplicationContext(), CompartilharMainActivity.this.getApplicationContext().getPackageName() + ".provider", mFolder);
				FileOutputStream fOut = new FileOutputStream(mFolder);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				// The read-permission flag lets the chosen app open the content URI without
				// storage permission of its own.
				Intent shareIntent = new Intent()
						.setAction(Intent.ACTION_SEND)
						.setType("image/*")
						.putExtra(Intent.EXTRA_STREAM, uri)
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) { }

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) { }
	};

}
