/*
 * Lets the user browse external storage, pick a SQLite file and import its verses into the app's
 * own database. onCreate lists the storage root and wires list clicks. A directory click relists
 * through listDirectory, and a file click asks for confirmation and then starts ImportTask in the
 * background. ImportTask replaces the app's "bible" table with the picked file's "Bible" rows in
 * one transaction and, when the row counts match, writes a gzip copy of the app database through
 * backupDatabase. The shared hasError flag carries failures to onPostExecute, which either shows
 * an error dialog or stores the new version name in preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;
import app.database.BibleDbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class FileExploreActivity extends AppCompatActivity {

	final String tag = "maintag";
	TextView pathView;
	/**
	 * Theme mode read from the "modo" preference; a value of 1 or more switches the activity to
	 * the theme AppUtils picks for it.
	 */
	Integer mode;
	BibleDbHelper dbHelper;
	ListView listView;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	File selectedFile;
	/**
	 * displayNames and filePaths are parallel lists: entry i of one names entry i of the other, so
	 * a list click position maps straight to a path.
	 */
	private List<String> displayNames = null;
	private List<String> filePaths = null;
	private String rootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Set by the background import and by backupDatabase, then read on the UI thread in
	 * onPostExecute; only backupDatabase sets it back to false.
	 */
	boolean hasError = false;
	private BackupManager backupManager;
	private Context context;

	/**
	 * Rebuilds both parallel lists and a fresh adapter for path. For
	 * "/storage/emulated/0/Download" the first rows are rootPath and "../" (pointing at
	 * "/storage/emulated/0"), followed by the folder's entries. Directories get a trailing "/"
	 * only in the shown name. If listFiles returns null, as for an unreadable folder, only the two
	 * navigation rows appear.
	 */
	private void listDirectory(String path) {
		pathView.setText(getString(R.string.import_local) + path);
		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();
		File currentDir = new File(path);
		File[] files = currentDir.listFiles();

		// "/" has no parent, so the root gets no navigation rows.
		if (!path.equals("/")) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);

			displayNames.add("../");
			filePaths.add(currentDir.getParent());
		}

		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			filePaths.add(file.getPath());

			if (file.isDirectory())
				displayNames.add(file.getName() + "/");
			else
				displayNames.add(file.getName());

		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,
				R.layout.explorer_row, displayNames);
		listView.setAdapter(fileList);
	}

	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED.
	 */
	private boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Gzips the app's database file, in 1 KB chunks, to "<external files
	 * dir>/<package>/versions/sqlite_<fileName>.jpg". A failing step sets hasError, but the later
	 * steps still run. Every path returns false, so callers learn the outcome only from hasError.
	 */
	public boolean backupDatabase(String fileName) {
		if (isStorageMounted()) { // Se o armazenamento estiver montado
			hasError = false;
			String currentDBPath = getFilesDir().getPath();
			String dbName = getString(R.string.db_name);
			// Trims the last path segment off the files dir, e.g. "/data/data/pkg/files" becomes
			// "/data/data/pkg", so "/databases/<db_name>" can be appended.
			currentDBPath = currentDBPath.substring(0,
					currentDBPath.lastIndexOf("/"));
			currentDBPath = currentDBPath + "/databases" + "/" + dbName;
			InputStream myInput = null;
			try {
				myInput = new FileInputStream(currentDBPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hasError = true;
			}
			
			// The versions folder must exist before FileOutputStream can create the file inside
			// it.
			new File(getApplicationContext().getExternalFilesDir(null).getPath()+ "/" + getPackageName() + "/versions/").mkdirs();
			String backupDBPath = getApplicationContext().getExternalFilesDir(null).getPath()+ "/" + getPackageName() + "/versions/" + "sqlite_" + fileName + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(backupDBPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hasError = true;
            }
			
			GZIPOutputStream os = null;
            try {
                os = new GZIPOutputStream(fos);
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }

			byte[] buffer = new byte[1024];
			int length;
			try {
				// read returns -1 at end of stream, which ends the loop.
				while ((length = myInput.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			try {
                os.flush();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			try {
                // Closing the gzip stream writes its trailer; without it the copy is not a
                // complete gzip file.
                os.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			try {
                myInput.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

		} else {
			hasError = true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        backupManager = new BackupManager(context);
		// --Prefs
		prefs = getSharedPreferences("Options", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		if (mode >= 1) {
			this.setTheme(AppUtils.themeForMode(mode, true));
		}


		setContentView(R.layout.activity_file_explore);
		listView = (ListView) findViewById(R.id.list);

		dbHelper = new BibleDbHelper(this);
		// The database must exist and be open before any ImportTask writes to it; an IOException
		// while creating it becomes an Error and stops the activity.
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

		pathView = (TextView) findViewById(R.id.path);

		pathView.setText(getString(R.string.import_local) + rootPath);

		displayNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		// The first listing starts at the storage root and shows only its entries, built the same
		// way as in listDirectory.
		File externalPath = Environment.getExternalStorageDirectory();
		File currentDir = new File(externalPath, "/");
		File[] files = currentDir.listFiles();

		if (!rootPath.equals(rootPath)) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);

			displayNames.add("../");
			filePaths.add(currentDir.getParent());
		}

		// Any exception while reading entries is swallowed, keeping the rows gathered so far.
		if (files != null) {
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					filePaths.add(file.getPath());
					if (file.isDirectory())
						displayNames.add(file.getName() + "/");
					else
						displayNames.add(file.getName());
				}
			} catch (Exception e) {
			}
		}

		ArrayAdapter<String> fila = new ArrayAdapter<String>(this, R.layout.explorer_row, displayNames);
		listView.setAdapter(fila);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes filePaths, which stays aligned with the adapter's displayNames.
				selectedFile = new File((String) filePaths.get(position));
				if (selectedFile.isDirectory()) {
					if (selectedFile.canRead())
						listDirectory((String) filePaths.get(position));
					else {
						new AlertDialog.Builder(FileExploreActivity.this)
								.setIcon(R.drawable.ic_drawer)
								.setTitle("["
										+ selectedFile.getName()
										+ "] "
										+ getString(R.string.import_dir))
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				} else {
					// Asks for confirmation. On yes, ImportTask gets the absolute path and the
					// bare file name, and that name later becomes the "sqlite_" version key.
					new AlertDialog.Builder(FileExploreActivity.this)
							.setIcon(R.drawable.ic_drawer)
							.setTitle(getString(R.string.import_selecionar))
							.setMessage(getString(R.string.import_selecionar)
									+ " "
									+ selectedFile.getName()
									+ " "
									+ getString(R.string.import_ask))
							.setPositiveButton(getString(R.string.import_selecionar),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											new ImportTask()
													.execute(new String[] {
															selectedFile
																	.getAbsolutePath(),
															selectedFile
																	.getName() });

										}
									}).setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,

												int which) {
											dialog.dismiss();
										}
									}).show();

				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Takes the file path in params[0] and its name in params[1]; progress is published as a
	 * percent string.
	 */
	class ImportTask extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		String fileName;
		private int progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(FileExploreActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelling only closes the dialog, because the cancel listener is empty and the task
			// keeps running.
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(

					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.import_sql));
			progress = 0;
			if (progressDialog != null)
				progressDialog.show();
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				File sqliteFile = new File(params[0]);
				int p = 0;
				fileName = params[1];
				SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(
						sqliteFile, null);

				try {
					// Reads book number, chapter, verse and text from the source's "Bible" table;
					// fewer than 7000 rows counts as an invalid file.
					Cursor c = mydb.query("Bible", new String[] { "Book",
							"Chapter", "Verse", "Scripture" }, null, null,
							null, null, null);
					Log.v("FILEEXPLORER", "Tamanho da Query: " + c.getCount());

					if (c.getCount() >= 7000) {
						SQLiteDatabase myWritableDb = dbHelper
								.getWritableDatabase();
						if (myWritableDb != null) {
							// The task holds its own reference, so closing the helper when the user
							// leaves the screen does not close the database under the import.
							myWritableDb.acquireReference();
							try {
							
							DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
									myWritableDb, "bible");
							myWritableDb.setLockingEnabled(false);
							// Positional VALUES follow the table's own column order, so the
							// bindings must be chapter, row id, book code, text and verse, in that
							// order.
							SQLiteStatement insert = myWritableDb
									.compileStatement(
											"INSERT INTO bible VALUES (?,?,?,?,?);");
							
							
							// The delete and every insert commit together; any exception before
							// setTransactionSuccessful rolls back and keeps the old verses.
							myWritableDb.beginTransaction();
							try {
							// Limpa a Tabela
							myWritableDb.delete("bible", null, null);
							// Importa o Sqlite
							for (int i = 0; i < c.getCount(); i++) {
								// Seleciona o Cursor
								c.moveToPosition(i);
								// Source book numbers start at 1 and getBookCode takes a 0-based
								// index, so book "1" maps to getBookCode(0). A non-numeric value
								// throws and ends in hasError after the rollback.
								String book = AppUtils.getBookCode(Integer
										.valueOf(c.getString(0)) - 1);
								int chapter = Integer.valueOf(c.getString(1));
								int verse = Integer.valueOf(c.getString(2));
								String texto = c.getString(3);
								insert.clearBindings();
								
								insert.bindLong(1, chapter);
								// _id is the source row position plus one, so ids run 1 to count
								// in cursor order whatever the source ids are.
								insert.bindLong(2, i + 1);
								insert.bindString(3, book);
								insert.bindString(4, texto);
								insert.bindLong(5, verse);

								insert.execute();
								// Integer percent of rows done before this one, so with 31102 rows
								// the last row reports (31101*100)/31102 = 99.
								p = (i * 100) / c.getCount();
								publishProgress("" + p);
							}
							myWritableDb.setTransactionSuccessful();
							} finally {
								myWritableDb.endTransaction();
							}
							myWritableDb.setLockingEnabled(true);
							ih.close();
							// Testa se o banco foi corretamente importado
							Cursor check = myWritableDb.query(
									"bible",
									new String[] { "capitulo", "_id",
											"livro", "texto", "versiculo" },
									null, null, null, null, null);
							// A backup is written only when the table holds exactly as many rows
							// as the source cursor.
							if (check.getCount() == c.getCount()) {
								backupDatabase(fileName);
							} else {
								hasError = true;
							}
							} finally {
								myWritableDb.releaseReference();
							}
						}
					} else {
						hasError = true;
					}
				} catch (SQLException e) {

					hasError = true;

				}
				// Reached after success, a short file or an SQLException; other exceptions jump to
				// the outer catch.
				if (mydb != null) {
					mydb.close();
				}

			} catch (Exception e) {

				hasError = true;

			}

			return null;
		}

		/**
		 * Only closes the progress dialog; the database work is not undone.
		 */
		protected void onCancelled(String result) {
			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
			progressDialog.dismiss();
			return;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
				if (hasError) {
					new AlertDialog.Builder(FileExploreActivity.this)
							.setIcon(R.drawable.ic_drawer)
							.setTitle("["
									+ selectedFile.getName()
									+ "] ")
							.setMessage(getString(R.string.import_erro))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				} else {
					// Both keys get the same "sqlite_"+fileName that names the backup file.
					// dataChanged asks Android's backup service to schedule a backup.
					prefsEditor.putString("versaob", "sqlite_" + fileName);
					prefsEditor.putString("sqlite", "sqlite_" + fileName);
					prefsEditor.commit();
					backupManager.dataChanged();
				}
			} catch (Exception e) {
				hasError = true;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			try {
				// values[0] is the percent string from publishProgress; a parse failure marks the
				// import as failed.
				progressDialog.setProgress(Integer.parseInt(values[0]));
			} catch (Exception e) {
				hasError = true;
			}
		}
	}

	@Override
	public void onDestroy() {
		// dbHelper is closed here and in onStop, so close can run twice for one activity.
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
