/*
 * Decides when to offer the ad-removal purchase screen and shows the offer as a dialog.
 * maybeShowRatePrompt counts launches and records the first launch time in the "apprater_buy"
 * preferences. Once both thresholds are met, it calls showRateDialog with the same editor. The
 * dialog's buttons open RemoveAdsActivity, turn the prompt off for good, or just close it.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;

public class AppBuy extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Meant to be called once per launch; each call adds one to the counter and commits, even when
     * no dialog appears.
     */
    public static void maybeShowRatePrompt(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("apprater_buy", 0);
        if (preferences.getBoolean("dontshowagain_buy", false)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // Increment launch counter
        long launch_count = preferences.getLong("launch_count_buy", 0) + 1;
        editor.putLong("launch_count_buy", launch_count);

        // Get date of first launch
        Long date_firstLaunch = preferences.getLong("date_firstlaunch_buy", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch_buy", date_firstLaunch);
        }

        // Wait at least 7 launches and 3 days before opening
        if (launch_count >= 7) {
            // Three days is 259,200,000 ms, which still fits in an int before it is added to the
            // long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch + (3 * 24 * 60 * 60 * 1000)) {
                showRateDialog(context, editor);
            }
        }

        // Commits the counter and the first-launch time while the dialog may still be open; a
        // later tap on "no thanks" commits again through the same editor.
        editor.commit();

    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.rate_buy));
        builder.setMessage(context.getString(R.string.enjoy_buy)
                + context.getString(R.string.moment_buy));

        builder.setPositiveButton(context.getString(R.string.rate_buy),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent apinfo = new Intent(context,
                                RemoveAdsActivity.class);
                        context.startActivity(apinfo);

                    }

                });

        builder.setNeutralButton(context.getString(R.string.nothanks_buy),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting dontshowagain_buy makes maybeShowRatePrompt return at once on
                        // every later launch.
                        if (editor != null) {
                            editor.putBoolean("dontshowagain_buy", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

        // The remind button only closes the dialog. Because the counters stay above the
        // thresholds, the offer comes back on the next launch.
        builder.setNegativeButton(context.getString(R.string.remind_buy),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
