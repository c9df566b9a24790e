/*
 * Shows a leaderboard of the top 20 game players. onCreate applies the saved theme, sets up a
 * one-column vertical list and calls loadRanking. loadRanking asks the Firebase Realtime Database
 * for the 20 entries under jogos/users with the highest pontuacaop. The query returns them in
 * ascending order, so the list is reversed before a new RankingAdapter receives it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.bible.model.UserScore;

import app.bible.ui.AppUtils;
import app.bible.ui.RankingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRankingActivity extends AppCompatActivity {

    Integer mode;
    RecyclerView recyclerView;
    private RankingAdapter adapter;
    private DatabaseReference database;
    ProgressBar progressBar;
    private List<UserScore> scores;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Boolean noAds;

    /**
     * orderByChild with limitToLast(20) returns the last 20 entries by ascending pontuacaop, which
     * are the highest scores. Reversing puts the best first, so 10, 40, 90 becomes 90, 40, 10.
     * Each call replaces both the scores list and the adapter. The spinner shows while loading and
     * hides on success or cancellation.
     */
    protected void loadRanking() {
        progressBar.setVisibility(View.VISIBLE);
        database.child("jogos").child("users").orderByChild("pontuacaop").limitToLast(20).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                scores = new ArrayList<>();
                for (final DataSnapshot itemSnapshot : snapshot.getChildren()) {
                    // Each user node is mapped to a UserScore in query order before the reversal
                    // below.
                    UserScore score = itemSnapshot.getValue(UserScore.class);
                    scores.add(score);
                }
                Collections.reverse(scores);
                adapter = new RankingAdapter(scores, GameRankingActivity.this);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Backup
        backupManager = new BackupManager(this);

        //Editor de Lembrancas
        prefs = getSharedPreferences("Options",0);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads",false);

        mode = prefs.getInt("modo", 0);
        // The theme has to be set before setContentView; mode 0 keeps the default theme.
        if (mode>=1) {
            this.setTheme(AppUtils.themeForMode(mode, true));
        }

        if (noAds) {
            setContentView(R.layout.activity_game_ranking);
        } else {
            setContentView(R.layout.activity_game_ranking);
        }

        //Carrega o recycler
        recyclerView = (RecyclerView) findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        // A one-column grid in vertical orientation lays the entries out as a single list.
        LinearLayoutManager manager = new GridLayoutManager(this,1);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Must be set before loadRanking, which queries it at once.
        database = FirebaseDatabase.getInstance("https://quiz-database.example/").getReference();
        loadRanking();
    }
}
