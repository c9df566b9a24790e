/*
 * Lets a signed-in Firebase user back up the "Options" preferences to Firebase Storage under
 * MySharedPreferences/<uid>/MySharedPreferences.txt, and restore them later. onCreate fetches the
 * stored file's metadata; a non-null metadata field means a backup exists. That field decides
 * whether restore is offered and whether a new backup asks before overwriting. A backup turns
 * every preference value into a string inside one JSON object. A restore downloads that object,
 * and RestoreTask writes each value back with a type inferred from its key name. A banner ad is
 * shown unless "compra_noads" is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.bible.ui.AppUtils;

import com.google.firebase.storage.OnProgressListener;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {

    private String logTag = "Firebase";

    private Context context;
    private BackupManager backupManager;
    private StorageReference storageRoot;
    private StorageMetadata metadata;
    private StorageReference backupRef;

    byte[] backupBytes;

    private LinearLayout profileLayout;
    private TextView titleView;
    private TextView emailView;
    private TextView nameView;
    private TextView lastBackupView;
    private Button restoreButton;
    private Button backupButton;
    private ProgressBar progressBar;

    private FirebaseAuth auth;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    private ProgressDialog saveDialog;
    private ProgressDialog restoreDialog;
    private FrameLayout adContainer;
    private AdView adView;
    private Boolean adLoaded = false;

    Integer themeMode;
    Boolean noAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for preferences and the BackupManager. Dialogs and
        // builders use the activity instead, because they need a window.
        context = getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        noAds = prefs.getBoolean("compra_noads", false);

        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_profile);

        // getSupportActionBar() returns null when the theme has no action bar. The catch absorbs
        // the resulting exception, so the screen still opens without an up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        titleView = findViewById(R.id.profile_title);
        emailView = findViewById(R.id.profile_email);
        nameView = findViewById(R.id.profile_name);
        lastBackupView = findViewById(R.id.profile_last_backup);

        titleView.setText(R.string.profile_title_logged_in);

        backupButton = findViewById(R.id.backup_button);
        restoreButton = findViewById(R.id.restore_button);

        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);

        profileLayout = findViewById(R.id.profile_layout);
        profileLayout.setVisibility(View.VISIBLE);

        backupButton.setOnClickListener(backupClickListener);
        restoreButton.setOnClickListener(restoreClickListener);

        auth = FirebaseAuth.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        storageRoot = FirebaseStorage.getInstance().getReference();

        // backupRef is only assigned here, so backup and restore rely on a user being signed in
        // when the screen opens.
        if (user != null) {
            showUserInfo(user);
            backupRef = storageRoot.child("MySharedPreferences").child(user.getUid()).child("MySharedPreferences.txt");
            Log.v(logTag, "StoregeMetadata: " + backupRef.toString());
            // The lookup is asynchronous, and until a listener runs, metadata stays null. Tapping
            // restore before then does nothing, and tapping backup uploads without asking for
            // confirmation.
            backupRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    metadata = storageMetadata;
                    Log.v(logTag, "Metadata: " + metadata.toString());
                    Log.v(logTag, "Metadata: " + metadata.getUpdatedTimeMillis());
                    progressBar.setVisibility(View.GONE);
                    // getUpdatedTimeMillis is epoch milliseconds. Date's toString renders it in
                    // the device's default time zone.
                    Date lastModifed = new Date(metadata.getUpdatedTimeMillis());
                    lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + lastModifed);
                    profileLayout.setVisibility(View.VISIBLE);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Firebase fails this call when no object exists at the path, among other
                    // errors. Each failure is treated as "no backup", which disables restore.
                    metadata = null;
                    Log.v(logTag, "Metadata E: " + e.toString());
                    progressBar.setVisibility(View.GONE);
                    lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + getString(R.string.profile_last_backup_no));
                    profileLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // noAds comes from the "compra_noads" preference. When it is true, adView stays null, and
        // the lifecycle methods below skip the ad.
        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // A global layout listener fires on every layout pass and is never removed here.
            // loadAdOnce's flag makes sure only the first pass triggers a request, once the window
            // width is known.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> loadAdOnce()
            );
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        // The ad is resumed before super.onResume. onPause pauses it after super.onPause, and
        // onDestroy destroys it before super.onDestroy.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * adLoaded is set before loadAd runs, so later layout passes return immediately even while the
     * first request is still loading.
     */
    private void loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    private void loadAd() {
        AdSize adSize = computeAdSize();
        adView.setAdUnitId(getString(R.string.banner_vazios));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, which is what the
     * adaptive banner API takes. For example, 1080 px at density 2.625 gives (int) 411.4 = 411 dp.
     * The banner is then sized for that width in the current orientation.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int adWidth = (int) (displayMetrics.widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Restore is only offered once a backup's metadata has been found. With metadata null, the tap
     * is ignored. Otherwise the user must confirm, because the stored values replace the local
     * ones.
     */
    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (metadata != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        restoreBackup();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setMessage(R.string.profile_dialog_restore_msg).setTitle(R.string.profile_dialog_restore_title);

                builder.create().show();
            }
        }
    };

    /**
     * With no known backup, the upload starts straight away. When one exists, the user confirms
     * first, because the upload replaces the stored file.
     */
    private View.OnClickListener backupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (metadata == null) {
                backupPreferences();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);

                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backupPreferences();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setMessage(R.string.profile_dialog_backup_msg).setTitle(R.string.profile_dialog_backup_title);
                builder.create().show();
            }
        }
    };

    /**
     * The context, BackupManager, preferences and editor are recreated here before the download
     * starts. onPreExecute creates them again for the task itself.
     */
    private void restoreBackup() {
        context = getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // 1024 * 1024 * 5 = 5,242,880 bytes. getBytes fails, and goes to the failure listener, if
        // the stored file is bigger than this.
        final long ONE_MEGABYTE = 1024 * 1024 * 5;
        backupRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    // The backup was written as UTF-8 JSON, so it is decoded the same way. The
                    // string is then parsed and written back on a background thread.
                    String teste = new String(bytes, "UTF-8");
                    new RestoreTask().execute(teste);
                } catch (UnsupportedEncodingException e) {
                    Log.v("score", "Erro the encoding");
                    restoreDialog.dismiss();

                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.mprofile_dialog_restore_error),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The restore dialog only exists once a restore task has started
                if (restoreDialog != null) {
                    restoreDialog.dismiss();
                }
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.mprofile_dialog_restore_error),
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Parses the downloaded JSON and writes its entries into the preferences editor. onPreExecute
     * runs on the UI thread and creates the progress dialog and a fresh editor. doInBackground
     * fills the editor and commits it. onProgressUpdate and onPostExecute move the dialog's bar.
     */
    class RestoreTask extends AsyncTask<String, String, String> {
        private boolean running = false;
        private int progress = 0;

        @Override
        protected String doInBackground(String... params) {
            String BackupJSON = params[0];
            try {
                JSONObject jObject = new JSONObject(BackupJSON);
                // names() and toJSONArray(names) list keys and their values in the same order, so
                // index i pairs a key with its own value.
                JSONArray jArray = jObject.names();
                JSONArray jValues = jObject.toJSONArray(jArray);

                for (int i = 0; i < jObject.names().length(); i++) {
                    String keyRecovered = jArray.get(i).toString();
                    String valueRecovered = jValues.get(i).toString();
                    // Percentage done before this entry. For example, with 200 keys, entry 50
                    // reports 50 * 100 / 200 = 25. The last entry reports 199 * 100 / 200 = 99;
                    // onPostExecute sets 100.
                    String prog =  i * 100 / jObject.names().length() + "";
                    publishProgress(prog);

                    // Every value was saved as a string, so the type is recovered from the key
                    // name alone. These are matched by substring, and any key that fits no group
                    // below is not restored. When a key fits more than one group, the later put on
                    // the editor replaces the earlier one.
                    if (keyRecovered.contains("cores_") ||
                            keyRecovered.contains("anotacoes_") ||
                            keyRecovered.contains("bookmark_") ||
                            keyRecovered.contains("plano_livro") ||
                            keyRecovered.contains("i_plano_r_sel") ||
                            keyRecovered.contains("plano_duracao") ||
                            keyRecovered.contains("MarkerAmarelo") ||
                            keyRecovered.contains("MarkerVermelho") ||
                            keyRecovered.contains("MarkerVerde") ||
                            keyRecovered.contains("MarkerAzul") ||
                            keyRecovered.contains("MarkerLaranja") ||
                            keyRecovered.contains("MarkerRosa") ||
                            keyRecovered.contains("MarkerRoxo") ||
                            keyRecovered.contains("namemarker_")) {
                        prefsEditor.putString(keyRecovered, valueRecovered);
                    }

                    if (keyRecovered.contains("readtotal_") ||
                            keyRecovered.contains("plano_inicial_dia") ||
                            keyRecovered.contains("plano_inicial_mes") ||
                            keyRecovered.contains("plano_inicial_ano") ||
                            keyRecovered.contains("plano_final_dia") ||
                            keyRecovered.contains("plano_final_mes") ||
                            keyRecovered.contains("plano_final_ano") ||
                            keyRecovered.contains("plano_cap") ||
                            keyRecovered.contains("plano_month")) {
                        // A value that is not a whole number throws here. The outer catch then
                        // reports an error before commit runs, so none of this restore's changes
                        // are saved.
                        prefsEditor.putInt(keyRecovered, Integer.valueOf(valueRecovered));
                    }

                    // A string set was saved through its toString, for example "[#fff, #000]".
                    // Stripping the brackets and splitting on ", " gives {"#fff", "#000"}. For
                    // "[]" the stripped string is empty; splitting it would give one empty
                    // element, so the isEmpty check leaves the set empty instead.
                    if (keyRecovered.contentEquals("coresCustom")) {
                        try {
                            String mystring = valueRecovered;
                            mystring = mystring.substring(1, mystring.length() - 1);
                            String[] strArr = mystring.split(", ");
                            Set myset = new HashSet();
                            if (!mystring.isEmpty()) {
                                Collections.addAll(myset, strArr);
                            }
                            prefsEditor.putStringSet("coresCustom", myset);
                        } catch (Exception e) {

                        }
                    }

                    // The "_date" check comes first, so a key that also contains one of the
                    // boolean markers is still stored as a long.
                    if (keyRecovered.contains("_date")) {
                        prefsEditor.putLong(keyRecovered, Long.parseLong(valueRecovered));
                    } else if (keyRecovered.contains("read_") ||
                            keyRecovered.contains("all365day_") ||
                            keyRecovered.contains("nt90day_") ||
                            keyRecovered.contains("ot90day_") ||
                            keyRecovered.contains("greatmiracles_") ||
                            keyRecovered.contains("famouspsalms_") ||
                            keyRecovered.contains("strongwomen_") ||
                            keyRecovered.contains("mt28day_") ||
                            keyRecovered.contains("thegospels_") ||
                            keyRecovered.contains("easter7day_") ||
                            keyRecovered.contains("easter40day_")) {
                        prefsEditor.putBoolean(keyRecovered, Boolean.valueOf(valueRecovered));
                    }
                }
                // commit writes all the puts at once and only after the whole loop. dataChanged
                // then asks the Android backup service to schedule its own backup of the new
                // values.
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.d("score", jObject.keys().toString());
                restoreDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.mprofile_dialog_restore_sucfull),
                        Snackbar.LENGTH_LONG).show();
            } catch (Throwable t) {
                restoreDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.mprofile_dialog_restore_error),
                        Snackbar.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            try {
                restoreDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The loop's last progress value stays below 100, so the bar is completed here
                // before the dialog closes.
                restoreDialog.setProgress(100);
                restoreDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
            try {
                restoreDialog.setProgress(Integer.parseInt(text[0]));
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is created here, on the UI thread, before doInBackground runs.
                // restoreBackup's failure listener checks it for null because no task may have
                // started yet.
                restoreDialog = new ProgressDialog(BackupActivity.this);
                restoreDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                restoreDialog.setCancelable(true);
                restoreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                restoreDialog.setMessage(getString(R.string.mprofile_dialog_restore_msg));
                if (restoreDialog != null) {
                    restoreDialog.show();
                }
                restoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // doInBackground writes into prefsEditor, so a new editor is made here for each
                // task.
                context = getApplicationContext();
                backupManager = new BackupManager(context);
                prefs = context.getSharedPreferences("Options", MODE_PRIVATE);
                prefsEditor = prefs.edit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The email is always shown. The name view keeps its layout text when the account has no
     * display name.
     */
    private void showUserInfo(FirebaseUser user) {
        if (user != null) {
            emailView.setText(user.getEmail());

            String name = user.getDisplayName();
            if (name != null) {
                nameView.setText(name);
            }
        }
    }

    /**
     * Every non-null preference is serialized as key to value.toString() in one JSON object, so
     * type information is lost. Sets become "[a, b]", and numbers and booleans become their
     * decimal or "true"/"false" text. RestoreTask's key patterns rebuild the types from these
     * strings. The UTF-8 bytes replace the file at backupRef.
     */
    public void backupPreferences() {

        saveDialog = new ProgressDialog(BackupActivity.this);
        saveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        saveDialog.setCancelable(true);
        saveDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        saveDialog.setMessage(getString(R.string.mprofile_dialog_save_msg));
        if (saveDialog != null) {
            saveDialog.show();
        }
        saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        context = getApplicationContext();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", MODE_PRIVATE);

        try {
            Map<String, ?> allPrefs = prefs.getAll();
            JSONObject jObject = new JSONObject();
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                Object valueObject = entry.getValue();
                // Entries with a null value are left out of the backup.
                if (valueObject != null) {
                    Log.d("score1", entry.getKey() + " " + valueObject.toString());
                    jObject.put(entry.getKey(), valueObject.toString());
                }
            }
            backupBytes = jObject.toString().getBytes("UTF-8");

            UploadTask uploadTask = backupRef.putBytes(backupBytes);
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    try {
                        saveDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content),
                                getString(R.string.profile_last_backup_error),
                                Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        saveDialog.dismiss();
                        // Storing the new metadata enables restore and makes the next backup ask
                        // for confirmation, without fetching the metadata again.
                        metadata = taskSnapshot.getMetadata();
                        Date lastModifed = new Date(taskSnapshot.getMetadata().getUpdatedTimeMillis());
                        lastBackupView.setText(getString(R.string.profile_last_backup) + "\n" + lastModifed);
                    } catch (Exception e) {

                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        // The product is computed in long before the division. For example, 3000
                        // of 12000 bytes gives 300000 / 12000 = 25.
                        Integer uploadprogress = (int) (100 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                        saveDialog.setProgress(uploadprogress);
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {
            // This catch covers the JSON building and encoding, and the upload setup. It closes
            // the dialog that was already shown and reports a backup error.
            try {
                if (saveDialog != null) saveDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.profile_last_backup_error),
                        Snackbar.LENGTH_LONG).show();
            } catch (Exception e2) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed(); // Backs to previous activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
