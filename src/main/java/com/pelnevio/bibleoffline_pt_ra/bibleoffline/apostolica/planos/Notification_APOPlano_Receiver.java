/*
 * Turns a plan reminder broadcast into a status-bar notification, but only when the Options
 * preference pushplanoF is 1. The broadcast supplies the notification id and the plan title as
 * extras, and the title is formatted into the notification text. Tapping the notification opens
 * one of two main activities, chosen by the escolheumenu preference, with the classw extra set to
 * newplanoapo.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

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

/**
 * Receiver that posts the reading plan notification.
 */
public class Notification_APOPlano_Receiver extends BroadcastReceiver {

    private SharedPreferences optionsPrefs;
    private BackupManager backupManager;
    public int notificationId = 100;
    @Override
    public void onReceive(Context context, Intent intent) {

        backupManager = new BackupManager(context);
        optionsPrefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

        // Defaults to 0, so nothing is posted until 1 has been stored; any other value also
        // suppresses the notification.
        int oquetoqueF = optionsPrefs.getInt("pushplanoF", 0);

        if (oquetoqueF == 1) {
            // The id serves as both the PendingIntent request code and the notification id.
            // Broadcasts with different ids produce separate notifications. A repeated id replaces
            // the earlier notification and, through FLAG_UPDATE_CURRENT, refreshes the extras of
            // its pending intent.
            int oqueid = intent.getIntExtra("notId", 100);
            String planTitle = intent.getStringExtra("titPlano");
            String subt = String.format(context.getString(R.string.notplano_subtitle), planTitle);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The default of 1 selects the drawer activity; any other value keeps
            // YourAppMainActivity.
            Integer menuescolhido = optionsPrefs.getInt("escolheumenu", 1);
            Intent intent1 = new Intent(context, YourAppMainActivity.class);
            if (menuescolhido == 1) {
                intent1 = new Intent(context, YourAppMainActivityDrawer.class);
            }

            intent1.putExtra("classw", "newplanoapo");
            // If the target activity is already in the task, the activities above it are finished
            // instead of a new copy being stacked.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, oqueid, intent1,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // On Android 8.0 and later the system shows the notification only if a channel with
            // this id has been created.
            String NOTIFICATION_CHANNEL_ID = "plano";
            int mipmap = R.drawable.ic_stat_notify;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(mipmap)
                    .setContentTitle(context.getString(R.string.options_section_plans))
                    .setContentText(subt)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setColor(Color.parseColor("#A31D12"));

            Notification n = mBuilder.build();

            mNotificationManager.notify(oqueid, n);
        }
    }
}
