/*
 * Turns incoming Firebase Cloud Messaging messages into notifications that open the app, and
 * reacts to token refreshes. onMessageReceived hands each message to showNotification.
 * showNotification picks the launch activity from the "escolheumenu" preference and takes the
 * title and body from the notification payload, using string resources instead when localization
 * keys are present. It then copies selected data-payload entries into the intent as extras and
 * posts the notification. onNewToken first reschedules push notifications from values stored in
 * the "Options" preferences, then registers the new token. Exceptions raised while displaying are
 * swallowed, so a malformed message produces no notification rather than a crash.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.bible.ui.AppUtils;

import push.TokenRegistrar;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Looks up a string resource by its name at run time, so a key sent by the server maps to the
     * text for the current locale. An unknown name gives id 0, for which getString throws; the
     * callers catch that.
     */
    private String getResourceString(String string) {
        String mPackage = getPackageName();
        int resId = getResources().getIdentifier(string, "string", mPackage);
        return getString(resId);
    }

    private void showNotification(RemoteMessage message, Map data) {
        backupManager = new BackupManager(MyFirebaseMessagingService.this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Value 1, which is also the default when the preference was never written, opens the
        // drawer variant; any other value keeps the plain main activity.
        Integer menu = preferences.getInt("escolheumenu", 1);
        Intent intent = new Intent(this, YourAppMainActivity.class);
        if (menu == 1) {
            intent = new Intent(this, YourAppMainActivityDrawer.class);
        }
        // A message without a notification payload fails here, and the catch in onMessageReceived
        // means nothing is shown for it.
        String title = message.getNotification().getTitle();
        String body = message.getNotification().getBody();
        try {
            // The title resource is a format string taking exactly two arguments from the message.
            // Fewer than two args, or an unknown key, throws and skips the body step too, so the
            // payload's plain title and body are kept.
            if (message.getNotification().getTitleLocalizationKey() != null && !message.getNotification().getTitleLocalizationKey().isEmpty()) {
                String[] args = message.getNotification().getTitleLocalizationArgs();
                title = String.format(getResourceString(message.getNotification().getTitleLocalizationKey()), args[0], args[1]);
            }
            if (message.getNotification().getBodyLocalizationKey() != null && !message.getNotification().getBodyLocalizationKey().isEmpty())
                body = getResourceString(message.getNotification().getBodyLocalizationKey());
        } catch (Exception ignore) {
        }

        // CLEAR_TOP removes any activities above an existing instance of the target activity, so
        // the tap lands on it rather than on whatever was stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only non-empty data values become extras, so an absent key and an empty value look the
        // same to the opened activity.
        if (data.get("classw") != null && !data.get("classw").toString().isEmpty()) {
            intent.putExtra("classw", data.get("classw").toString());
        }
        if (data.get("urlw") != null && !data.get("urlw").toString().isEmpty()) {
            intent.putExtra("urlw", data.get("urlw").toString());
        }
        if (data.get("titlew") != null && !data.get("titlew").toString().isEmpty()) {
            intent.putExtra("titlew", data.get("titlew").toString());
        }
        // A verse reference travels as three keys. Once livrow is present, capw and verw must be
        // present too, because they are read without a check and a missing one ends the method
        // through the exception.
        if (data.get("livrow") != null && !data.get("livrow").toString().isEmpty()) {
            intent.putExtra("livrow", data.get("livrow").toString());
            intent.putExtra("capw", data.get("capw").toString());
            intent.putExtra("verw", data.get("verw").toString());
        }

        // Request code 0 is reused for every message, and FLAG_ONE_SHOT lets the pending intent be
        // sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "verseday")
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setColor(Color.parseColor("#A31D12"))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed at 0, so each new message replaces the notification still showing from
        // the previous one.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Reads the stored push counters, each defaulting to 1 when unset, and the purchase flag. It
     * hands them, with a two-value language choice, to AppUtils.schedulePushNotifications.
     */
    private void updatePushSchedule(String token) {

        backupManager = new BackupManager(MyFirebaseMessagingService.this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();

        aleatoria = preferences.getInt("pushday", 1);
        clicksFree = preferences.getInt("pushdayF", 1);
        int aleatoriaFreePlan = preferences.getInt("pushplanoF", 1);
        int aleatoriaFreeRef = preferences.getInt("pushdataF", 1);
        int aleatoriaFreeDomingo = preferences.getInt("pushdomingoF", 1);
        int aleatoriaFreeNews = preferences.getInt("pushnewsF", 1);
        Boolean comprou = preferences.getBoolean("compra_apostolica", false);
        // Any default language whose code does not contain "pt" is mapped to "en"; for example, a
        // device set to Spanish schedules English pushes.
        String lang = "pt";

        try {
            if (Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().contains("pt"))
                lang = "en";
        } catch (Exception ignore) {
        }

        AppUtils.schedulePushNotifications(this, lang, comprou, aleatoriaFreeDomingo, aleatoriaFreeRef, aleatoriaFreePlan, aleatoriaFreeNews, aleatoria, clicksFree);
    }

    /**
     * Hold the last values read by updatePushSchedule; they start at 0 and are overwritten on each
     * token refresh.
     */
    int aleatoria = 0;
    int clicksFree = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        try {
            showNotification(remoteMessage, remoteMessage.getData());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + s);

        // Reschedule the push notifications from the stored preferences
        updatePushSchedule(s);

        try {
            // Registration is serialized on the service instance. A failure is only logged, and
            // the schedule set up just before stays in place.
            synchronized (this) {
                TokenRegistrar.register(s);
            }
        } catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }
}
