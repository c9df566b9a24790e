/*
 * Builds the quiz game menu: it shows the signed-in user's photo and overall score and lists the
 * quiz themes for the device language from the Firebase Realtime Database. For each theme it also
 * reads the user's saved progress. loadThemes fills the shared themes list and creates the
 * adapter; each per-theme read later patches its matching entry by id, refreshes the adapter and
 * calls loadUserScore, which copies the overall score into every theme and animates the score
 * view. A banner ad loads once after the first layout pass unless the no-ads purchase flag is set,
 * and it follows the activity's pause, resume and destroy. The options menu opens
 * GameRankingActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.model.QuizResult;
import app.bible.model.UserScore;

import app.bible.ui.AppUtils;
import app.bible.ui.CircleTransform;

import app.cards.GameListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameMainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Shared by the adapter and every database callback. Each loadThemes result replaces it with a
     * new list, and the per-theme callbacks index into whichever list is current.
     */
    private List<QuizResult> themes;
    TextView scoreView;
    ImageView profileImage;
    private GameListAdapter adapter;
    ProgressBar progressBar;
    private FrameLayout adContainer;
    private AdView adView;
    private DatabaseReference database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Integer mode;
    String bibleVersion;
    Boolean noAds;
    String email;
    String displayName;
    FirebaseUser user;
    /**
     * Guards requestAdOnce, because the global layout listener that calls it fires on every layout
     * pass.
     */
    private Boolean adRequested = false;

    /**
     * Writes each intermediate integer plus the result label into tv over duration milliseconds,
     * counting from initialValue to finalValue.
     */
    private void animateScore(int initialValue, int finalValue, final TextView tv, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv.setText(String.format("%s %s",animation.getAnimatedValue().toString(),getString(R.string.tab_jogos_result)));
            }
        });
        valueAnimator.start();
    }

    /**
     * Reads the user's node under jogos/users once. When it maps to a UserScore, its pontuacaop is
     * copied into pontuacaopT on every loaded theme. The adapter is then refreshed and the score
     * view counts up to the score cast to int, so 42.7 shows 42. Needs a non-null user and an
     * existing adapter; both hold at its only caller, a per-theme callback started after the
     * signed-in check and answered after the adapter was set.
     */
    private void loadUserScore() {
        database.child("jogos").child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                UserScore userScore = snapshot.getValue(UserScore.class);
                if (userScore != null) {
                    for (int i=0; i<themes.size(); i++) {
                        themes.get(i).pontuacaopT = userScore.pontuacaop;
                    }
                }
                adapter.notifyDataSetChanged();
                // hasChild checks the raw snapshot; without a pontuacaop child the view animates
                // from 0 to 0.
                if (snapshot.hasChild("pontuacaop")) {
                    animateScore(0,(int)userScore.pontuacaop,scoreView,500);
                } else {
                    animateScore(0,0,scoreView,500);
                }
            }

            // A cancelled read leaves the score view and the themes unchanged.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Converts the display width from pixels to density-independent pixels (1080 px at density 3.0
     * gives 360), then asks for an anchored adaptive banner of that width for the current
     * orientation.
     */
    private AdSize buildAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the ad size with the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loading waits for the first layout pass, so the container already has its size; the flag
     * drops every later call.
     */
    private void requestAdOnce() {
        if (!adRequested) {
            adRequested = true;
            loadBannerAd();
        }
    }

    /**
     * The ad unit id and size must be set on adView before loadAd. adView exists only when noAds
     * is false, which is also the only case that registers the layout listener leading here.
     */
    private void loadBannerAd() {
        // Create an ad request.
        AdSize adSize = buildAdSize();

        // Start loading the bannered ad.
        adView.setAdUnitId(getString(R.string.banner_versoes));

        adView.setAdSize(adSize);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Start loading the ad in the background.
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
    }

    /**
     * Takes the photo, name and email from the current Firebase user and logs them. Linked
     * providers are then scanned: a provider whose id contains the fixed social-login host
     * replaces the photo URL when the user had none or its URL lacks the fixed storage host, and
     * with several matches the last one wins. Picasso loads any resulting URL cropped to a circle,
     * and shows a generic account icon on error. With no user nothing changes.
     */
    private void loadProfile() {
        Uri photoUrl;
        if (user!=null) {
            photoUrl = user.getPhotoUrl();
            displayName = user.getDisplayName();
            email = user.getEmail();
            Log.v("gamesmain",user.getEmail() + " " + user.getDisplayName() + " " + user.getProviderId());

            for (UserInfo profile: user.getProviderData())  {
                Log.v("gamesmain",profile.getEmail() + " " + profile.getDisplayName() + " " + user.getProviderId());
                if (profile.getProviderId().contains("facebook.com") && (photoUrl == null || !photoUrl.toString().contains("photo-storage.example"))) {
                    photoUrl = profile.getPhotoUrl();
                }

            }
            if (photoUrl!=null) {
                Picasso.get().load(photoUrl).transform(new CircleTransform()).into(profileImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.v("gamesmain","Carreguei a imagem ");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.v("gamesmain","Deu pau na imagem");
                        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),R.drawable.ic_account_circle_black_24dp,getTheme());
                        profileImage.setImageDrawable(drawable);
                    }
                });
            }
        }

    }

    /**
     * Maps the device language to a theme folder: pt and es are kept, and any other language falls
     * back to en. The themes under jogos/temas/<lang> are read once. Each child becomes a
     * QuizResult appended to a fresh list, and for a signed-in user a one-shot read of
     * jogos/users/<uid>/<theme key> starts for it. The adapter is set after the loop, before any
     * of those reads can answer.
     */
    public void loadThemes() {
        String locale = Locale.getDefault().getLanguage();
        String newlocale;
        if (locale.contentEquals("pt")) {
            newlocale = "pt";
        } else if (locale.contentEquals("es")){
            newlocale = "es";
        } else {
            newlocale = "en";
        }
        database.child("jogos").child("temas").child(newlocale).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                // On a cancelled read the spinner is hidden and no adapter is set, so the list
                // stays empty.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.v("Entrei","3");
                try {
                    themes = new ArrayList<>();
                    for (final DataSnapshot child: snapshot.getChildren()) {
                        Log.v("Entrei",child.getKey());
                        QuizResult quizResult = child.getValue(QuizResult.class);
                        themes.add(quizResult);
                        // Signed-out users still get the theme list, but no per-theme progress and
                        // no overall score.
                        if (user == null) continue;
                        database.child("jogos").child("users").child(user.getUid()).child(child.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Finds the theme whose id equals the snapshot key. If ids repeat,
                                // the last match wins, and -1 means no match.
                                int posi = -1;
                                for (int i=0; i<themes.size();i++) {
                                    if (themes.get(i).id.contentEquals(snapshot.getKey())) {
                                        posi = i;
                                    }
                                }
                                // amt ends as the key of the last child under respostas, in
                                // database key order: children 001, 002 and 005 give 005. With no
                                // answers it stays "000".
                                String amt = "000";
                                for (DataSnapshot answ : snapshot.getChildren()) {
                                    // Any exception while reading pontuacaop is dropped, so the
                                    // loop still goes on to the remaining children, such as
                                    // respostas.
                                    try {
                                        if (answ.getKey().contentEquals("pontuacaop")) {
                                            themes.get(posi).pontuacaop = answ.getValue(double.class).doubleValue();
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (answ.getKey().contentEquals("respostas")) {

                                        for( DataSnapshot resp : answ.getChildren()) {
                                            Log.v("Entrei 1", resp.getKey());
                                            amt = resp.getKey();
                                        }
                                    }
                                }
                                // perguntalast is written only when a theme with the matching id
                                // was found.
                                if (posi>=0) {
                                    themes.get(posi).perguntalast = amt;
                                }

                                // Every per-theme answer refreshes the list and reruns
                                // loadUserScore, so the overall score is read and animated once
                                // per theme that answers.
                                adapter.notifyDataSetChanged();
                                loadUserScore();
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                    // Created after the loop, so the adapter holds the same list object that the
                    // later per-theme callbacks modify in place.
                    adapter = new GameListAdapter(themes,GameMainActivity.this);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {

                }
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
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob",getString(R.string.versaob));
        noAds = prefs.getBoolean("compra_noads",false);
        // The theme has to be set before setContentView; mode 0 keeps the default theme.
        if (mode>=1) {
            this.setTheme(AppUtils.themeForMode(mode, false));
        }

        setContentView(R.layout.activity_game_main);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);

        // A blank title keeps the expanded header empty; the collapse listener below sets the real
        // title.
        setTitle(" ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        profileImage = (ImageView) findViewById(R.id.image_profile);
        scoreView = (TextView) findViewById(R.id.pontuacao);
        // Failures while reading the profile or starting the image load are ignored, so the screen
        // still opens.
        try {
            loadProfile();
        } catch (Exception e) {
        }
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Shows the menu title only when the bar is fully collapsed. scrollRange is measured on
        // the first callback, and verticalOffset runs from 0 (expanded) to -scrollRange
        // (collapsed), so a range of 300 and an offset of -300 sum to 0. isShow makes the title
        // reset to blank only once after leaving the collapsed state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.game_menu));
                    if (AppUtils.lightTema(mode)) {
                        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
                    }
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");// blank title while expanded
                    isShow = false;
                }
            }
        });

        // The database root must be set before loadThemes runs below.
        database = FirebaseDatabase.getInstance("https://quiz-database.example/").getReference();

        //Carrega o recycler
        recyclerView = (RecyclerView) findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        // One column in portrait and two in landscape; GridLayoutManager extends
        // LinearLayoutManager, so the variable can hold either.
        LinearLayoutManager manager = new GridLayoutManager(this,1);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
            manager = new GridLayoutManager(this,2);
        }
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // loadThemes hides the spinner again once the theme read finishes or is cancelled.
        progressBar.setVisibility(View.VISIBLE); //To show ProgressBar
        loadThemes();
        LinearLayout patrocinio = (LinearLayout) findViewById(R.id.patrocinio);
        patrocinio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openLink(GameMainActivity.this,"https://raffle-sponsor.example/regras-do-sorteio/","Regulamento");
            }
        });
        // This is a Remote Config flag. When it is false the sponsor link is INVISIBLE, not GONE,
        // so it still keeps its space in the layout.
        Boolean showSorteio = FirebaseRemoteConfig.getInstance().getBoolean("jogos_sorteio_ativo");
        if (showSorteio) {
            patrocinio.setVisibility(View.VISIBLE);
        } else {
            patrocinio.setVisibility(View.INVISIBLE);
        }
        // With the no-ads flag set, adView stays null, which the lifecycle methods below check
        // for.
        if (!noAds) {
            adView = new AdView(this);

            // Add the ad view to your view hierarchy.
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }

            });

            // The listener is never removed; requestAdOnce ignores every call after the first.
            ViewTreeObserver vto = adContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(() -> requestAdOnce());
        }

        //Correcao para modo escuro
        if (AppUtils.lightTema(mode)) {
            scoreView.setTextColor((Color.WHITE));
            Drawable drawable = toolbar.getNavigationIcon();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            drawable = toolbar.getOverflowIcon();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ranking, menu);
        // Returning true makes the inflated ranking menu visible.
        return true;
    }

    /**
     * Releases the banner; adView is null when ads are off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Opens the leaderboard on top of this screen, so back returns here.
            case R.id.item_ranking:
                Intent myIntent =new Intent(GameMainActivity.this,
                        GameRankingActivity.class);
                GameMainActivity.this.startActivity(myIntent);
                return true;
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pauses the banner along with the activity when ads are on.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Resumes the banner along with the activity when ads are on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
