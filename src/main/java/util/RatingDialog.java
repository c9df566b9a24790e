package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a star rating once the app has been opened sessionCount times and daysUntilPrompt days
 * have passed since the first of them. A rating at or above ratingThreshold opens the app's store
 * page; a lower one asks what is wrong and hands the text to the feedback callback. Either answer
 * ends the prompt for good; "Agora não" asks again at a later session.
 */
public class RatingDialog {

    /** Receives the text the user wrote after a low rating. */
    public interface Callback {
        void onFeedback(String feedback);
    }

    private static final String PREFS = "rating_dialog";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final Builder builder;

    private RatingDialog(Builder builder) {
        this.activity = builder.activity;
        this.builder = builder;
    }

    /** Counts this session and shows the rating question when both thresholds are reached. */
    public void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean("done", false)) {
            return;
        }
        int sessions = preferences.getInt("sessions", 0) + 1;
        long firstSession = preferences.getLong("first_session", 0);
        if (firstSession == 0) {
            firstSession = System.currentTimeMillis();
        }
        preferences.edit().putInt("sessions", sessions).putLong("first_session", firstSession).apply();
        if (sessions < builder.sessionCount
                || System.currentTimeMillis() < firstSession + builder.daysUntilPrompt * DAY_MS
                || activity.isFinishing()) {
            return;
        }

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        LinearLayout frame = new LinearLayout(activity);
        frame.setGravity(android.view.Gravity.CENTER);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle("Está gostando do aplicativo?")
                .setMessage("Dê a sua nota:")
                .setView(frame)
                .setPositiveButton("Enviar", (dialog, which) -> {
                    float rating = ratingBar.getRating();
                    if (rating <= 0) {
                        return;
                    }
                    preferences.edit().putBoolean("done", true).apply();
                    if (rating >= builder.ratingThreshold) {
                        openStorePage();
                    } else {
                        askFeedback();
                    }
                })
                .setNegativeButton("Agora não", (dialog, which) ->
                        preferences.edit().putInt("sessions", 0).apply())
                .show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void askFeedback() {
        final EditText text = new EditText(activity);
        text.setHint("O que podemos melhorar?");
        new AlertDialog.Builder(activity)
                .setTitle("Conte-nos o que houve")
                .setView(text)
                .setPositiveButton("Enviar", (dialog, which) -> {
                    if (builder.callback != null) {
                        builder.callback.onFeedback(text.getText().toString());
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private float ratingThreshold = 4f;
        private int sessionCount = 1;
        private int daysUntilPrompt = 0;
        private Callback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Lowest number of stars that counts as a good rating. */
        public Builder ratingThreshold(float ratingThreshold) {
            this.ratingThreshold = ratingThreshold;
            return this;
        }

        /** Sessions to wait before asking. */
        public Builder sessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
            return this;
        }

        /** Days since the first session to wait before asking. */
        public Builder daysUntilPrompt(int daysUntilPrompt) {
            this.daysUntilPrompt = daysUntilPrompt;
            return this;
        }

        public Builder onFeedback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
