/*
 * Lists the books of the Bible and downloads a tapped book's NIV chapter audio through the system
 * DownloadManager into a folder under the app's external files directory. At startup it counts the
 * saved files whose names begin with each book's code. A book is marked as saved when that count
 * equals its chapter count. A tap enqueues one request per missing chapter, puts the row into a
 * progress state and sets the downloading flag. That flag blocks further taps until a completion
 * broadcast reports the last enqueued request as successful or failed. The receiver is registered
 * in onCreate, unregistered in onDestroy, and meanwhile updates the row's percentage from the
 * files on disk.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.Manifest;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.snackbar.Snackbar;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.VersionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NivLiveListDownload extends AppCompatActivity {
	String versionCode;

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;

	private DownloadManager downloadManager;
	/**
	 * Each enqueue in the tap loop overwrites this value, so it holds only the most recent
	 * request: the book's last missing chapter.
	 */
	private long downloadId;
	VersionAdapter adapter;
	/**
	 * Static list of row items. Each onCreate replaces it with a new list, and the tap handler and
	 * the receiver then replace single entries before notifying the adapter.
	 */
	private static List<CardItem2> bookItems;

	String currentBook;
	BroadcastReceiver downloadReceiver;
	RecyclerView recyclerView;

	String[] bookAbbreviations;
	String[] bookNames;
	/**
	 * Maps a list position to a book index. onCreate fills it as the identity, so position i is
	 * book i.
	 */
	Integer[] bookOrder;
	/**
	 * A value of 1 means every chapter file of that book was found on disk at startup.
	 */
	Integer[] downloadedFlags;
	/**
	 * True from the first enqueue for a book until the receiver sees the tracked request succeed
	 * or fail. While it is true, a tap cannot start a second book.
	 */
	boolean downloading;
	int themeMode;
	int sortMode;
	/**
	 * Row position of the book being downloaded. The receiver uses it because currentBook holds
	 * only the book code.
	 */
	int currentBookIndex;
	/**
	 * Chapter count of the book being downloaded. The receiver divides by it to get the
	 * percentage.
	 */
	int chapterCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backupManager = new BackupManager(this);
		preferences = getSharedPreferences("Options", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		themeMode = preferences.getInt("modo", 0);
		// setTheme must run before setContentView to affect the inflated views. Mode 0 keeps the
		// activity's default theme.
		if (themeMode >= 1) {
			setTheme(AppUtils.themeForMode(themeMode, true));
		}
		setContentView(R.layout.livrolistanofab);
		try {
			// getSupportActionBar returns null when the theme has no action bar. The resulting
			// exception is swallowed, and the screen simply has no up arrow.
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
		setTitle(getString(R.string.nivtextmenu));
		currentBook = preferences.getString("livro", "01O");
		versionCode = preferences.getString("versaob",
				getString(R.string.versaob));
		bookNames = AppUtils.getBookNames(versionCode, this);
		// The number of books comes from the names for the chosen version, so bookOrder and
		// downloadedFlags are sized to match.
		bookOrder = new Integer[bookNames.length];
		downloadedFlags = new Integer[bookNames.length];
		sortMode = preferences.getInt("sort", 0);
		chapterCount = 0;
		currentBookIndex = 0;
		downloading = false;

		preferences.getInt("tabcapo", 0);
		if (AppUtils.isPortuguese(versionCode))
			bookAbbreviations = getResources().getStringArray(R.array.ablivros_pt);
		else
			bookAbbreviations = getResources().getStringArray(R.array.ablivros_en);

		for (int i = 0; i < bookNames.length; i++) {
			bookOrder[i] = i;
			downloadedFlags[i] = 0;
		}

		File getExternalFilesDir = getApplicationContext().getExternalFilesDir(null);
		// Folder holding the downloaded audio files
		File source = new File(getExternalFilesDir, "/" + getPackageName() + "/niv/mp3/");

		// listFiles returns null when the folder does not exist yet. In that case every book keeps
		// the download icon.
		File[] listIn = source.listFiles();
		if (listIn != null) {
			int total = 0;
			for (int i = 0; i < bookNames.length; i++) {

				// Chapter files are named code + "_" + n + ".mp3", so a file belongs to a book
				// when its first three characters equal the book code. A book with 3 chapters and
				// all three files on disk counts 3, matches capFoco and is marked saved.
				String livroFoco = AppUtils.getBookCode(i);
				int capFoco = AppUtils.getChapterCount(livroFoco);
				total = 0;
				for (int z = 0; z < listIn.length; z++) {
					String temp = listIn[z].getName().substring(0, 3);
					if (temp.contentEquals(livroFoco)) {
						total++;
					}
				}
				Log.v("Audios Total: ", String.valueOf(total) + " - Deveria: " + capFoco);
				// Only an exact match marks the book; a partly downloaded book keeps flag 0 and
				// the download icon.
				if (total == capFoco) {
					downloadedFlags[i] = 1;
				}
			}
		}
		recyclerView = (RecyclerView) findViewById(R.id.myList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(RecyclerView.VERTICAL);

		// Scrolls the last-read book's row to the top. With sortMode 1 the position is looked up
		// in bookOrder, which is the identity here, so the position stays the same.
		int posicao = AppUtils.getBookIndex(currentBook);
		if (sortMode == 1)
			posicao = Arrays.asList(bookOrder).indexOf(posicao);
		Log.v("Array :", " " + posicao);
		llm.scrollToPositionWithOffset(posicao, 0);
		recyclerView.setLayoutManager(llm);

		bookItems = new ArrayList<CardItem2>();
		for (int i = 0; i < bookNames.length; i++) {
			CardItem2 book = new CardItem2();
			book.name = bookNames[i];
			// Idle rows get kind 20 + i, while rows in the download state use 21.
			book.kind = (byte) (20 + i);
			Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getTheme());
			if (downloadedFlags[i] == 1) {
				icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
			}
			// Theme mode 1 tints every row icon white.
			if (themeMode == 1) {
				icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
			}
			book.icon = icon;
			// Idle rows get total 4. A row in progress switches to width 4 and total 0, and the
			// receiver restores width 0 and total 4 when the download ends.
			book.total = 4;
			bookItems.add(book);
		}
		adapter = new VersionAdapter(bookItems, new VersionAdapter.VersionSelectListener() {
			@Override
			public void onItemSelected(View view, int position) {
				// Below Android M (API 23) permissions are granted at install, so the runtime
				// check is bypassed there.
				if (ContextCompat.checkSelfPermission(NivLiveListDownload.this,
						android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						|| Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Storage permission has been granted.
					Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");
					try {
						if (!downloading) {
							// The row position is mapped through bookOrder to a book index before
							// the code and chapter count are looked up.
							currentBook = AppUtils.getBookCode(bookOrder[position]);
							chapterCount = AppUtils.getChapterCount(currentBook);
							Log.v("Toquei", "Toquei Livro: " + position + " - " + chapterCount);
							downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
							boolean sendCommand = false;
							// Chapters are numbered from 1, and only files that are absent get
							// enqueued, so a partly saved book fetches just the rest. A complete
							// book enqueues nothing, sendCommand stays false and the row is left
							// as it is.
							for (int i = 1; i <= chapterCount; i++) {
								File getExternalFilesDir = getApplicationContext().getExternalFilesDir(null);
								File archIn = new File(getExternalFilesDir, "/" + getPackageName() + "/niv/mp3/" + currentBook + "_" + i + ".mp3");
								if (!archIn.exists()) {
									Log.v("Vou baixar: ", currentBook + "_" + i + ".mp3");
									sendCommand = true;
									String mp3_url = AppUtils.getBaseUrl();
									Uri Download_Uri = Uri.parse(mp3_url + "/audio/niv/16/" + currentBook + "_" + i + ".mp3");
									DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
									// The destination subfolder and file name match the path that
									// exists() checks here and in the receiver, so a finished
									// chapter counts as present.
									request.setDestinationInExternalFilesDir(getApplicationContext(), getPackageName() + "/niv/mp3/", currentBook + "_" + i + ".mp3");
									request.setTitle(bookNames[position] + " " + i);
									downloadId = downloadManager.enqueue(request);
								}
							}
							// Runs only when at least one request was enqueued. It records the
							// row, shows it at 0 percent and locks out further taps.
							if (sendCommand) {
								currentBookIndex = position;
								CardItem2 book = new CardItem2();
								book.name = bookNames[position];
								book.kind = (byte) (21);
								Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
								if (themeMode == 1) {
									icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
								book.icon = icon;
								book.width = 4;
								book.total = 0;
								book.index = 0;
								bookItems.set(position, book);
								adapter.notifyDataSetChanged();
								downloading = true;
							}
						} else {
							// A tap during a download only shows a message; it enqueues nothing.
							Snackbar.make(view, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}

				} else {
					// The tap itself is not retried after the permission result, so the user must
					// tap the book again.
					requestStoragePermission();
				}

			}
		});
		try {
			recyclerView.setAdapter(adapter);
		} catch (Exception e) {
		}
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					// Every completion broadcast is handled, but the status is read for the stored
					// downloadId only.
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
						intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(NivLiveListDownload.this.downloadId);
						Cursor c = null;
						c = downloadManager.query(query);
						if (c.moveToFirst()) {
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

							// Still downloading: show how much of the book is already saved
							if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
								int downloaded = 0;
								for (int i = 1; i <= chapterCount; i++) {
									File getExternalFilesDir = getApplicationContext().getExternalFilesDir(null);
									File archIn = new File(getExternalFilesDir, "/" + getPackageName() + "/niv/mp3/" + currentBook + "_" + i + ".mp3");
									if (archIn.exists()) {
										Log.v("mp3 existe: ", currentBook + "_" + i + ".mp3");
										downloaded++;
									}
								}
								int percent = downloaded * 100 / chapterCount;
								Log.v("mp3: ", "" + percent);
								CardItem2 book = new CardItem2();
								book.name = bookNames[currentBookIndex];
								book.kind = (byte) (21);
								Drawable icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
								if (themeMode == 1) {
									icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
								book.icon = icon;
								book.width = 4;
								book.total = 0;
								book.index = percent;
								// Only the row of the book being downloaded is replaced.
								bookItems.set(currentBookIndex, book);
								adapter.notifyDataSetChanged();
							}

							// 8 is DownloadManager.STATUS_SUCCESSFUL. Finishing or failing the last
							// enqueued request ends the row's progress and allows another book to be tapped.
							if (8 == (c.getInt(columnIndex)) || c.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {
								CardItem2 book = new CardItem2();
								book.name = bookNames[currentBookIndex];
								book.kind = (byte) (21);
								// A failed book keeps the download icon, so it is not shown as saved.
								Drawable icon = VectorDrawableCompat.create(getResources(), c.getInt(columnIndex) == DownloadManager.STATUS_FAILED ? R.drawable.ic_cloud_download_black_24dp : R.drawable.ic_save_black_24dp, getTheme());
								if (themeMode == 1) {
									icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
								}
								book.icon = icon;
								book.width = 0;
								book.total = 4;
								bookItems.set(currentBookIndex, book);
								adapter.notifyDataSetChanged();
								// Clears the lock so another book can be tapped.
								downloading = false;
							}
						}
						// Closes the query cursor once its first row has been read.
						c.close();
					}
				} catch (Exception e) {
				}
			}

		};
		// Receives completion broadcasts for the whole activity lifetime; onDestroy undoes this
		// registration.
		registerReceiver(downloadReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_nivdownload, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must pair with the registerReceiver call in onCreate.
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * Requests the Storage permission.
	 * If the permission has been denied previously, a SnackBar will prompt the user to grant the
	 * permission, otherwise it is requested directly.
	 */
	private void requestStoragePermission() {
		Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");
		if (ActivityCompat
				.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// For example if the user has previously denied the permission.
			Log.i("NivLiveListDownload", "Displaying Storage permission rationale to provide additional context.");
			// -2 is Snackbar.LENGTH_INDEFINITE, so the rationale stays until its action is tapped
			// or it is dismissed.
			Snackbar.make(recyclerView, R.string.permission_storage_rationale,
					-2).setAction(R.string.changelog_ok_button,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Request the permission.
							try {
								// Request code 0 is the code that onRequestPermissionsResult
								// handles.
								requestPermissions(
										new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
										0);
							} catch (Exception e) {
							}
						}
					}).show();
		} else {
			// Storage permission has not been granted yet. Request it directly.
			requestPermissions(
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// Deletes every file in the audio folder, then finishes and restarts the activity so
			// all rows are rebuilt with download icons. If the folder is missing, nothing is
			// deleted and the screen stays as it is.
			case R.id.erasehistory: {
				File getExternalFilesDir = getApplicationContext().getExternalFilesDir(null);
				// Folder holding the downloaded audio files
				File source = new File(getExternalFilesDir, "/" + getPackageName() + "/niv/mp3/");

				File[] listIn = source.listFiles();
				if (listIn != null) {
					for (int i = 0; i < listIn.length; i++) {
						listIn[i].delete();
					}
					finish();
					startActivity(getIntent());
				}
				return true;
			}
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
		// Only request code 0 is handled here; other codes go to the superclass.
		if (requestCode == 0) {
			// Received permission result for Storage permission.
			Log.i("NivLiveListDownload", "Received response for Storage permission request.");

			// Check if the only required permission has been granted
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Storage permission has been granted, preview can be displayed
				Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
				// A grant only shows a message; the user taps a book again to start the download.
				Snackbar.make(recyclerView, R.string.permision_available_storage, Snackbar.LENGTH_SHORT).show();

			} else {
				Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
				Snackbar.make(recyclerView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();

			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Opens the system's list of downloads through ACTION_VIEW_DOWNLOADS.
	 */
	public void showDownload(View view) {
		Intent intent = new Intent();
		intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		this.startActivity(intent);
	}

}
