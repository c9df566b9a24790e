/*
 * Calls the two plan reminder receivers directly with a hand-built alarm intent and inspects
 * Robolectric's notification manager. The notId extra becomes the notification id, and the
 * titPlano title appears in the notification text. The content intent opens a home activity with
 * classw naming the plans section. pushplanoF gates both receivers: at 1 they post, and when it is
 * unset or 2 nothing is posted.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.Notification_APOPlano_Receiver;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanReminderReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private static Intent alarm(int id) {
        return new Intent().putExtra("notId", id).putExtra("titPlano", "Salmos em 30 dias");
    }

    @Test
    public void planReminderPostsWhenOnAndOpensTheChosenHomeAtThePlans() {
        // With escolheumenu at 2, the plain receiver's notification targets YourAppMainActivity.
        prefs.edit().putInt("pushplanoF", 1).putInt("escolheumenu", 2).commit();
        new Notification_Plano_Receiver().onReceive(context, alarm(7));

        Notification n = shadowOf(manager).getNotification(7);
        assertTrue(shadowOf(n).getContentText().toString().contains("Salmos em 30 dias"));
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("newplano", open.getStringExtra("classw"));
    }

    @Test
    public void apostolicPlanReminderOpensTheDrawerHomeAtItsPlans() {
        prefs.edit().putInt("pushplanoF", 1).commit();
        new Notification_APOPlano_Receiver().onReceive(context, alarm(9));

        Intent open = shadowOf(shadowOf(manager).getNotification(9).contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        assertEquals("newplanoapo", open.getStringExtra("classw"));
    }

    @Test
    public void remindersStaySilentUnlessSwitchedOn() {
        // Both receivers are checked for silence: the first with the switch never written, the
        // second with it set to 2. A size of 0 covers both ids.
        new Notification_Plano_Receiver().onReceive(context, alarm(7));            // never set: off
        prefs.edit().putInt("pushplanoF", 2).commit();
        new Notification_APOPlano_Receiver().onReceive(context, alarm(9));
        assertEquals(0, shadowOf(manager).size());
    }
}
