package app.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Churches near the user's position, read from igrejas/geofire and igrejas/<key> (sample seed); a card's tap moves the map to its church. Its host screen
 *  is not in the app, so the fragment sits in a plain screen of the real size; the device's location fix is handed
 *  to it as the location service does. */
@RunWith(RobolectricTestRunner.class)
public class ChurchMapFragmentTest {

    private ChurchMapFragment mapAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ChurchMapFragment fragment = new ChurchMapFragment();
        EventsMapFragmentTest.host(fragment);
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lon);
        fragment.onLocationChanged(here);
        User.idle();
        return fragment;
    }

    /** The row at that position, scrolled until its top (the church's name) is at the top of the list. At the
     *  default screen size a card (name, two empty lines, photo, address) is taller than the half of the screen the
     *  list gets, so scrollToPosition, which brings a row in from below only as far as its bottom edge, leaves the
     *  name above the list's top: a user scrolls on until the name shows. */
    private static View row(RecyclerView list, int i) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
        User.idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The church names the list shows, each row scrolled to as a user does. */
    private static List<String> listed(ChurchMapFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View name = row(list, i).findViewById(R.id.person_name);
            View it = list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue("row " + i + " is not shown", User.visible(name));
            names.add(User.shownText(name).trim());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void churchesAroundTheUserAreListed() {
        ChurchMapFragment fragment = mapAt(-23.5558, -46.6396); // central São Paulo
        assertEquals(Arrays.asList("Comunidade Boas Novas", "Igreja da Paz"), listed(fragment));
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.nodata).getVisibility());

        // a tap on a church's card moves the map to that church
        RecyclerView list = fragment.getView().findViewById(R.id.rv);
        int paz = User.shownText(row(list, 0)).contains("Igreja da Paz") ? 0 : 1;
        User.tap(row(list, paz));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        User.idle();
        assertEquals(-23.5614, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(-46.6559, map[0].getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void farFromAnyChurchTheEmptyNoticeShows() {
        ChurchMapFragment fragment = mapAt(38.7223, -9.1393); // Lisbon
        assertEquals(0, listed(fragment).size());
        assertTrue(User.visible(fragment.getView().findViewById(R.id.nodata)));
    }

    @Test
    public void allowingLocationInTheDialogStartsTheLocationClient() {
        ChurchMapFragment fragment = new ChurchMapFragment();
        AppCompatActivity host = EventsMapFragmentTest.host(fragment);
        assertNull(fragment.apiClient);
        EventsMapFragmentTest.allowLocation(host);
        assertTrue(fragment.apiClient != null && fragment.apiClient.isConnected());
    }
}
