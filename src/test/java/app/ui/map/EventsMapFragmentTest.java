/*
 * Hosts EventsMapFragment in a bare AppCompatActivity and acts out the user granting fine location
 * in the permission request the screen started. apiClient must be null before the grant and
 * connected after it. The package-level helpers host and allowLocation also serve
 * ChurchMapFragmentTest.
 */
package app.ui.map;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelnevio.bibleoffline_pt_mulher.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Events near the user's position. Its host screen is not in the app, so the fragment sits in a plain screen. */
@RunWith(RobolectricTestRunner.class)
public class EventsMapFragmentTest {

    /** The fragment in a plain screen, settled. */
    static AppCompatActivity host(Fragment fragment) {
        // setup drives the activity to the resumed state, and commitNow adds the fragment to the
        // content root at once, so its views exist on return; idling then runs any work they
        // posted.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        User.idle();
        return host;
    }

    /** The user allows location in the dialog the screen opened. */
    static void allowLocation(AppCompatActivity host) {
        // The permission request shows up as an activity started for a result; reusing its intent
        // makes the reply match the pending request.
        ShadowActivity.IntentForResult dialog = shadowOf(host).getNextStartedActivityForResult();
        // The grant is recorded before the result arrives, so any permission check the fragment
        // makes when it handles the result already succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The names and results arrays run in parallel: entry 0 of each describes the same
        // permission, here fine location, granted.
        shadowOf(host).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        User.idle();
    }

    @Test
    public void allowingLocationInTheDialogStartsTheLocationClient() {
        EventsMapFragment fragment = new EventsMapFragment();
        AppCompatActivity host = host(fragment);
        assertNull(fragment.apiClient);
        allowLocation(host);
        assertTrue(fragment.apiClient != null && fragment.apiClient.isConnected());
    }
}
