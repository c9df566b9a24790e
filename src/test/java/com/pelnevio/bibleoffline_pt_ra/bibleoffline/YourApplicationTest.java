/*
 * Starts the app under its own Application class and checks the notification channels its startup
 * creates: six push channels at high importance and one audio channel at low importance. The final
 * count checks that there are no others.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class YourApplicationTest {

    @Test
    public void startupRegistersEveryChannelThePushesPostTo() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] high = {"verseday", "plano", "domingo", "data", "news", "blog"};
        for (String id : high) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            assertNotNull(id, channel);
            assertEquals(id, NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        }
        NotificationChannel audio = manager.getNotificationChannel("audio");
        assertNotNull(audio);
        assertEquals(NotificationManager.IMPORTANCE_LOW, audio.getImportance());
        // Seven is the six high channels plus audio. Any further channel created at startup breaks
        // this count until both the list and the number are updated.
        assertEquals(7, manager.getNotificationChannels().size());
    }
}
