/*
 * Runs a timed quiz of sixteen questions in four blocks of four. onCreate reads preferences and
 * intent extras and wires the views, then loadQuestions fetches the question set once from the
 * Firebase Realtime Database. That fetch's callback calls showQuestion and startCountdown, and the
 * countdown's onFinish starts the 30-second question timer. A tap on an answer, or the timer's own
 * click on the correct answer when time runs out, is scored in the adapter listener, saved to
 * Firebase in ranked mode, and reveals the result card, whose button calls onNextClicked. At block
 * boundaries a dialog asks whether to continue, and advanceToQuestion may show an interstitial ad
 * before the next countdown. Fields such as questionIndex, canAnswer, remainingSeconds and both
 * score totals are shared state between these callbacks.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CircularTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.database.BibleDbHelper;

import app.bible.model.QuizQuestion;
import app.bible.model.QuizOption;

import app.bible.ui.AppUtils;
import app.bible.ui.QuizAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GamePerguntasActivity extends AppCompatActivity {

    CardView answerCard;
    TextView scoreText;
    TextView timerText;
    TextView questionTitleText;
    TextView localPointsText;
    TextView bookNameText;
    TextView correctVerseText;
    TextView soundCountdownText;
    TextView levelText;
    ImageView resultIcon;
    FloatingActionButton nextFab;

    String[] bookNames;
    String gameType;
    String gameMode;
    String bibleVersion;
    String colorAnswerCorrect;
    String colorAnswerUnselected;

    LinearLayout countdownPanel;

    ProgressBar loadingBar;
    ProgressBar timerBar;

    CircularTextView circleView1;
    CircularTextView circleView2;
    CircularTextView circleView3;
    CircularTextView circleView4;

    /**
     * Theme mode read from the "modo" preference; values of 1 or more select a theme through
     * AppUtils.themeForMode, and 1 and 15 also get a black quiz background.
     */
    Integer modeCode;
    /**
     * Chance out of ten that an interstitial is shown at a block boundary: advanceToQuestion draws
     * 1 to 10 and shows the ad when the draw is at most this value, so the default 6 means 6 in
     * 10; a non-empty "ninterstitial" remote config value replaces it.
     */
    Integer interstitialFrequency = 6;
    /**
     * Running score taken from the "totalpontos" extra and passed on to GameFinalActivity;
     * saveScore stores it as the user's overall score in ranked mode.
     */
    Integer totalScore;
    /**
     * Score for the current game type, taken from the "totalpontoslocal" extra; each answer adds
     * the same earnedPoints to it as to totalScore, and scoreText shows this value.
     */
    Integer localTotalScore;
    /**
     * True when the "compra_noads" preference is set; it stops both ad kinds from being loaded or
     * shown.
     */
    Boolean noAds;

    /**
     * Cursor from the latest getVerseText query, held in a field so that method's finally block
     * can close it.
     */
    Cursor verseCursor;
    /**
     * Signed-in user read once in onCreate; saveScore writes every ranked answer under its uid.
     */
    FirebaseUser currentUser;

    /**
     * Created again on each getVerseText call and closed in that call's finally block.
     */
    BibleDbHelper databaseHelper;



    /**
     * The number of points scored for the remaining time on the timer.
     */
    int earnedPoints;

    /**
     * The current seconds that are shown on the countdown circle.
     */
    int countdownSeconds = 3;

    /**
     * The maximum number of points awarded for a correct answer.
     */
    int maxPointsPerQuestion = 110;

    /**
     * The number of the current question.
     */
    int questionIndex = 0;

    /**
     * Reference to the timer that runs while a question is being answered.
     */
    CountDownTimer questionTimer = null;

    /**
     * Reference to the timer that runs for the initial countdown so that
     * questions are not shown immediately.
     */
    CountDownTimer startCountdownTimer = null;

    /**
     * The number of seconds that remain on the quiz timer.
     */
    double remainingSeconds;

    /**
     * Used to check whether a question can be answered.
     */
    public boolean canAnswer = true;

    /**
     * The list of questions for the quiz.
     */
    private List<QuizOption>  questions;

    /**
     * The list of answers shown for a particular question.
     */
    private List<QuizQuestion> answers;


    //db
    private DatabaseReference firebaseDatabaseRef;

    //view
    private QuizAdapter answerAdapter;
    /**
     * Single-column vertical list of the four answers; its layout manager is also used to find the
     * correct answer's view so it can be highlighted.
     */
    RecyclerView answerList;


    /**
     * Background color of the last tapped answer item, captured only when that background is a
     * ColorDrawable.
     */
    int correctVerseColor = 0;
    int correctVerseNumberColor = 0;

    //ads
    private InterstitialAd interstitialAd;
    /**
     * Loaded rewarded ad, or null when none is ready or once it has been shown; while it is
     * non-null, a wrong answer in ranked mode offers a retry.
     */
    private RewardedAd rewardedAd;


    // Constant used in logging
    private final String logTag = "MainActivity";

    private BackupManager backupManager;
    private FirebaseAnalytics analytics;

    /**
     * Current options values.
     */
    private SharedPreferences options;

    /**
     * Used to edit options values.
     */
    private SharedPreferences.Editor optionsEditor;


    /**
     * Animate counter view text.
     * @param first The initial value.
     * @param last The final value.
     * @param view The counter view.
     * @param milliseconds The time until the final value is reached.
     */
    private void animateCounter(int first, int last, TextView view, int milliseconds) {
        // ofInt interpolates between the two ints, and each update rewrites the whole text as the
        // current value followed by the points label, so 0 to 220 over 1000 ms shows rising counts
        // that end at 220.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(first, last);
        valueAnimator.setDuration(milliseconds);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(String.format("%s %s", animation.getAnimatedValue().toString(), getString(R.string.tab_jogos_result)));
            }
        });
        valueAnimator.start();
    }



    /**
     * Cancel the question timer.
     */
    private void cancelQuestionTimer() {
        // The field stays null until the first question timer starts, so onDestroy can call this
        // before any question was shown.
        if (questionTimer != null)
            questionTimer.cancel();
    }

    /**
     * Load check or error icon.
     */
    private void showResultIcon(Boolean correct) {
        // Lets a longer verse range in the result card scroll inside its TextView.
        correctVerseText.setMovementMethod(new ScrollingMovementMethod());

        // A green check for a correct answer, a red cross otherwise; SRC_IN tints the vector's
        // shape with the chosen color.
        if (correct) {
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme());

            resultIcon.setImageDrawable(icon);
            resultIcon.setColorFilter(
                    ContextCompat.getColor(this, R.color.primary_green), PorterDuff.Mode.SRC_IN);
        } else {
            VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_close_black_24dp, getTheme());

            resultIcon.setImageDrawable(icon);
            resultIcon.setColorFilter(
                    ContextCompat.getColor(this, R.color.primary_red), PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Show initial countdown panel before start next question.
     */
    private void showCountdownPanel() {
        // Fills the panel with the theme's primary color and hides the answer card so the previous
        // result doesn't show during the countdown.
        countdownPanel.setBackgroundColor(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorPrimary));
        countdownPanel.setVisibility(View.VISIBLE);
        answerCard.setVisibility(View.INVISIBLE);
    }

    /**
     * Apply options to answer view.
     */
    private void styleCircleView(CircularTextView textView, String backgroundColor,
                                 int imageColor, String fillColor) {
        // Stroke and fill take color strings, while imageColor is a color resource id; the second
        // setTextColor resolves it through resources, and that is the color left on the view.
        textView.setStrokeWidth(1);
        textView.setStrokeColor(backgroundColor);
        textView.setTextColor(imageColor);
        textView.setTextColor(getResources().getColor(imageColor));
        textView.setSolidColor(fillColor);
    }

    /**
     * Creates the answer adapter and handles clicks on the answers.
     */
    private void setupAnswerList() {

        // showQuestion calls this for every question, so each question gets a new adapter and
        // listener bound to the same answers list, which showQuestion refills first.
        answerAdapter = new QuizAdapter(answers, this);
        answerAdapter.setListener(new QuizAdapter.QuizListener() {
            @Override
            public void onItemLongClick(int position, View v) {
                Log.d("Pergunta", "onItemLongClick pos = " + position);
            }

            @Override
            public void onItemClick(int position, View view) {
                // Check if an answer can be chosen
                String thisVerseNumberReference;
                String thisVerseNumberText;

                // canAnswer is cleared once an answer is resolved or the retry dialog opens, and
                // set again by showQuestion, so further taps on the same question are ignored.
                if (!canAnswer) return;
                try {

                    // Gets the correct answer
                    String correctAnswer = view.getTag(R.string.about).toString();
                    // Gets the chosen answer
                    String responseAnswer = view.getTag(R.string.action_settings).toString();
                    // The third tag holds a pipe-separated reference whose first three parts go to
                    // getVerseText as book, chapter and verse; for "1|3|16-18" it reads verses 16
                    // to 18 of chapter 3 of book "1".
                    String[] verseReference = view.getTag(R.string.menu_church).toString().split("\\|");

                    // With fewer than three parts, the verse text and book label keep whatever
                    // they showed before.
                    if (verseReference.length >= 3) {
                        thisVerseNumberReference = verseReference[0];
                        thisVerseNumberText = verseReference[1];
                        String chapterText = verseReference[2];

                        String res = getVerseText(thisVerseNumberReference, thisVerseNumberText, chapterText);
                        correctVerseText.setText(Html.fromHtml(res));
                        // getBookIndex turns the book part into a position in bookNames, the names
                        // for the preferred Bible version; the label reads as that name, then part
                        // two, a colon and part three.
                        String bookName = bookNames[AppUtils.getBookIndex(thisVerseNumberReference)];
                        bookNameText.setText(String.format("%s %s:%s", bookName, thisVerseNumberText, chapterText));
                    }

                    if (view.getBackground() instanceof ColorDrawable)
                        correctVerseColor = ((ColorDrawable) view.getBackground()).getColor();

                    // Held as finals because the dialog's negative button, which runs later, turns
                    // these texts white.
                    final TextView textTitleView2 = (TextView) view
                            .findViewById(R.id.perguntatitulo);

                    final TextView textNResponse2 = (TextView) view
                            .findViewById(R.id.perguntanumber);

                    // Records the number's text color before a wrong answer can turn it white.
                    correctVerseNumberColor = textNResponse2.getCurrentTextColor();

                    // Stopping the timer here keeps its onFinish from clicking a second answer
                    // after this one.
                    if (questionTimer != null)
                        questionTimer.cancel();
                    // Check if the correct answer was chosen
                    if (correctAnswer.contentEquals(responseAnswer)) {
                        view.setBackgroundColor(getResources().getColor(R.color.primary_green));

                        // Show correct answer icon
                        showResultIcon(true);

                        try {
                            // Each beep uses a new ToneGenerator that is released 300 ms later on
                            // the main looper; if the constructor throws, the catch skips the
                            // sound and scoring goes on.
                            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                            toneG.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                            new Handler().postDelayed(toneG::release, 300);
                        } catch (Exception ignored) {
                        }

                        // With the default 110 and 12.5 s left, calculatePoints gives round(12.5 ×
                        // 110) = 1375; after a timeout remainingSeconds is 0, so the result is 0.
                        earnedPoints = calculatePoints(remainingSeconds, maxPointsPerQuestion);

                        Boolean knowAnswer = true;

                        // A zero here comes from the timer's onFinish, which sets it before
                        // clicking the correct answer, so a timeout is stored as not known even
                        // though this correct branch runs.
                        if(remainingSeconds==0) {
                            knowAnswer = false;
                        }

                        animateCounter(0, earnedPoints, localPointsText, 1000);
                        // Keeps the old local total so the score display animates from it up to
                        // the new sum.
                        int q = localTotalScore;
                        localTotalScore += earnedPoints;
                        animateCounter(q, localTotalScore, scoreText, 1000);

                        totalScore += earnedPoints;

                        // Only the "perguntasrank" mode writes the answer to the database; other
                        // modes just carry the totals forward in the extras.
                        if(gameMode.contentEquals("perguntasrank")){
                            saveScore(totalScore, localTotalScore, formatQuestionNumber(questionIndex), knowAnswer, responseAnswer, remainingSeconds, earnedPoints);
                        }


                        canAnswer = false;

                        // Slides the result card in from the bottom; its button calls
                        // onNextClicked.
                        Animation a2 = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                        answerCard.startAnimation(a2);
                        answerCard.setVisibility(View.VISIBLE);


                    } else {
                        //Se nao for correto
                        if (rewardedAd != null) {
                            // In ranked mode with a rewarded ad ready, a wrong answer first offers
                            // a retry; every other case goes straight to the same wrong-answer
                            // scoring.
                            if (gameMode.contentEquals("perguntasrank")) {
                                // Blocks further taps while the dialog is open.
                                canAnswer = false;
                                Activity activityContext = GamePerguntasActivity.this;

                                new AlertDialog.Builder(activityContext)
                                        .setTitle(getString(R.string.reward_dialog_title))
                                        .setMessage(getString(R.string.reward_dialog_subtitle))
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (rewardedAd != null) {
                                                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            // Called when ad is dismissed.
                                                            Log.d(logTag, "Ad was dismissed.");

                                                        }

                                                        @Override
                                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                            // Called when ad fails to show.
                                                            Log.d(logTag, "Ad failed to show.");
                                                        }

                                                        @Override
                                                        public void onAdShowedFullScreenContent() {
                                                            // Called when ad is shown.
                                                            Log.d(logTag, "Ad was shown.");
                                                            // Clearing the field once the ad is shown keeps it
                                                            // from being shown twice; loads are only requested
                                                            // from onCreate, so later wrong answers in this
                                                            // activity are scored without the offer.
                                                            rewardedAd = null;
                                                        }
                                                    });
                                                    // The reward callback calls advanceToQuestion with
                                                    // the unchanged questionIndex, so the same question
                                                    // is shown again with a fresh timer; nothing is
                                                    // saved for the wrong tap.
                                                    rewardedAd.show(activityContext, item -> {
                                                        // Handle the reward.
                                                        Log.d(logTag, "The user earned the reward. " + item.getAmount());

                                                        advanceToQuestion(questionIndex);

                                                    });
                                                } else {
                                                    Log.d(logTag, "The rewarded ad wasn't ready yet.");
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                try {
                                                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                                                    toneG.startTone(ToneGenerator.TONE_PROP_NACK, 150);
                                                    new Handler().postDelayed(toneG::release, 300);
                                                } catch (Exception ignored) {
                                                }

                                                // Declining the retry applies the standard
                                                // wrong-answer handling: red chosen item, green
                                                // correct item, zero points, and in ranked mode a
                                                // save marked not known.
                                                view.setBackgroundColor(getResources().getColor(R.color.primary_red));
                                                textTitleView2.setTextColor(getResources().getColor(R.color.white));
                                                textNResponse2.setTextColor(getResources().getColor(R.color.white));

                                                // Highlight the correct answer
                                                try {
                                                    // findViewByPosition returns null for an item that
                                                    // isn't laid out; the catch then skips the green
                                                    // highlight.
                                                    final View answer1 = answerList.getLayoutManager().findViewByPosition(letterToIndex(correctAnswer));
                                                    answer1.setBackgroundColor(getResources().getColor(R.color.primary_green));
                                                } catch (Exception ignored) {
                                                }

                                                // Show wrong answer icon
                                                showResultIcon(false);

                                                // Calculate awarded points
                                                earnedPoints = 0;

                                                Boolean knowAnswer = false;

                                                animateCounter(0, 0, localPointsText, 1000);
                                                int q = localTotalScore;
                                                localTotalScore += earnedPoints;
                                                animateCounter(q, localTotalScore, scoreText, 1000);

                                                totalScore += earnedPoints;

                                                if(gameMode.contentEquals("perguntasrank")){
                                                    saveScore(totalScore, localTotalScore, formatQuestionNumber(questionIndex), knowAnswer, responseAnswer, remainingSeconds, earnedPoints);
                                                }

                                                canAnswer = false;

                                                Animation a2 = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                                                answerCard.startAnimation(a2);
                                                answerCard.setVisibility(View.VISIBLE);

                                            }
                                        })
                                        .show();
                            } else {
                                // Covers ranked mode without a ready rewarded ad and all other
                                // modes: the wrong answer is scored at once.
                                try {
                                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                                    toneG.startTone(ToneGenerator.TONE_PROP_NACK, 150);
                                    new Handler().postDelayed(toneG::release, 300);
                                } catch (Exception ignored) {
                                }

                                view.setBackgroundColor(getResources().getColor(R.color.primary_red));
                                textTitleView2.setTextColor(getResources().getColor(R.color.white));
                                textNResponse2.setTextColor(getResources().getColor(R.color.white));

                                // Highlight the correct answer
                                final View answer2 = answerList.getLayoutManager().findViewByPosition(letterToIndex(correctAnswer));
                                // letterToIndex maps the correct letter to its list position, for
                                // example "c" to 2, because showQuestion adds the items in the
                                // order a, b, c, d.
                                answer2.setBackgroundColor(getResources().getColor(R.color.primary_green));

                                // Show wrong answer icon
                                showResultIcon(false);

                                // Calculate awarded points
                                earnedPoints = 0;
                                Boolean knowAnswer = false;

                                animateCounter(0, 0, localPointsText, 1000);
                                int q = localTotalScore;
                                localTotalScore += earnedPoints;
                                animateCounter(q, localTotalScore, scoreText, 1000);

                                totalScore += earnedPoints;

                                if(gameMode.contentEquals("perguntasrank")){
                                    saveScore(totalScore, localTotalScore, formatQuestionNumber(questionIndex), knowAnswer, responseAnswer, remainingSeconds, earnedPoints);
                                }

                                canAnswer = false;

                                Animation a2 = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                                answerCard.startAnimation(a2);
                                answerCard.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // With no rewarded ad available, including when ads are disabled, the
                            // wrong answer is scored at once, the same way as the branch above.
                            try {
                                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                                toneG.startTone(ToneGenerator.TONE_PROP_NACK, 150);
                                new Handler().postDelayed(toneG::release, 300);
                            } catch (Exception ignored) {
                            }

                            view.setBackgroundColor(getResources().getColor(R.color.primary_red));
                            textTitleView2.setTextColor(getResources().getColor(R.color.white));
                            textNResponse2.setTextColor(getResources().getColor(R.color.white));

                            // Highlight the correct answer
                            final View answer2 = answerList.getLayoutManager().findViewByPosition(letterToIndex(correctAnswer));
                            answer2.setBackgroundColor(getResources().getColor(R.color.primary_green));

                            // Show wrong answer icon
                            showResultIcon(false);

                            // Calculate awarded points
                            earnedPoints = 0;
                            Boolean knowAnswer = false;

                            animateCounter(0, 0, localPointsText, 1000);
                            int q = localTotalScore;
                            localTotalScore += earnedPoints;
                            animateCounter(q, localTotalScore, scoreText, 1000);

                            totalScore += earnedPoints;

                            if(gameMode.contentEquals("perguntasrank")){
                                saveScore(totalScore, localTotalScore, formatQuestionNumber(questionIndex), knowAnswer, responseAnswer, remainingSeconds, earnedPoints);
                            }

                            canAnswer = false;

                            Animation a2 = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_up);
                            answerCard.startAnimation(a2);
                            answerCard.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ignored) {
                }

            }
        });
        // Attaching the new adapter makes the RecyclerView bind its items from the refilled
        // answers list.
        answerList.setAdapter(answerAdapter);
    }

    /**
     * Converts the letter of an answer to the index of the view containing it.
     * @param answer The selected answer.
     * @return The index of the view containing the answer.
     */
    private int letterToIndex(String answer) {
        // Any letter other than a to d falls back to position 0.
        switch (answer) {
            case "a":
                return 0;
            case "b":
                return 1;
            case "c":
                return 2;
            case "d":
                return 3;
        }
        return 0;
    }

    /**
     * Called when next button is selected on the answer card.
     * @param view Answer card.
     */
    private void onNextClicked(View view){
        // questionIndex is zero-based and points at the question just answered until this
        // increment; afterwards 4, 8 and 12 mark the first question of a new block.
        questionIndex++;

        // At a block boundary the dialog decides whether to go on; its yes button calls
        // advanceToQuestion, which may show an interstitial before the countdown.
        if(questionIndex==4 || questionIndex==8 || questionIndex ==12){
            showBlockCompletedDialog(questionIndex);
        }else if(questionIndex==16){
            // After the sixteenth answer, the totals and game identifiers go to GameFinalActivity
            // and this screen finishes, so back does not return to the quiz.
            final Intent i = new Intent(GamePerguntasActivity.this, GameFinalActivity.class);
            Bundle extras = new Bundle();

            extras.putString("tipo", gameType);
            extras.putString("modojogo", gameMode);
            extras.putInt("totalpontos", totalScore);
            extras.putInt("totalpontoslocal", localTotalScore);

            i.putExtras(extras);

            startActivity(i);
            finish();
        }else{
            // Inside a block, the next question starts at once without a countdown.
            advanceToQuestion(questionIndex);
        }
    }

    /**
     * The result arrives asynchronously in rewardedAd, so a wrong answer given before loading
     * finishes is scored without the retry offer.
     */
    private void loadRewardedAd() {

        if(!noAds) {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, getString(R.string.banner_game),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            Log.d(logTag, loadAdError.getMessage());
                            rewardedAd = null;

                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(logTag, "Ad was loaded.");
                        }
                    });
        }
    }

    /**
     * Takes the zero-based index of the question on screen: 0–3 easy, 4–7 moderate, 8–11 hard,
     * 12–15 the hardest label; any higher value falls back to the easy label.
     */
    private String getDifficultyName(int currentQuestion){

        String difficulty;

        if(currentQuestion<= 3){
            difficulty = getString(R.string.tab_jogos_facil);
        }else if(currentQuestion<= 7){
            difficulty = getString(R.string.tab_jogos_moderado);
        }else if(currentQuestion<= 11){
            difficulty = getString(R.string.tab_jogos_dificil);
        }else if(currentQuestion<= 15){
            difficulty = getString(R.string.tab_jogos_muitodi);
        }else{
            difficulty = getString(R.string.tab_jogos_facil);
        }

        return difficulty;
    }

    /**
     * Takes the count of answered questions from onNextClicked, so 4 names the easy stage as
     * completed and 8 the moderate one; its ranges are one higher than those in getDifficultyName.
     */
    private String getStageName(int currentQuestion){

        String difficulty;

        if(currentQuestion<= 4){
            difficulty = getString(R.string.tab_jogos_facil);
        }else if(currentQuestion<= 8){
            difficulty = getString(R.string.tab_jogos_moderado);
        }else if(currentQuestion<= 12){
            difficulty = getString(R.string.tab_jogos_dificil);
        }else if(currentQuestion<= 16){
            difficulty = getString(R.string.tab_jogos_muitodi);
        }else{
            difficulty = getString(R.string.tab_jogos_facil);
        }

        return difficulty;
    }

    /**
     * Advance to the next question.
     * @param questionIndex The index of the question that will be shown.
     */
    private void advanceToQuestion(int questionIndex) {
        // Slides the result card out before the next question is drawn.
        final Animation a2 = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        answerCard.startAnimation(a2);
        answerCard.setVisibility(View.INVISIBLE);

        // Shows the question at the field questionIndex; the parameter of the same name is used
        // only for the block-boundary test below, and every caller here passes the field itself.
        showQuestion(this.questionIndex);

        // Block starts get the three-second countdown, possibly after an interstitial; any other
        // question, such as a retry after a rewarded ad, starts its timer immediately.
        if(questionIndex==4 || questionIndex==8 || questionIndex ==12){

            if(!noAds){
                Random rand = new Random();
                // nextInt(10) + 1 yields 1 to 10; with interstitialFrequency 6, draws 1–6 show the
                // ad and 7–10 go straight to the countdown.
                int adInt = rand.nextInt(10) + 1;

                if(adInt<=interstitialFrequency){
                    // showInterstitialAd starts the countdown itself: after the ad closes, when it
                    // fails to show, or at once when none is loaded.
                    showInterstitialAd();
                }else{
                    loadingBar.setVisibility(View.INVISIBLE);
                    startCountdown();
                }
            }else{
                loadingBar.setVisibility(View.INVISIBLE);
                startCountdown();
            }

        }else {
            startQuestionTimer();
        }
    }

    /**
     * Uses separate writes; if any step throws, for example on a null currentUser when no one is
     * signed in, the catch skips the remaining writes.
     */
    private void saveScore(Integer gamePoints, Integer localPoints, String stepId, Boolean knowResponse, String gameResponse, double gameTime, double gamePointer){
        try {
            Integer dbTotalInt;
            Integer dbTotalLocalInt;

            // Each total is stored twice, as is and negated (350 and -350); under ascending
            // ordering the negated field puts the highest scores first.
            dbTotalInt = (gamePoints * -1);
            dbTotalLocalInt = (localPoints * -1);

            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child("email").setValue(currentUser.getEmail());

            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child("pontuacaop").setValue(gamePoints);
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child("pontuacaon").setValue(dbTotalInt);

            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("pontuacaop").setValue(localPoints);
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("pontuacaon").setValue(dbTotalLocalInt);

            // Per-answer record keyed by the three-digit label from formatQuestionNumber, so
            // saving the same question index again overwrites its entry.
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("respostas").child(stepId).child("acerto").setValue(knowResponse);
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("respostas").child(stepId).child("resposta").setValue(gameResponse);
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("respostas").child(stepId).child("tempo").setValue(gameTime);
            firebaseDatabaseRef.child("jogos").child("users").child(currentUser.getUid()).child(gameType).child("respostas").child(stepId).child("ponto").setValue(gamePointer);

        }catch (Exception ignored){}
    }

    /**
     * Shows a question and all of its answers.
     * @param index The index of the question contained in <code>questions</code>.
     */
    private void showQuestion(int index) {
        // Exceptions, such as an index past the end of questions, are swallowed, so that question
        // is not drawn.
        try {
            // Re-enables taps for the new question; the click handler clears the flag again once
            // an answer is resolved.
            canAnswer = true;

            // The adapter holds this same list, so it is cleared and refilled in place rather than
            // replaced.
            answers.clear();

            questionTitleText.setText(questions.get(index).titulo);

            // Each of the four entries carries its own letter, the shared correct letter rcerta,
            // the explanation and the three-digit number; letterToIndex relies on the a, b, c, d
            // order.
            QuizQuestion quiz1 = new QuizQuestion();
            quiz1.pergunta = questions.get(index).a;
            quiz1.alternativa = "a";
            quiz1.explicacao = questions.get(index).explicacao;
            quiz1.rcerta = questions.get(index).rcerta;
            quiz1.perguntaNumero = formatQuestionNumber(index);

            answers.add(quiz1);

            Log.v("Pergunta 1", answers.get(0).pergunta);

            QuizQuestion quiz2 = new QuizQuestion();
            quiz2.pergunta = questions.get(index).b;
            quiz2.alternativa = "b";
            quiz2.rcerta = questions.get(index).rcerta;
            quiz2.explicacao = questions.get(index).explicacao;
            quiz2.perguntaNumero = formatQuestionNumber(index);

            answers.add(quiz2);

            Log.v("Pergunta 2", answers.get(1).pergunta);

            QuizQuestion quiz3 = new QuizQuestion();
            quiz3.pergunta = questions.get(index).c;
            quiz3.alternativa = "c";
            quiz3.rcerta = questions.get(index).rcerta;
            quiz3.explicacao = questions.get(index).explicacao;
            quiz3.perguntaNumero = formatQuestionNumber(index);

            answers.add(quiz3);

            Log.v("Pergunta 3", answers.get(2).pergunta);

            QuizQuestion quiz4 = new QuizQuestion();
            quiz4.pergunta = questions.get(index).d;
            quiz4.alternativa = "d";
            quiz4.rcerta = questions.get(index).rcerta;
            quiz4.explicacao = questions.get(index).explicacao;
            quiz4.perguntaNumero = formatQuestionNumber(index);

            answers.add(quiz4);

            Log.v("Pergunta 4", answers.get(3).pergunta);

            setupAnswerList();
            // Refresh the answer list
            answerAdapter.notifyDataSetChanged();

            // The four circles show progress within the block: at index 0, 4, 8 or 12 only the
            // first is filled with the accent color, the next index fills two, and at 3, 7, 11 or
            // 15 all four are filled.
            if (index == 0 || index == 4 || index == 8 || index == 12) {
                styleCircleView(circleView1, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView2, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);

                styleCircleView(circleView3, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);

                styleCircleView(circleView4, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);
            }

            if (index == 1 || index == 5 || index == 9 || index == 13) {
                styleCircleView(circleView1, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView2, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView3, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);

                styleCircleView(circleView4, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);
            }

            if (index == 2 || index == 6 || index == 10 || index == 14) {
                styleCircleView(circleView1, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView2, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView3, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView4, colorAnswerUnselected,
                        R.color.black, colorAnswerUnselected);
            }

            if (index == 3 || index == 7 || index == 11 || index == 15) {
                styleCircleView(circleView1, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView2, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView3, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);

                styleCircleView(circleView4, colorAnswerCorrect,
                        R.color.white, colorAnswerCorrect);
            }

            // The level label comes from the zero-based index, so index 9 falls in the hard block.
            levelText.setText(getDifficultyName(index));

        }catch (Exception ignored){}
    }

    /**
     * Starts the countdown to show a question.
     */
    private void startCountdown() {
        // Made visible here because the previous countdown's onFinish left the panel GONE.
        countdownPanel.setVisibility(View.VISIBLE);

        // Reset so each countdown counts down from 3 again; the shown number comes from this
        // field, not from millisUntilFinished.
        countdownSeconds = 3;

        // Four seconds with one-second ticks; each tick plays a short pip, shows the current
        // number and then decrements it.
        startCountdownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long secondsRemaining = millisUntilFinished / 1000;

                try {
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                    toneG.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                    new Handler().postDelayed(toneG::release, 300);
                } catch (Exception ignored){}

                soundCountdownText.setText(String.format("%d", countdownSeconds));
                countdownSeconds--;
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the panel is hidden and the question timer starts, so
                // no time is counted while the panel is up.
                soundCountdownText.setText("0");

                final Animation a2 = AnimationUtils.loadAnimation(GamePerguntasActivity.this, R.anim.bottom_down);
                countdownPanel.startAnimation(a2);
                countdownPanel.setVisibility(View.GONE);

                startQuestionTimer();
            }
        }.start();
    }

    /**
     * Starts the timer used to answer a question.
     */
    private void startQuestionTimer() {
        // The bar is measured in milliseconds, and 30000 is both its maximum and its starting
        // progress.
        Integer timeTimer = 30000;
        timerBar.setMax(timeTimer);
        timerBar.setProgress(timeTimer);

        // Ticks every 10 ms so the seconds display updates in hundredths.
        questionTimer = new CountDownTimer(timeTimer, 10) {
            @Override
            public void onFinish() {
                // A timeout becomes a normal answer: after a 1 ms post, remainingSeconds is set to
                // 0 and the correct item is clicked, so the click handler awards 0 points and
                // records the answer as not known.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            remainingSeconds = 0;

                            // Time is up: click the correct answer of the current question
                            int index = letterToIndex(questions.get(questionIndex).rcerta);
                            // findViewHolderForAdapterPosition can return null when the item isn't
                            // attached; the catch then leaves the question unanswered.
                            answerList.findViewHolderForAdapterPosition(index).itemView.performClick();
                        } catch (Exception ignored) {}
                    }
                }, 1);

                timerText.setText("0 s");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Fractional seconds left, for example 12345 ms gives 12.345; the same value is
                // used for display and later for scoring.
                remainingSeconds = (double) millisUntilFinished / 1000;
                // Uses the device locale, so a Portuguese device shows a decimal comma, as in
                // "12,50 s".
                timerText.setText(String.format(getResources().getConfiguration().locale, "%.2f s", remainingSeconds));
                // The cast applies to remainingSeconds before the multiplication, so the bar moves
                // in whole-second steps: 12.345 s becomes 12 and then 12000.
                timerBar.setProgress((int)remainingSeconds*1000);
            }
        }.start();
    }

    /**
     * Format string according with question number.
     */
    public String formatQuestionNumber(int questionIndex) {

        String t;

        // Maps a zero-based index to a one-based three-digit label, so 1 becomes "002" and 15
        // becomes "016"; index 0 and any value outside 1 to 15 reach the default "001".
        switch (questionIndex){
            case 1:
                t = "002";
                break;
            case 2:
                t = "003";
                break;
            case 3:
                t = "004";
                break;
            case 4:
                t = "005";
                break;
            case 5:
                t = "006";
                break;
            case 6:
                t = "007";
                break;
            case 7:
                t = "008";
                break;
            case 8:
                t = "009";
                break;
            case 9:
                t = "010";
                break;
            case 10:
                t = "011";
                break;
            case 11:
                t = "012";
                break;
            case 12:
                t = "013";
                break;
            case 13:
                t = "014";
                break;
            case 14:
                t = "015";
                break;
            case 15:
                t = "016";
                break;
            default:
                t = "001";
        }

        return t;
    }

    protected void showBlockCompletedDialog(int currentQuestion) {

        Activity activityContext = GamePerguntasActivity.this;

        // The title names the finished stage from the count of answered questions, so 8 gives the
        // moderate stage; yes goes on through advanceToQuestion, no leaves through onBackPressed.
        new AlertDialog.Builder(activityContext)
                .setTitle(String.format("%s %s", getStageName(currentQuestion), getString(R.string.tab_jogos_completo)))
                .setMessage(getString(R.string.tab_jogos_avancar))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    advanceToQuestion(questionIndex);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackPressed();
                    }
                }).show();
    }

    public void showInterstitialAd() {
        // Does nothing when ads are disabled; advanceToQuestion only calls it when they are
        // enabled.
        if (!noAds) {
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d(logTag, "The ad was dismissed.");
                        // The countdown starts only after the ad closes, so the next question's
                        // timer never runs behind the ad.
                        loadingBar.setVisibility(View.INVISIBLE);
                        startCountdown();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d(logTag, "The ad failed to show.");
                        // A failed show goes on to the countdown so the game doesn't stall.
                        loadingBar.setVisibility(View.INVISIBLE);
                        startCountdown();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Log.d(logTag, "The ad was shown.");

                    }
                });
                interstitialAd.show(this);
            } else {
                // With no interstitial loaded, or the only one already used, the quiz goes
                // straight to the countdown.
                loadingBar.setVisibility(View.INVISIBLE);
                startCountdown();
            }
        }
    }


    /**
     * Loads an interstitial asynchronously into interstitialAd; showInterstitialAd clears the
     * field once the ad is shown, and loads are only requested from onCreate.
     */
    protected void loadInterstitialAd() {
        if (!noAds) {
            try{
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this,getString(R.string.bannersinterstitial), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                Log.i(logTag, loadAdError.getMessage());
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                Log.i(logTag, "onAdLoaded");
                            }
                        });
            }catch (Exception ignored){}
        }
    }

    /**
     * Calculate the number of points scored for a question.
     * @param seconds The number of remaining seconds.
     * @param pointsPerQuestion The maximum number of points scored for a question.
     * @return An integer rounded to the nearest integer value representing the number of points scored.
     */
    protected int calculatePoints(double seconds, int pointsPerQuestion) {
        // Remaining seconds times the per-question value, rounded: 7.25 s × 110 = 797.5, which
        // rounds to 798; 0 s gives 0.
        return Math.round((float) (seconds * pointsPerQuestion));
    }

    /**
     * Reads the text of a verse or a verse range ("from-to") from the local bible database.
     */
    public String getVerseText(String book, String chapter, String verse) {
        // Returns the joined text of the matched verses, or an empty string when the lookup fails;
        // errors while preparing or opening the database are ignored and the query is still tried.
        String res = "";

        databaseHelper = new BibleDbHelper(this);
        try {
            databaseHelper.ensureDatabase();
        } catch (IOException ignored) {
        }

        try {
            databaseHelper.openDatabase();
        } catch (SQLException ignored) {
        }

        try {
            SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();

            // A verse such as "16-18" splits into two parts and switches to a range query over
            // verses 16 to 18; a single number matches only that verse, and the values are bound
            // as arguments.
            String[] values2 = verse.split("-");
            String whereClause = "livro = ? and capitulo = ? and versiculo = ?";
            String[] whereArgs = new String[]{book, chapter, verse};

            if (values2.length >= 2) {
                whereClause = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )";
                whereArgs = new String[]{book, chapter, values2[0], values2[1]};
            }

            verseCursor = myDataBase.query("bible",
                    new String[]{"texto", "capitulo", "versiculo", "livro"},
                    whereClause,
                    whereArgs, null, null, null);

            // Rows are appended with no separator, in whatever order the query returns them, since
            // no ORDER BY is given.
            for(int i = 0; i < verseCursor.getCount(); i++) {
                verseCursor.moveToPosition(i);
                // In each row, U+FFFD is replaced by a fixed letter, "{~}" markers are removed,
                // and the content between <n> and </n> is emptied while the tags stay; the caller
                // renders the result with Html.fromHtml.
                res  = res + "" +  verseCursor.getString(0).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
            }

            verseCursor.close();

        } catch (Exception ignored) {
        } finally {
            // Closing in finally also covers a query that fails partway through the loop.
            if (verseCursor != null) verseCursor.close();
            // The helper is opened and closed on every call, so each answer reopens the database.
            databaseHelper.close();
        }

        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root;
        backupManager = new BackupManager(this);
        // Retrieve current options values
        this.options = this.getSharedPreferences("Options", 0);

        // Used to edit options values
        this.optionsEditor = this.options.edit();

        // These preferences are read before setContentView: noAds controls ad loading, and
        // modeCode picks the theme applied below.
        noAds = this.options.getBoolean("compra_noads", false);
        modeCode = this.options.getInt("modo", 0);
        bibleVersion = this.options.getString("versaob", getString(R.string.versaob));
        // Book names for the chosen Bible version; the click handler indexes them through
        // AppUtils.getBookIndex.
        bookNames = AppUtils.getBookNames(bibleVersion, this);

        // setTheme only takes effect before the layout is inflated, which is why it runs ahead of
        // setContentView.
        if (modeCode >= 1) {
            setTheme(AppUtils.themeForMode(modeCode, true));
        }

        // Load layout
        setContentView(R.layout.activity_game_perguntas);

        if(!noAds) {
            loadInterstitialAd();
            loadRewardedAd();
        }

        LinearLayout quizLayout = (LinearLayout) findViewById(R.id.respotaPainel);

        try {
            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            String ninterstitialGRC = "ninterstitial";
            // A non-empty "ninterstitial" string replaces the default frequency; a non-numeric
            // value throws NumberFormatException, the catch ignores it, and the default of 6
            // stays.
            if (!mFirebaseRemoteConfig.getString(ninterstitialGRC).isEmpty()) {
                interstitialFrequency = Integer.valueOf(mFirebaseRemoteConfig.getString(ninterstitialGRC));
            }
        } catch (Exception e) {
        }


        Bundle baseBundleSave = getIntent().getExtras();


        // Both scores start at zero and are replaced by the extras when an intent bundle is
        // present.
        totalScore = 0;
        localTotalScore = 0;

        analytics = FirebaseAnalytics.getInstance(this);

        // Check current intent info
        if (baseBundleSave != null) {
            // Missing extras fall back to the "perguntastreino" mode and the "arca" type.
            gameMode = baseBundleSave.getString("modojogo", "perguntastreino");
            gameType = baseBundleSave.getString("tipo", "arca");
            totalScore = baseBundleSave.getInt("totalpontos", 0);
            localTotalScore = baseBundleSave.getInt("totalpontoslocal", 0);
            // The increment turns the default -1 into 0, so the game starts at the first question;
            // a value n starts it at index n + 1 instead.
            questionIndex = baseBundleSave.getInt("perguntainicial", -1);
            questionIndex ++;
            try {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, gameType);
                analytics.logEvent("game", bundle);

            } catch (Exception ignored) {}
        }
        loadingBar = findViewById(R.id.progressBar);
        timerBar = findViewById(R.id.progressBarTimer);
        loadingBar.setVisibility(View.VISIBLE);

        // Read once here; saveScore uses it for every ranked answer.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Root reference of the Realtime Database, used by loadQuestions to read questions and by
        // saveScore to write scores.
        firebaseDatabaseRef = FirebaseDatabase.getInstance("https://quiz-database.example/").getReference();
        // Created before setupAnswerList, which hands this same list to the adapter.
        answers = new ArrayList<>();

        answerCard = findViewById(R.id.respostaLinear);
        nextFab = findViewById(R.id.fab);

        localPointsText = findViewById(R.id.pontosLocal);
        bookNameText = findViewById(R.id.livroCerto);
        correctVerseText = findViewById(R.id.textoCerto);
        resultIcon = findViewById(R.id.check);

        countdownPanel = findViewById(R.id.countdownLinear);
        soundCountdownText = findViewById(R.id.soundTextview);

        // The result card's button moves the game on through onNextClicked.
        nextFab.setOnClickListener(this::onNextClicked);

        circleView1 = findViewById(R.id.img_1);
        circleView2 = findViewById(R.id.img_2);
        circleView3 = findViewById(R.id.img_3);
        circleView4 = findViewById(R.id.img_4);

        scoreText = findViewById(R.id.pontuacao);
        timerText = findViewById(R.id.timer);
        questionTitleText = findViewById(R.id.pergunta);

        // Modes 1 and 15 get a black quiz background and question title; every other mode gets a
        // white background.
        if (modeCode == 1 || modeCode == 15) {
            root = quizLayout;
            root.setBackgroundColor(Color.BLACK);
            questionTitleText.setBackgroundColor(Color.BLACK);
        } else {
            root = quizLayout;
            root.setBackgroundColor(Color.WHITE);
        }

        levelText = findViewById(R.id.level);

        // Shows the carried-in local total with a short animation at start.
        animateCounter(0, localTotalScore, scoreText, 500);



        // Accent color as a hex string, because CircularTextView takes color strings; for an
        // opaque color toHexString gives eight digits, including the alpha.
        colorAnswerCorrect = "#" + Integer.toHexString(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));

        colorAnswerUnselected = "#00ff001C";

        // Starts quiz
        answerList = findViewById(R.id.cardList);
        answerList.setHasFixedSize(true);

        int numberOfColumns = 1;
        // GridLayoutManager extends LinearLayoutManager, which makes the cast below valid; with
        // one column it behaves as a vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, numberOfColumns);

        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        answerList.setLayoutManager(layoutManager);

        // For modes that AppUtils.lightTema accepts, the countdown texts are set to white.
        if(AppUtils.lightTema(modeCode)) {
            soundCountdownText.setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.preparese)).setTextColor(Color.WHITE);
        }

        // Order matters: the countdown panel is shown and an adapter is attached before
        // loadQuestions starts the asynchronous fetch, whose callback shows the first question and
        // starts the countdown.
        showCountdownPanel();
        setupAnswerList();
        loadQuestions();

        loadInterstitialAd();
        loadRewardedAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops callbacks that would update views or click an answer after
        // the activity is destroyed.
        cancelQuestionTimer();
        if (startCountdownTimer != null)
            startCountdownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the questions and answers from the database for a particular quiz.
     */
    private void loadQuestions() {

        // Only Portuguese and Spanish get their own question sets; every other device language
        // reads the English set.
        String languageName = "pt";
        String language = Locale.getDefault().getLanguage();


        if (language.contentEquals("pt")) {
            languageName = "pt";
        } else if (language.contentEquals("es")) {
            languageName = "es";
        } else {
            languageName  = "en";
        }

        loadingBar.setVisibility(View.VISIBLE);

        // A one-time read of jogos/temas/<language>/<gameType>/<gameMode>; the listener fires
        // once, so later database edits don't change a game in progress.
        firebaseDatabaseRef.child("jogos").child("temas").child(languageName).child(gameType).child(gameMode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.v("Entrei", "3");
                // Children arrive in key order and become questions in that order, so index n is
                // the n-th child; each key is kept in perguntaid.
                questions = new ArrayList<>();
                QuizOption q;
                for (DataSnapshot dados : snapshot.getChildren()) {
                    q = dados.getValue(QuizOption.class);
                    q.perguntaid = dados.getKey();
                    Log.v("Pergunta", q.a);
                    questions.add(q);
                }

                // Shows the question at the index taken from the intent, then starts the countdown
                // that leads to its timer.
                showQuestion(questionIndex);
                loadingBar.setVisibility(View.INVISIBLE);
                startCountdown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the read is cancelled, only the loading bar is hidden; no question is shown
                // and no countdown starts.
                loadingBar.setVisibility(View.INVISIBLE);
            }
        });
    }

}
