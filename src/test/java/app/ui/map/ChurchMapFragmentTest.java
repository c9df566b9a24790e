package app.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Churches near the user's position, read from igrejas/geofire and igrejas/<key> (sample seed). */
@RunWith(RobolectricTestRunner.class)
public class ChurchMapFragmentTest {

    private ChurchMapFragment mapAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChurchMapFragment fragment = new ChurchMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lon);
        fragment.onLocationChanged(here);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static List<String> listed(ChurchMapFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.person_name)).getText().toString());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void churchesAroundTheUserAreListed() {
        ChurchMapFragment fragment = mapAt(-23.5558, -46.6396); // central São Paulo
        assertEquals(java.util.Arrays.asList("Comunidade Boas Novas", "Igreja da Paz"), listed(fragment));
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void farFromAnyChurchTheEmptyNoticeShows() {
        ChurchMapFragment fragment = mapAt(38.7223, -9.1393); // Lisbon
        assertEquals(0, listed(fragment).size());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nodata).getVisibility());
    }
}
