/*
 * Feeds hand-built push messages straight into the messaging service's onMessageReceived, then
 * reads what the notification manager shadow holds: the posted notification's title and text, and
 * the extras of the intent it opens. message() builds each push from a Bundle with a fixed sender,
 * title and body, plus the pairs given. Each receive() creates a fresh service instance, so
 * nothing carries over between pushes except the notifications already posted.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Pairs alternate key and value: message("livrow", "43N") adds livrow=43N to the fixed fields.
     * An odd count reads past the end of the array and throws.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/verseday");
        b.putString("gcm.n.title", "João 3:16");
        b.putString("gcm.n.body", "Versículo do dia");
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(b);
    }

    private void receive(RemoteMessage m) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(m);
    }

    @Test
    public void verseMessagePostsNotificationOpeningHomeAtThatVerse() {
        receive(message("livrow", "43N", "capw", "3", "verw", "16", "titlew", ""));

        // Reads the notification posted under id 0. The second test relies on a later push reusing
        // that id.
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("João 3:16", shadowOf(n).getContentTitle().toString());
        assertEquals("Versículo do dia", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        assertEquals("43N", open.getStringExtra("livrow"));
        assertEquals("3", open.getStringExtra("capw"));
        assertEquals("16", open.getStringExtra("verw"));
        assertNull("empty values are not passed on", open.getStringExtra("titlew"));
    }

    @Test
    public void screenMessagePassesClassAndLinkAndNextPushReplacesIt() {
        receive(message("classw", "webview", "urlw", "https://example.com/blog", "titlew", "Blog"));
        Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("webview", open.getStringExtra("classw"));
        assertEquals("https://example.com/blog", open.getStringExtra("urlw"));
        assertEquals("Blog", open.getStringExtra("titlew"));

        // This push has no sender and no screen keys, only a title and body, yet it still posts.
        Bundle b = new Bundle();
        b.putString("gcm.n.title", "Novo plano");
        b.putString("gcm.n.body", "Planos");
        receive(new RemoteMessage(b));
        // After two pushes only one notification remains, and it carries the new title, so the
        // second push replaced the first under id 0 instead of adding another.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Novo plano", shadowOf(shadowOf(manager).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void verseWithoutChapterShowsNothing() {
        // Only the book is given. Without capw the service posts nothing at all, not even the
        // title and body that the fixed fields supply.
        receive(message("livrow", "43N"));
        assertEquals(0, shadowOf(manager).size());
    }
}
