/*
 * Application subclass that turns on vector drawable support from resources when the class loads
 * and prepares the base context for split installs and locale on attach. It registers the app's
 * notification channels once per process start in onCreate. Channels are created only on Android
 * 8.0 (API 26) and above, where NotificationChannel exists; on older versions the block is
 * skipped.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.play.core.splitcompat.SplitCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;

import support.BaseApplication;
import locale.LocaleHelper;

public class YourApplication extends BaseApplication {
    static {
        // Runs once when the class loads, before any activity inflates vector resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Registers seven channels with the ids verseday, plano, domingo, data, news, blog and audio.
     * Each channel name comes from a string resource, so it uses the locale active at
     * registration. Any exception is swallowed, so a failure part way leaves the later channels
     * unregistered without stopping startup.
     */
    public void createNotificationChannels() {
        try {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // NotificationChannel needs API 26; below that level nothing is registered here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Registering an id that already exists keeps the user's settings for it and
                // updates only its name, so running this on every launch does not create duplicate
                // channels.
                NotificationChannel channel = new NotificationChannel("verseday", getString(R.string.rpush), notificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);

                NotificationChannel channelplano = new NotificationChannel("plano", getString(R.string.rpushplano), notificationManager.IMPORTANCE_HIGH);
                channelplano.enableLights(true);
                channelplano.setLightColor(Color.RED);
                channelplano.enableVibration(true);
                // This is the only channel with private lockscreen visibility, so its content is
                // hidden on a secure lock screen.
                channelplano.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channelplano);

                NotificationChannel channeldomingo = new NotificationChannel("domingo", getString(R.string.rpushdomingo), notificationManager.IMPORTANCE_HIGH);
                channeldomingo.enableLights(true);
                channeldomingo.setLightColor(Color.RED);
                channeldomingo.enableVibration(true);
                channeldomingo.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channeldomingo);

                NotificationChannel channelData = new NotificationChannel("data", getString(R.string.rpushdata), notificationManager.IMPORTANCE_HIGH);
                channelData.enableLights(true);
                channelData.setLightColor(Color.RED);
                channelData.enableVibration(true);
                channelData.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channelData);

                NotificationChannel channelNews = new NotificationChannel("news", getString(R.string.rpushnews), notificationManager.IMPORTANCE_HIGH);
                channelNews.enableLights(true);
                channelNews.setLightColor(Color.RED);
                channelNews.enableVibration(true);
                channelNews.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channelNews);

                NotificationChannel channelBlog = new NotificationChannel("blog", getString(R.string.blog), notificationManager.IMPORTANCE_HIGH);
                channelBlog.enableLights(true);
                channelBlog.setLightColor(Color.RED);
                channelBlog.enableVibration(true);
                channelBlog.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channelBlog);

                // Low importance with lights and vibration off, unlike the six high-importance
                // channels above.
                NotificationChannel audioChannel = new NotificationChannel("audio",
                        getString(R.string.titleaudio), notificationManager.IMPORTANCE_LOW);
                audioChannel.enableLights(false);
                audioChannel.enableVibration(false);
                audioChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(audioChannel);

            }
        } catch (Exception error) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called right after super.attachBaseContext, because the install needs the attached base
        // context so that split-delivered code and resources become usable.
        SplitCompat.install(this);

        LocaleHelper.onAttach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per process start, so the channels exist before any notification is posted.
        createNotificationChannels();

    }
}
