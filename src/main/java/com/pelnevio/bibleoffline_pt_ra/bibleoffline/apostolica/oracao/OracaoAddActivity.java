/*
 * Collects one prayer text and stores it for the signed-in user under "oracao/<uid>" in Firebase
 * Realtime Database. The save menu action calls submitPrayer, which checks the email and the text,
 * then fetches the device's messaging token. Once the token arrives, it builds a PrayerMessage,
 * writes it under a new push key and closes the screen. OracaoAPOActivity reloads in onResume and
 * shows the new entry.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bible.ui.AppUtils;

import app.model.PrayerMessage;

public class OracaoAddActivity extends AppCompatActivity {

    Integer mode;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    /**
     * Root reference set in onCreate; submitPrayer writes beneath it.
     */
    private DatabaseReference database;

    /**
     * Nothing is written unless user.getEmail() and the text are both non-empty; a missing one only
     * shows a message.
     */
    private void submitPrayer() {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();

        // A signed-in user is required, since user.getEmail() is read straight away.
        final FirebaseUser user = mAuth.getCurrentUser();

        final EditText oracao = findViewById(R.id.oracao_texto);

        if (TextUtils.isEmpty(user.getEmail())) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_email), Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(oracao.getText())) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_texto), Snackbar.LENGTH_LONG).show();
        } else {



            // The write waits for the token; if fetching it fails, a snackbar shows the error text
            // and nothing is stored.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(task -> {
                String token = task;


                // The timestamp is negated so later prayers get smaller values: times 1000 and
                // 2000 become -1000 and -2000, and an ascending sort puts the later one first.
                PrayerMessage prayer = new PrayerMessage(
                        oracao.getText().toString(),
                        user.getEmail(),
                        user.getDisplayName(),
                        (System.currentTimeMillis() * -1),
                        false,
                        token, false);



                // push() creates a new unique child key, so each save adds an entry and none is
                // overwritten.
                String key = database.child("oracao").child(user.getUid()).push().getKey();

                database.child("oracao").child(user.getUid()).child(key).setValue(prayer);

                // The screen closes right after setValue is called, without waiting for the write
                // to complete.
                onBackPressed();
            }).addOnFailureListener(e -> Snackbar.make(findViewById(android.R.id.content),
                    e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(),
                    Snackbar.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        mode = preferences.getInt("modo", 0);

        // Same theme rule as the list screen, applied before inflation.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode,true));
        }

        setContentView(R.layout.activity_oracao_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.apo_oracao_));



        database = FirebaseDatabase.getInstance().getReference();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_oracao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The save item is the only path that runs submitPrayer.
            case R.id.action_salvar_oracao:
                submitPrayer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
