package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The devotionals catalogue: one card per entry of remote config devocionaislista; a tap opens that devotional. */
@RunWith(RobolectricTestRunner.class)
public class DevocionaisActivityTest {
    private Map<String, String> remote;

    @SuppressWarnings("unchecked")
    @Before
    public void catalogue() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        remote = (Map<String, String>) f.get(FirebaseRemoteConfig.getInstance());
        remote.put("devocionaislista", "{\"devocionais_cod\":[\"devocional\",\"talmidim\"],"
                + "\"devocionais_playlistid\":[\"PL1\",\"PL2\"],"
                + "\"devocionais_title\":[\"Versículo do dia\",\"Talmidim\"],"
                + "\"devocionais_subtitle\":[\"Uma palavra por dia\",\"Devocional diário\"]}");
    }

    @After
    public void clear() {
        remote.remove("devocionaislista");
    }

    private static RecyclerView.ViewHolder card(RecyclerView list, int pos) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void listsEachDevotionalAndATapOpensIt() {
        DevocionaisActivity activity = Robolectric.buildActivity(DevocionaisActivity.class).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder first = card(list, 0);
        assertEquals("Versículo do dia", ((TextView) first.itemView.findViewById(R.id.string_titulo)).getText().toString());
        assertEquals("Uma palavra por dia", ((TextView) first.itemView.findViewById(R.id.substring_titulo)).getText().toString());
        first.itemView.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseDayActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void talmidimAsksForSignInFirst() {
        DevocionaisActivity activity = Robolectric.buildActivity(DevocionaisActivity.class).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        card(list, 1).itemView.findViewById(R.id.card_view).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, signIn.requestCode);
    }

    @Test
    public void noCatalogueShowsNoCards() {
        remote.remove("devocionaislista");
        DevocionaisActivity activity = Robolectric.buildActivity(DevocionaisActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(ViewIds.recyclerView)).getAdapter().getItemCount());
    }
}
