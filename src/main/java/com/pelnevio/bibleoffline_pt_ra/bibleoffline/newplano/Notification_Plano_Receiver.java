/*
 * Posts a reading-plan reminder notification when a broadcast arrives, but only while the
 * "pushplanoF" option equals 1. The "notId" extra serves as both the notification ID and the
 * PendingIntent request code, so different plans keep separate notifications and tap intents.
 * Tapping opens either the drawer or the plain main activity, as chosen by "escolheumenu", with
 * "classw" set to "newplano".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

public class Notification_Plano_Receiver extends BroadcastReceiver {

    public int notificationId = 100;
    private SharedPreferences prefs;
    private BackupManager backupManager;

    public Notification_Plano_Receiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Reminders are off unless the flag is exactly 1. A missing key reads as 0.
        if (prefs.getInt("pushplanoF", 0) == 1) {

            // Falls back to ID 100 when the sender gave no "notId".
            int planNotificationId = intent.getIntExtra("notId", 100);
            // The plan title from the "titPlano" extra fills the placeholder in the subtitle
            // format string.
            String notificationSubtitle = String.format(context.getString(R.string.notplano_subtitle), intent.getStringExtra("titPlano"));
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The default of 1 opens the drawer activity. Any other value opens
            // YourAppMainActivity.
            Integer themeNum = prefs.getInt("escolheumenu", 1);
            Intent notificationIntent = new Intent(context, YourAppMainActivity.class);
            if (themeNum == 1) {
                notificationIntent = new Intent(context, YourAppMainActivityDrawer.class);
            }
            notificationIntent.putExtra("classw", "newplano");
            // CLEAR_TOP reuses an existing instance of the target activity and finishes any
            // activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same request code, so reposting a plan's reminder refreshes its intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, planNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            //Create the notification via NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "plano")
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(context.getString(R.string.options_section_plans))
                    .setContentText(notificationSubtitle)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setColor(Color.parseColor("#A31D12"));

            // The notification posts on channel "plano" and is removed when tapped. Reusing an ID
            // replaces the earlier notification for that plan.
            Notification mNotification= builder.build();
                    // Builds the notification and issues it.
                    mNotificationManager.notify(planNotificationId, mNotification);
        }


    }
}
