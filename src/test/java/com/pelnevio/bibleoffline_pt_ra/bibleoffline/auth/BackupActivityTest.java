/*
 * Checks, under Robolectric, that a signed-in user's backup of the "Options" preferences can be
 * restored after those preferences are wiped. A fake FirebaseUser is installed as the current
 * user, and reading-state keys of three value types are written. The backup screen is then reached
 * through the profile-tab helpers of PerfilFragmentTest. A backup changes the last-backup label,
 * and a restore first asks for confirmation. After the preferences are cleared, a freshly built
 * BackupActivity restores the string, int and boolean values with their own types.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    /**
     * The Robolectric application, whose "Options" preferences the backup reads and the restore
     * writes back into.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fixed signed-in identity with the "password" provider; getProviderData answers a
     * one-element list holding the user itself, so that provider is the only one reported.
     */
    private static class User extends FirebaseUser {
        @Override public String getUid() { return "u1"; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return "Maria"; }
        @Override public String getEmail() { return "maria@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    /**
     * The label's text ends with the "no backup" string until a backup has run, so the test checks
     * only its ending.
     */
    private static String lastBackup(BackupActivity activity) {
        return ((TextView) activity.findViewById(R.id.profile_last_backup)).getText().toString();
    }

    @Test
    public void backupThenRestoreBringsBackTheReadingStateWithItsTypes() throws Exception {
        // AsyncTasks run on the calling thread, so backup and restore work is done by the time the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without a current user the screen would not show the profile email checked below.
        FirebaseAuth.getInstance().updateCurrentUser(new User());
        SharedPreferences prefs = context.getSharedPreferences("Options", 0);
        // commit writes synchronously, so the backup taken later sees every key.
        prefs.edit().putBoolean("compra_noads", true)
                .putString("bookmark_01O1", "Gênesis 1:1")
                .putInt("readtotal_01O", 3)
                .putBoolean("read_01O1", true)
                .commit();

        // Going through the profile row exercises the real navigation rather than a direct launch.
        BackupActivity first = (BackupActivity) PerfilFragmentTest.openProfileRow("Backup");   // signed in
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("maria@example.com",
                ((TextView) first.findViewById(R.id.profile_email)).getText().toString());
        assertTrue(lastBackup(first).endsWith(context.getString(R.string.profile_last_backup_no)));
        com.pelnevio.bibleoffline_pt_mulher.User.tap(first, R.id.backup_button);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the backup finish; the label then shows a backup time instead of the "no
        // backup" text.
        assertFalse(lastBackup(first).endsWith(context.getString(R.string.profile_last_backup_no)));
        // the copy just made can be restored from the same screen: restore asks to confirm
        com.pelnevio.bibleoffline_pt_mulher.User.tap(first, R.id.restore_button);
        // Polls until the latest dialog is showing and carries the restore title; cancelling it
        // leaves the preferences unchanged.
        com.pelnevio.bibleoffline_pt_mulher.User.await("restore asks to confirm", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && com.pelnevio.bibleoffline_pt_mulher.User.withText(
                    d.getWindow().getDecorView(), context.getString(R.string.profile_dialog_restore_title)) != null;
        });
        Screens.tapInDialog(context.getString(R.string.cancel));

        // the device loses its settings; a later visit restores them from the stored copy
        prefs.edit().clear().putBoolean("compra_noads", true).commit();
        // A new instance, so the restore reads the stored copy rather than state held by the first
        // screen.
        BackupActivity second = Robolectric.buildActivity(BackupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.restore_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the restore.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getString, getInt and getBoolean throw ClassCastException on a key stored with another
        // type, so these checks also prove the types came back.
        assertEquals("Gênesis 1:1", prefs.getString("bookmark_01O1", null));
        assertEquals(3, prefs.getInt("readtotal_01O", 0));
        assertTrue(prefs.getBoolean("read_01O1", false));
    }
}
